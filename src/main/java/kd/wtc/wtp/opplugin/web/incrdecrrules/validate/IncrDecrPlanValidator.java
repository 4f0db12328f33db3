/*
 * Validator for increase/decrease plans, registered by IncrDecrPlanOp. It only configures the
 * shared WtpPlanRuleValidator checks with the rule field (incdecrulef7) and the effective date
 * field (firstbsed): unless the rule-setting way is "2", a rule must be chosen and its earliest
 * effective date may not be later than the plan's.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import kd.wtc.wtp.opplugin.web.common.validator.WtpPlanRuleValidator;

/**
 * 增减方案校验器：规则设置方式不为"2"时必须选择增减规则，且增减规则不晚于方案生效
 */
public class IncrDecrPlanValidator extends WtpPlanRuleValidator {

    public IncrDecrPlanValidator() {
        super("incdecrulef7", "firstbsed");
    }
}
