/*
 * Validates quota use settings on save: when the start or the end of the use period is delayed,
 * the number of delay days must be above 0. The message names the field by its display name.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * &#064;description  使用规则校验：开启使用时间起点/终点延迟时，延迟天数需大于0
 */
public class QTUseConfigValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if ("1".equals(dy.getString("sdelay"))) {
                validateNumberFieldGT0(dataEntity, dy, "startdelay");
            }
            if ("1".equals(dy.getString("edelay"))) {
                validateNumberFieldGT0(dataEntity, dy, "enddelay");
            }
        }
    }

    private void validateNumberFieldGT0(ExtendedDataEntity dataEntity, DynamicObject dy, String numberField) {
        BigDecimal value = dy.getBigDecimal(numberField);
        if (value == null || BigDecimal.ZERO.compareTo(value) >= 0) {
            IDataEntityProperty field = dy.getDataEntityType().getProperties().get(numberField);
            String fieldName = field == null ? numberField : field.getDisplayName().getLocaleValue();
            addErrorMessage(dataEntity, ResManager.loadKDString("“{0}”需大于0。",
                    "QTUseConfigValidator_0", "wtc-wtp-opplugin", fieldName));
        }
    }
}
