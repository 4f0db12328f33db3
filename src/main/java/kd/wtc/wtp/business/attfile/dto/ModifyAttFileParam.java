/*
 * Immutable parameter for modifying attendance files, created through of(): the changed file
 * objects and the main business id of the modify event.
 */
package kd.wtc.wtp.business.attfile.dto;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 考勤档案修改参数：修改后的档案与本次修改的主业务id
 */
public final class ModifyAttFileParam {

    private final DynamicObject[] attFileDys;
    private final long mainBoId;

    private ModifyAttFileParam(DynamicObject[] attFileDys, long mainBoId) {
        this.attFileDys = attFileDys;
        this.mainBoId = mainBoId;
    }

    public static ModifyAttFileParam of(DynamicObject[] attFileDys, long mainBoId) {
        return new ModifyAttFileParam(attFileDys, mainBoId);
    }

    public DynamicObject[] getAttFileDys() {
        return attFileDys;
    }

    public long getMainBoId() {
        return mainBoId;
    }
}
