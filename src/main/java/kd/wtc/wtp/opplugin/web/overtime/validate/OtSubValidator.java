/*
 * Checks overtime compensatory-leave settings: the hours deducted may not exceed the hours that
 * must be reached, and each entry time range must start before it ends and overlap no other row.
 * Times are seconds of the day.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 加班补休校验器
 */
public class OtSubValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // 扣除时长不能大于满足时长
            Object satisfy = dy.get("satisfyhours");
            Object deduct = dy.get("deducthours");
            // The raw values are checked for null before the BigDecimal compare; equal values
            // pass, while deduct 2 with satisfy 1.5 fails.
            if (satisfy != null && deduct != null && dy.getBigDecimal("deducthours").compareTo(dy.getBigDecimal("satisfyhours")) > 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“扣除时长”不能大于“满足时长”。", "OtSubValidator_0", "wtc-wtp-opplugin"));
            }
            // The time ranges are checked even if the hours check failed.
            checkTimeRange(dataEntity, dy.getDynamicObjectCollection("entryentity"));
        }
    }

    // 时间段：开始早于结束，且各行互不重叠
    private void checkTimeRange(ExtendedDataEntity dataEntity, DynamicObjectCollection entries) {
        for (int i = 0; i < entries.size(); i++) {
            int start = entries.get(i).getInt("starttime");
            int end = entries.get(i).getInt("endtime");
            // Equal start and end also fail, for example 3600 and 3600; after the error, continue
            // skips the overlap check for this row.
            if (start >= end) {
                addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：开始时间必须早于结束时间。", "OtSubValidator_1", "wtc-wtp-opplugin", i + 1));
                continue;
            }
            // Each row is compared only with earlier rows, so each pair is checked once.
            for (int j = 0; j < i; j++) {
                int otherStart = entries.get(j).getInt("starttime");
                int otherEnd = entries.get(j).getInt("endtime");
                // Earlier rows whose own range is invalid are ignored. Ranges that only touch do
                // not overlap, for example 0–3600 and 3600–7200, because 3600 < 3600 is false.
                if (otherStart < otherEnd && start < otherEnd && otherStart < end) {
                    // The earlier row is named first, for example rows 1 and 3.
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行与第{1}行的时间段重叠。", "OtSubValidator_2", "wtc-wtp-opplugin", j + 1, i + 1));
                }
            }
        }
    }
}
