/*
 * Must-input validator shared by the trip, trip-change, trip-plan and exception-configuration
 * saves. It asks the entity type's field properties which header fields must be filled and, per
 * row, joins the display names of the empty ones into one "请按要求填写…" error message.
 */
package kd.wtc.wtp.opplugin.web.common.validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 必录校验器：实体字段属性标记为必录的表头字段未填写时，合并为一条提示
 */
public class WtpMustInputValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Runs the base validation first; must-input errors are added after it.
        super.validate();
        // The required keys are read once per call from the entity type of getEntityKey, and only
        // from DynamicProperty fields flagged must-input, then applied to every row.
        List<String> mustInputKeys = EntityMetadataCache.getDataEntityType(getEntityKey()).getAllFields().values().stream()
            .filter(property -> property instanceof DynamicProperty && ((DynamicProperty) property).isMustInput())
            .map(IDataEntityProperty::getName).collect(Collectors.toList());
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Keys are kept in field order, so the message lists missing fields in that order.
            List<String> nullPropKey = new ArrayList<>(16);
            for (String key : mustInputKeys) {
                if (isEmpty(dy.get(key))) {
                    nullPropKey.add(key);
                }
            }
            // A row with no empty required field adds no message, and each failing row adds only
            // one message.
            if (!nullPropKey.isEmpty()) {
                addErrorMessage(dataEntity, buildMustInputMsg(dy, nullPropKey));
            }
        }
    }

    /**
     * A value counts as empty when it is null, when its text is blank, or when it is an empty
     * collection; a number 0 gives "0" and so counts as filled.
     */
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
        // With no keys there is nothing to report, and callers get "" back.
        if (WTCCollections.isEmpty(propKeys)) {
            return "";
        }
        String names = propKeys.stream().map(key -> {
            // A key that is not a property of the entity falls back to the raw key, so the message
            // never fails on an unknown field.
            IDataEntityProperty property = dy.getDataEntityType().getProperties().get(key);
            return "“" + (property == null ? key : property.getDisplayName().getLocaleValue()) + "”";
        }).collect(Collectors.joining(ResManager.loadKDString("、", "WtpMustInputValidator_1", "wtc-wtp-opplugin")));
        // The joined names replace %s, for example 请按要求填写“A”、“B”。
        return ResManager.loadKDString("请按要求填写%s。", "WtpMustInputValidator_0", "wtc-wtp-opplugin", names);
    }
}
