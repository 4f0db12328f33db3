/*
 * Constants for the plans whose rules can be set through the rule engine: attend, formula, supple
 * and ex. Each Plan entry ties a plan flag to its plan form, the rule form the plan uses and a
 * localized name. Lookups map a plan form id to its flag and a flag to its rule form id, and return
 * an empty string when nothing matches. Used by the rule-engine save operation, its validator and
 * RuleEngingService.
 */
package kd.wtc.wtp.common.constants;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 规则引擎常量：按规则引擎设置规则的方案
 */
public interface RuleEngingConstants {

    /**
     * 方案：方案标识、方案表单、方案使用的规则表单、方案名称
     */
    enum Plan {
        ATTEND("attend", "wtp_attendplan", "wtp_attendrule", new PlanName("考勤方案", "RuleEngingConstants_0")),
        FORMULA("formula", "wtp_formulaplan", "wtp_formularule", new PlanName("计算方案", "RuleEngingConstants_1")),
        SUPPLE("supple", "wtp_suppleplan", "wtp_supplerule", new PlanName("补卡方案", "RuleEngingConstants_2")),
        EX("ex", "wtp_explan", "wtp_exrule", new PlanName("异常方案", "RuleEngingConstants_3"));

        private final String planFlag;
        private final String planFormId;
        private final String planRule;
        private final PlanName planName;

        Plan(String planFlag, String planFormId, String planRule, PlanName planName) {
            this.planFlag = planFlag;
            this.planFormId = planFormId;
            this.planRule = planRule;
            this.planName = planName;
        }

        public String getPlanFlag() {
            return planFlag;
        }

        public String getPlanRule() {
            return planRule;
        }

        public PlanName getPlanName() {
            return planName;
        }

        /** 方案表单对应的方案标识，不是方案表单时为空串 */
        public static String getPlanFlagByFormId(String formId) {
            return Arrays.stream(values()).filter(plan -> plan.planFormId.equals(formId)).map(Plan::getPlanFlag).findFirst().orElse("");
        }

        /** 方案标识对应的规则表单，没有时为空串 */
        public static String getRuleFormIdByPlanFlag(String planFlag) {
            return Arrays.stream(values()).filter(plan -> plan.planFlag.equals(planFlag)).map(Plan::getPlanRule).findFirst().orElse("");
        }
    }

    /**
     * 多语言的方案名称
     */
    final class PlanName {
        private final String text;
        private final String key;

        PlanName(String text, String key) {
            this.text = text;
            this.key = key;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, key, "wtc-wtp-opplugin");
        }
    }
}
