/*
 * Validator for attendance plans, registered by AttendPlanOp. It only configures the shared
 * WtpPlanRuleValidator checks with the attendance rule field (attdencerule) and the effective date
 * field (firstbsed): unless the rule-setting way is "2", a rule must be chosen and its earliest
 * effective date may not be later than the plan's.
 */
package kd.wtc.wtp.opplugin.web.attend.validate;

import kd.wtc.wtp.opplugin.web.common.validator.WtpPlanRuleValidator;

/**
 * 考勤方案提交校验：规则设置方式不为"2"时必须选择考勤规则，且考勤规则不晚于方案生效
 */
public class AttendPlanValidator extends WtpPlanRuleValidator {

    public AttendPlanValidator() {
        super("attdencerule", "firstbsed");
    }
}
