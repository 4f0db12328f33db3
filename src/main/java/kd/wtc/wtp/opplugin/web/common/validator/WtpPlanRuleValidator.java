/*
 * Abstract base validator for plans that reference a rule; subclasses pass the plan's rule field
 * key and effective-date field key. Plans whose rule-setting way (setruleway) is "2" are skipped.
 * Otherwise a rule must be chosen, and the rule's earliest effective date (firstbsed) may not be
 * after the plan's date. Messages use the rule field's display name. Extended by the attend,
 * formula, incr/decr and overtime plan validators.
 */
package kd.wtc.wtp.opplugin.web.common.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 方案校验基类：规则设置方式不为"2"（按规则引擎）时必须选择规则，
 * 且规则的最早生效日期应早于或等于方案的生效日期
 */
public abstract class WtpPlanRuleValidator extends HRDataBaseValidator {

    private final String ruleKey;
    private final String dateKey;

    /**
     * @param ruleKey 方案上规则字段的标识
     * @param dateKey 方案上生效日期字段的标识
     */
    protected WtpPlanRuleValidator(String ruleKey, String dateKey) {
        this.ruleKey = ruleKey;
        this.dateKey = dateKey;
    }

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject plan = dataEntity.getDataEntity();
            // 规则设置方式为"2"时不引用规则
            if ("2".equals(plan.getString("setruleway"))) {
                continue;
            }
            String ruleName = plan.getDataEntityType().getProperties().get(ruleKey).getDisplayName().getLocaleValue();
            DynamicObject rule = plan.getDynamicObject(ruleKey);
            if (rule == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请选择%s。", "WtpPlanRuleValidator_0", "wtc-wtp-opplugin", ruleName));
                continue;
            }
            Date planDate = plan.getDate(dateKey);
            Date ruleDate = rule.getDate("firstbsed");
            if (planDate != null && ruleDate != null && ruleDate.after(planDate)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("%1$s“%2$s”的最早生效日期应早于或等于当前数据生效日期。",
                        "WtpPlanRuleValidator_1", "wtc-wtp-opplugin", ruleName, rule.getString("name")));
            }
        }
    }
}
