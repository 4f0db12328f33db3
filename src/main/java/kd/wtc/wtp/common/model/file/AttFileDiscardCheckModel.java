/*
 * Parameter of discarding attendance files: the business ids of the files, whether the discard
 * comes from personnel coordination (which skips the lock check), and the employees who are
 * leaving, whose files' state info the discard deletes.
 */
package kd.wtc.wtp.common.model.file;

import java.util.List;

import kd.bos.dataentity.OperateOption;

/**
 * 考勤档案废弃参数
 */
public class AttFileDiscardCheckModel {

    /** 废弃的档案BOID */
    private List<Long> fileBoIds;
    /** 是否来自人员协同 */
    private boolean fromCoordination;
    /** 离职人员ID */
    private List<Long> leavePersonIds;

    public List<Long> getFileBoIds() {
        return fileBoIds;
    }

    public void setFileBoIds(List<Long> fileBoIds) {
        this.fileBoIds = fileBoIds;
    }

    public boolean isFromCoordination() {
        return fromCoordination;
    }

    public void setFromCoordination(boolean fromCoordination) {
        this.fromCoordination = fromCoordination;
    }

    /** The operation's option is accepted as the discard op passes it; the discard needs none of it. */
    public void setOption(OperateOption option) {
    }

    public List<Long> getLeavePersonIds() {
        return leavePersonIds;
    }

    public void setLeavePersonIds(List<Long> leavePersonIds) {
        this.leavePersonIds = leavePersonIds;
    }
}
