// Stand-in for the HR framework's change groups of a coordination verify bill.
package kd.hr.hbp.common.constants.coordination;

public enum EmpChangeGroupEnum {
    MSG_CHANGE("msgchange"), CHANGE_SUPPLE("changesupple");

    private final String group;

    EmpChangeGroupEnum(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}
