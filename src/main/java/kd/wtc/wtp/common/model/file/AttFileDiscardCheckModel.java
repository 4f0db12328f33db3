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
    private OperateOption option;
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

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public List<Long> getLeavePersonIds() {
        return leavePersonIds;
    }

    public void setLeavePersonIds(List<Long> leavePersonIds) {
        this.leavePersonIds = leavePersonIds;
    }
}
