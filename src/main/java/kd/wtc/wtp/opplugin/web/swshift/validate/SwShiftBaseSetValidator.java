/*
 * Save validator for shift-rotation base settings, registered by SwShiftBaseOp. The cycle days must
 * be greater than zero, and the number of teams may not be less than the number of shifts per day.
 */
package kd.wtc.wtp.opplugin.web.swshift.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 倒班计划基础设置-保存校验：周期天数须大于0，班组数不能小于每日班次数
 */
public class SwShiftBaseSetValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (dy.getInt("cycledays") <= 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“周期天数”必须大于0。", "SwShiftBaseSetValidator_0",
                    "wtc-wtp-opplugin"));
            }
            if (dy.getInt("teamnum") < dy.getInt("shiftnum")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“班组数”不能小于“每日班次数”。", "SwShiftBaseSetValidator_1",
                    "wtc-wtp-opplugin"));
            }
        }
    }
}
