/*
 * Save validator for time-cut settings, registered by TimeCutEditOp. Each record needs at least one
 * row in the time-cut entry, and no two rows may share the same before-day, day and after-day
 * conditions; a repeat is reported with its row number and the row where that combination first
 * appeared.
 */
package kd.wtc.wtp.opplugin.web.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 时间切分-保存校验：至少一行切分分录，且各行的前一天、当天、后一天条件组合不能重复
 */
public class TimeCutValidate extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("timecutentry");
            if (WTCCollections.isEmpty(entries)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少添加一行时间切分。", "TimeCutValidate_0",
                    "wtc-wtp-opplugin"));
                continue;
            }
            // 条件组合 -> 首次出现的行号
            Map<String, Integer> condRows = new HashMap<>(16);
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject entry = entries.get(i);
                String cond = entry.getString("beforedaycond") + "|" + entry.getString("daycond") + "|"
                    + entry.getString("afterdaycond");
                Integer firstRow = condRows.putIfAbsent(cond, i + 1);
                if (firstRow != null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第%1$s行与第%2$s行的前一天、当天、后一天条件重复。",
                        "TimeCutValidate_1", "wtc-wtp-opplugin", i + 1, firstRow));
                }
            }
        }
    }
}
