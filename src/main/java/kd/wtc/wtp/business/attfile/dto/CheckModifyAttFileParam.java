/*
 * Parameter of the attendance-file modify check: the files to check, in the order that the check
 * numbers its messages by.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 考勤档案修改校验参数：待校验的档案与操作参数
 */
public final class CheckModifyAttFileParam {

    private final List<DynamicObject> attFileDys;

    private CheckModifyAttFileParam(List<DynamicObject> attFileDys) {
        this.attFileDys = attFileDys;
    }

    /** The validator's custom parameters are accepted as it passes them; the checks need none of them. */
    public static CheckModifyAttFileParam of(List<DynamicObject> attFileDys, Map<String, Object> customMap) {
        return new CheckModifyAttFileParam(attFileDys);
    }

    public List<DynamicObject> getAttFileDys() {
        return attFileDys;
    }
}
