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
