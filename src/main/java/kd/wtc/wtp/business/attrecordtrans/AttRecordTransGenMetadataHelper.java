/*
 * Builds metadata generation input from an attendance record transfer configuration. Main entry
 * rows give field descriptions as JSON; each item entry row adds a field keyed by the attendance
 * item number in lower case plus a suffix and named after the item plus the property name.
 * Unreadable JSON or a missing key gives an empty result, and generation then reports an error.
 */
package kd.wtc.wtp.business.attrecordtrans;

import java.util.Collections;
import java.util.Optional;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.meta.MetadataGenerateService;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 转存配置生成元数据：转存实体编码即配置编码；主信息分录每行的 mainproperty 为字段描述
 * （JSON：key、name、type，引用字段另有 entity），项目分录每行生成考勤项目字段：
 * 标识为考勤项目编码（小写）加后缀 suffix，名称为考勤项目名称加 property（JSON：name、type）的名称。
 */
public final class AttRecordTransGenMetadataHelper {

    private AttRecordTransGenMetadataHelper() {
    }

    /**
     * 转存配置编码（即生成的实体编码）的前缀
     */
    public static String getNumberPrefix() {
        return "kingdee_wtte_";
    }

    /**
     * 由转存配置构建元数据生成参数，字段描述无法解析时返回空
     */
    public static Optional<MetadataGenParam> getMetadataGenParam(DynamicObject conf) {
        MetadataGenParam param = new MetadataGenParam(conf.getString("number"), conf.getString("name"));
        try {
            for (DynamicObject row : conf.getDynamicObjectCollection("mainentry")) {
                JSONObject field = JSON.parseObject(row.getString("mainproperty"));
                if (field == null || WTCStringUtils.isEmpty(field.getString("key"))) {
                    return Optional.empty();
                }
                param.getFields().add(field);
            }
            for (DynamicObject row : conf.getDynamicObjectCollection("itementry")) {
                JSONObject property = JSON.parseObject(row.getString("property"));
                DynamicObject attItem = row.getDynamicObject("attitem");
                if (property == null || attItem == null || WTCStringUtils.isEmpty(attItem.getString("number"))) {
                    return Optional.empty();
                }
                JSONObject field = new JSONObject();
                String suffix = row.getString("suffix");
                field.put("key", attItem.getString("number").toLowerCase() + (suffix == null ? "" : suffix));
                String propertyName = property.getString("name");
                field.put("name", attItem.getString("name") + (propertyName == null ? "" : propertyName));
                field.put("type", property.getString("type"));
                param.getFields().add(field);
            }
        } catch (JSONException e) {
            return Optional.empty();
        }
        return Optional.of(param);
    }

    /**
     * 生成转存配置的元数据
     */
    public static MetadataGenResult genMetadata(DynamicObject conf) {
        Optional<MetadataGenParam> param = getMetadataGenParam(conf);
        if (!param.isPresent()) {
            return new MetadataGenResult(false, Collections.singletonList(
                    ResManager.loadKDString("无法解析转存信息字段。", "AttRecordTransGenMetadataHelper_0", "wtc-wtp-business")));
        }
        return new MetadataGenerateService().generate(param.get());
    }
}
