package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 考勤档案修改校验参数：待校验的档案与操作参数
 */
public final class CheckModifyAttFileParam {

    private final List<DynamicObject> attFileDys;
    private final Map<String, Object> customMap;

    private CheckModifyAttFileParam(List<DynamicObject> attFileDys, Map<String, Object> customMap) {
        this.attFileDys = attFileDys;
        this.customMap = customMap;
    }

    public static CheckModifyAttFileParam of(List<DynamicObject> attFileDys, Map<String, Object> customMap) {
        return new CheckModifyAttFileParam(attFileDys, customMap);
    }

    public List<DynamicObject> getAttFileDys() {
        return attFileDys;
    }

    public Map<String, Object> getCustomMap() {
        return customMap;
    }
}
