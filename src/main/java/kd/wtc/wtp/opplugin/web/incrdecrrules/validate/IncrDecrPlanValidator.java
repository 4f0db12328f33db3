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
