/*
 * Parameter of adding attendance files: the files of this save, the business event id that the
 * no-work-schedule tip is cached under, whether the platform has already saved the current rows,
 * and the accumulation revise events that adding the files produces.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;

/**
 * 新增考勤档案参数
 */
public final class AddAttFileParam {

    /** 本次新增的档案 */
    private final DynamicObject[] attFiles;
    /** 本次业务事件id，排班提示按它缓存 */
    private final long mainBoId;
    /** 档案当前行是否已由平台保存 */
    private boolean saved;
    /** 新增档案产生的累计记录修正事件 */
    private final List<AccmtRecordReviseEvent> accmtRecordReviseEvents = new ArrayList<>();

    private AddAttFileParam(DynamicObject[] attFiles, long mainBoId) {
        this.attFiles = attFiles;
        this.mainBoId = mainBoId;
    }

    /** The operation's option is accepted as the save op passes it; adding the files needs none of it. */
    public static AddAttFileParam of(DynamicObject[] attFiles, long mainBoId, OperateOption option) {
        return new AddAttFileParam(attFiles, mainBoId);
    }

    public DynamicObject[] getAttFiles() {
        return attFiles;
    }

    public long getMainBoId() {
        return mainBoId;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public List<AccmtRecordReviseEvent> getAccmtRecordReviseEvents() {
        return accmtRecordReviseEvents;
    }
}
