// Stand-in for the HR framework's processing results of a coordination verify bill.
package kd.hr.hbp.common.constants.coordination;

public enum EmpChgDealResultEnum {
    TOBE_COORD("1"), TOBE_PROCESS("2"), SUCCESS_PROCESS("3"), FAIL_PROCESS("4");

    private final String status;

    EmpChgDealResultEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
