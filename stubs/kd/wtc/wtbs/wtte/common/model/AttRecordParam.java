// Stand-in for the sibling base-services application's attendance record parameter of an org.
package kd.wtc.wtbs.wtte.common.model;

public class AttRecordParam {

    /** 存档系统参数：考勤档案是否存档 */
    private final boolean attefile;

    public AttRecordParam(boolean attefile) {
        this.attefile = attefile;
    }

    public boolean isAttefile() {
        return attefile;
    }
}
