/*
 * Save validator for formula (calculation) plans, registered by FormulaPlanSaveOp. It only
 * configures the shared WtpPlanRuleValidator checks with the formula rule field (formularule) and
 * the effective date field (bsed): unless the rule-setting way is "2", a rule must be chosen and
 * its earliest effective date may not be later than the plan's.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import kd.wtc.wtp.opplugin.web.common.validator.WtpPlanRuleValidator;

/**
 * 计算方案保存校验：规则设置方式不为"2"时必须选择公式规则，且公式规则不晚于方案生效
 */
public class FormulaPlanSaveValidator extends WtpPlanRuleValidator {

    public FormulaPlanSaveValidator() {
        super("formularule", "bsed");
    }
}
