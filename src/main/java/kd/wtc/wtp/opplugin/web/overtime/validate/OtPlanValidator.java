/*
 * Validator for overtime plans, registered by OtPlanOp. It only configures the shared
 * WtpPlanRuleValidator checks with the overtime rule field (overworkrule) and the effective date
 * field (firstbsed): unless the rule-setting way is "2", a rule must be chosen and its earliest
 * effective date may not be later than the plan's.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import kd.wtc.wtp.opplugin.web.common.validator.WtpPlanRuleValidator;

/**
 * 加班方案校验器：规则设置方式不为"2"时必须选择加班规则，且加班规则不晚于方案生效
 */
public class OtPlanValidator extends WtpPlanRuleValidator {

    public OtPlanValidator() {
        super("overworkrule", "firstbsed");
    }
}
