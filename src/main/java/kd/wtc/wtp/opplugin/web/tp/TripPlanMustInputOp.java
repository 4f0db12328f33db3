/*
 * Must-input check for trip plans: the trip rule is required unless the plan's rule setting way is
 * "2". validate first queries wtp_ruleassociation once for all plans in the batch to build a
 * fallback setting way per plan id. Each entity is then checked, using the value on the plan
 * itself and falling back to the association map only when that value is empty.
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * 出差计划-必录操作插件
 */
public final class TripPlanMustInputOp extends WtpMustInputOp {

    /**
     * 本插件适用必录校验工具，这里把需要使用到的系统字段一次加载完成
     *
     * @param args this parameter not be null
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("setruleway");
        args.getFieldKeys().add("triprule");
    }

    /**
     * 添加校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WtpMustInputValidator() {
            @Override
            public void validate() {
                super.validate();
                // One query for the whole batch replaces a query per entity.
                Map<Long, String> ruleSetWayMap = getRuleSetWay();
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    validate(dataEntity, ruleSetWayMap);
                }
            }

            private void validate(ExtendedDataEntity dataEntity, Map<Long, String> ruleSetWayMap) {
                DynamicObject dy = dataEntity.getDataEntity();
                long id = dy.getLong("id");
                String setRuleWayVal = dy.getString("setruleway");
                // Example: setruleway empty with an association ruleset of "2" skips the check;
                // setruleway "1" requires triprule whatever the association holds.
                if (HRStringUtils.isEmpty(setRuleWayVal)) {
                    // A plan with no association row yields null here, which is not "2", so the
                    // rule stays required.
                    setRuleWayVal = ruleSetWayMap.get(id);
                }
                //规则设置方式不为"2"时，出差规则必录
                if (!"2".equals(setRuleWayVal)) {
                    Object rule = dy.get("triprule");
                    if (null == rule) {
                        String msg = TripPlanMustInputOp.this.getErrorMsg(dy, Lists.newArrayList("triprule"));
                        // An empty message from getErrorMsg adds no error, so the entity passes.
                        if (HRStringUtils.isNotEmpty(msg)) {
                            addErrorMessage(dataEntity, msg);
                        }
                    }
                }
            }

            private Map<Long, String> getRuleSetWay() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                List<Long> planIdList = Arrays.stream(dataEntities)
                    .map(item -> item.getDataEntity().getLong("id"))
                    .collect(Collectors.toList());
                String queryProp = WTCStringUtils.joinOnComma("planid", "ruleset");
                QFilter qFilter = new QFilter("planid", "in", planIdList);
                DynamicObject[] ruleAssociationDys = HRBaseServiceHelper
                    .create("wtp_ruleassociation")
                    .queryOriginalArray(queryProp, qFilter.toArray());
                // If several association rows share a planid, the merge function keeps the first
                // one returned, so toMap does not throw IllegalStateException on duplicate keys.
                return Arrays.stream(ruleAssociationDys)
                    .collect(Collectors.toMap(item -> item.getLong("planid"),
                        item -> item.getString("ruleset"), (o1, o2) -> o1));
            }
        });
    }

}
