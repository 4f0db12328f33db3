package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 计算方案保存校验：规则设置方式不为"2"（按规则引擎）时必须选择公式规则，
 * 且公式规则的最早生效日期应早于或等于方案的生效日期
 */
public class FormulaPlanSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject planDy = dataEntity.getDataEntity();
            if ("2".equals(planDy.getString("setruleway"))) {
                continue;
            }
            DynamicObject ruleDy = planDy.getDynamicObject("formularule");
            if (ruleDy == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请选择公式规则。", "FormulaPlanSaveValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            Date ruleFirstBsed = ruleDy.getDate("firstbsed");
            Date bsed = planDy.getDate("bsed");
            if (ruleFirstBsed != null && bsed != null && ruleFirstBsed.after(bsed)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("公式规则“{0}”的最早生效日期应早于或等于当前数据生效日期。",
                        "FormulaPlanSaveValidator_1", "wtc-wtp-opplugin", ruleDy.get("name")));
            }
        }
    }
}
