package kd.wtc.wtp.opplugin.web.common.validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 必录校验器：元数据中标记为必录（mustinput）的表头字段未填写时，合并为一条提示
 */
public class WtpMustInputValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        JSONObject fields = EntityMetadataCache.getDataEntityType(getEntityKey()).getMetadata().getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            List<String> nullPropKey = new ArrayList<>(16);
            for (String key : fields.keySet()) {
                if (fields.getJSONObject(key).getBooleanValue("mustinput") && isEmpty(dy.get(key))) {
                    nullPropKey.add(key);
                }
            }
            if (!nullPropKey.isEmpty()) {
                addErrorMessage(dataEntity, buildMustInputMsg(dy, nullPropKey));
            }
        }
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty()
            || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    /**
     * 缺失字段的提示：请按要求填写“字段1”、“字段2”。
     *
     * @return 没有缺失字段时为空字符串
     */
    public static String buildMustInputMsg(DynamicObject dy, List<String> propKeys) {
        if (WTCCollections.isEmpty(propKeys)) {
            return "";
        }
        String names = propKeys.stream().map(key -> {
            IDataEntityProperty property = dy.getDataEntityType().getProperties().get(key);
            return "“" + (property == null ? key : property.getDisplayName().getLocaleValue()) + "”";
        }).collect(Collectors.joining(ResManager.loadKDString("、", "WtpMustInputValidator_1", "wtc-wtp-opplugin")));
        return ResManager.loadKDString("请按要求填写%s。", "WtpMustInputValidator_0", "wtc-wtp-opplugin", names);
    }
}
