/*
 * Validator for supplementary-sign count-limit rules, registered by SuppleCountLimitOp. With limit
 * type A the header's count range, count and attendance item are required, plus the over-limit item
 * when going over is allowed. With limit type B the entry needs at least one row, and each row
 * needs its reason, count range and count, plus its over-limit item when allowed. Empty strings and
 * zero count as missing.
 */
package kd.wtc.wtp.opplugin.web.supple.validate;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * @Description 补卡统计规则校验：按限制方式校验表头或分录的必录项
 */
public class SuppleCountLimitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String limitType = dataEntity.getString("limittype");
            if ("A".equals(limitType)) {
                // 按表头统计：次数范围、次数、考勤项目必录，允许超出时超出考勤项目必录
                checkMustInput(extendedDataEntity, dataEntity, 0, "countsco", "count", "attitem");
                if ("1".equals(dataEntity.getString("allowabove"))) {
                    checkMustInput(extendedDataEntity, dataEntity, 0, "aboveattitem");
                }
            } else if ("B".equals(limitType)) {
                // 按补卡事由统计：至少一行分录，每行的事由、次数范围、次数必录
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entries)) {
                    this.addErrorMessage(extendedDataEntity, SuppleKDString.mustOne());
                    continue;
                }
                for (int i = 0; i < entries.size(); i++) {
                    DynamicObject entry = entries.get(i);
                    checkMustInput(extendedDataEntity, entry, i + 1, "reason", "enticountsco", "enticount");
                    if ("1".equals(entry.getString("entiallowabove"))) {
                        checkMustInput(extendedDataEntity, entry, i + 1, "entiaboveattitem");
                    }
                }
            }
        }
    }

    /**
     * 校验必录字段，数值为0视为未填写
     * @param seq 分录行号，表头为0
     */
    private void checkMustInput(ExtendedDataEntity extendedDataEntity, DynamicObject dy, int seq, String... propKeys) {
        IDataEntityType type = dy.getDataEntityType();
        for (String propKey : propKeys) {
            Object value = dy.get(propKey);
            boolean empty = value == null || "".equals(value) || (value instanceof Number && ((Number) value).intValue() == 0);
            if (empty) {
                String name = type.getProperties().get(propKey).getDisplayName().getLocaleValue();
                String msg = seq == 0 ? String.format(Locale.ROOT, SuppleKDString.mustInput(), name)
                        : String.format(Locale.ROOT, SuppleKDString.entryMustInput(), seq, name);
                this.addErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
