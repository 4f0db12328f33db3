/*
 * Looks up the link between a plan and its rule engine policy in wtp_ruleassociation. Given a plan
 * id it returns the plan id, policy id and rule set of the matching row, or null. Used by the rule
 * engine save operation.
 */
package kd.wtc.wtp.business.ruleenging;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 方案与规则引擎策略的关联（wtp_ruleassociation）查询
 */
public final class RuleEngingHelper {

    private RuleEngingHelper() {
    }

    /**
     * 按方案id查询关联记录，没有时返回null
     */
    public static DynamicObject queryPolicyDataByPlanId(long planId) {
        return new HRBaseServiceHelper("wtp_ruleassociation").queryOne("planid,policyid,ruleset",
                new QFilter[] {new QFilter("planid", "=", planId)});
    }
}
