/*
 * Checks vacation rules: the entry needs at least one row, a vacation type appears in one row
 * only, a quota vacation needs a deduction rule, and a row's date-range condition holds at most
 * 4000 characters.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;

/**
 * @description 休假规则
 */
public class VacationRuleValidate extends AbstractValidator {

    /**
     * This is a character count as measured by String.length, and it matches the [0,4000] quoted
     * in the message.
     */
    private static final int MAX_RANGE_LENGTH = 4000;

    @Override
    public void validate() {
        // Records are checked independently, and vaTypes is rebuilt for each one, so the same type
        // in two different records is not a duplicate.
        for (ExtendedDataEntity entity : getDataEntities()) {
            DynamicObjectCollection entries = entity.getDataEntity().getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entries)) {
                addErrorMessage(entity, ResManager.loadKDString("请至少添加一行休假类型。", "VacationRuleValidate_0", "wtc-wtp-opplugin"));
                continue;
            }
            // Set.add returns false on the second and later occurrences of an id, which is how
            // repeats are found.
            Set<Long> vaTypes = new HashSet<>(16);
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject row = entries.get(i);
                DynamicObject vaType = row.getDynamicObject("vatype");
                // Rows without a type skip the duplicate check. If the type with id 7 sits in rows
                // 1, 2 and 4, rows 2 and 4 are each reported.
                if (vaType != null && !vaTypes.add(vaType.getLong("id"))) {
                    addErrorMessage(entity, ResManager.loadKDString("第{0}行：休假类型“{1}”重复。", "VacationRuleValidate_1", "wtc-wtp-opplugin",
                            i + 1, vaType.getString("name")));
                }
                // 额度类休假需要抵扣规则
                if (row.getBoolean("isquota") && row.getDynamicObject("deductrule") == null) {
                    // The row number is the 1-based position in the collection, not a stored
                    // sequence field.
                    addErrorMessage(entity, ResManager.loadKDString("第{0}行：额度类休假请填写“抵扣规则”。", "VacationRuleValidate_2", "wtc-wtp-opplugin", i + 1));
                }
                String range = row.getString("daterangecondition");
                // A null range passes. Exactly 4000 characters passes and 4001 fails.
                if (range != null && range.length() > MAX_RANGE_LENGTH) {
                    addErrorMessage(entity, ResManager.loadKDString("第{0}行：字段“适用的时间范围”输入长度超出限定范围，限定范围为[0,4000]。",
                            "VacationRuleValidate_3", "wtc-wtp-opplugin", i + 1));
                }
            }
        }
    }
}
