/*
 * Save validator for shift-rotation rules, registered by SwShiftRuleOp. Every entry row must choose
 * a shift, and when a base setting is referenced the number of rows must equal its cycle days.
 */
package kd.wtc.wtp.opplugin.web.swshift.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 倒班规则-保存校验：分录每行须选择班次，行数须等于所引用基础设置的周期天数
 */
public class SwShiftRuleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObjectCollection entries = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entries) {
                if (entry.getDynamicObject("shift") == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第%s行：请选择“班次”。", "SwShiftRuleValidator_0",
                        "wtc-wtp-opplugin", entry.getInt("seq")));
                }
            }
            DynamicObject baseSet = dy.getDynamicObject("swshiftbaseset");
            if (baseSet != null && entries.size() != baseSet.getInt("cycledays")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("分录行数（%1$s）须等于倒班基础设置的周期天数（%2$s）。",
                    "SwShiftRuleValidator_1", "wtc-wtp-opplugin", entries.size(), baseSet.getInt("cycledays")));
            }
        }
    }
}
