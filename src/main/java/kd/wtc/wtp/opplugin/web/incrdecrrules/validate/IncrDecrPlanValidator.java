/*
 * Checks increase/decrease plans. Unless the rule setting way is "2" (rules by policy), the plan
 * must name an increase/decrease rule, and that rule must take effect no later than the plan.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 增减方案校验器
 */
public class IncrDecrPlanValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject plan = dataEntity.getDataEntity();
            // 规则设置方式为"2"时不引用增减规则
            if ("2".equals(plan.getString("setruleway"))) {
                continue;
            }
            DynamicObject rule = plan.getDynamicObject("incdecrulef7");
            if (rule == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请选择增减规则。", "IncrDecrPlanValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            // 增减规则生效日期不晚于方案生效日期
            Date planDate = plan.getDate("firstbsed");
            Date ruleDate = rule.getDate("firstbsed");
            if (planDate != null && ruleDate != null && ruleDate.after(planDate)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("增减规则“{0}”的生效日期应早于或等于当前数据生效日期。",
                        "IncrDecrPlanValidator_1", "wtc-wtp-opplugin", rule.getString("name")));
            }
        }
    }
}
