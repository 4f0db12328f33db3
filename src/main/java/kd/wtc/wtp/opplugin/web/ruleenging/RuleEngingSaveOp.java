/*
 * Maintains wtp_ruleassociation records, which link a plan id to a policy id and a ruleset value,
 * after a plan operation's transaction ends. When the operation was not started from a list, a
 * setruleway of "2" makes addPolicy build a policy from the entryrulelist option variable and send
 * it to the brm IBRMPolicyService. The returned policy id is stored on the entity. Any other value
 * resets the existing association's ruleset to "1". After that, handOldAndHisData may reset the
 * business object's association and, depending on the operation key, copy associations onto the
 * version ids that this operation inserted. Everything reads shared operation option variables:
 * modeltypeforwf, setruleway, entryrulelist and the inserted version ids.
 */
package kd.wtc.wtp.opplugin.web.ruleenging;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;
import kd.wtc.wtp.opplugin.web.ruleenging.validator.RuleEngingSaveValidator;

/**
 * 规则引擎定义保存插件
 */
public final class RuleEngingSaveOp extends HRDataBaseOp implements RuleEngingConstants {

    /**
     * Field key that onPreparePropertys adds for loading.
     */
    private static final String HISVERSION = "hisversion";

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        // RuleEngingSaveValidator runs before the operation, so the association work below only
        // sees entities that passed it.
        evt.addValidator(new RuleEngingSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds these field keys to those loaded with the entities for this operation.
        args.getFieldKeys().add("setruleway");
        args.getFieldKeys().add(HISVERSION);
        args.getFieldKeys().add("datastatus");
        args.getFieldKeys().add("bsed");
        args.getFieldKeys().add("bsled");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        super.endOperationTransaction(evt);
        // A modeltypeforwf of "list" means the operation came from a list page. In that case the
        // page-only rule data is skipped and entities are reloaded later.
        String modelTypeForWf = getOption().getVariables().get("modeltypeforwf");
        saveRuleAssociation(evt.getDataEntities(), evt.getOperationKey(), ("list").equals(modelTypeForWf));
    }

    private void handOldAndHisData(DynamicObject dataEntity, String operationKey,
                                   HRBaseServiceHelper ruleAssociationHelper) {
        // The same variable is read again here, so for list operations each entity is reloaded
        // before its boid, status and dates are used.
        String modelTypeForWf = getOption().getVariables().get("modeltypeforwf");
        // 从列表发起时重新加载完整数据。
        if (("list").equals(modelTypeForWf)) {
            Object pkValue = dataEntity.getPkValue();
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(
                    dataEntity.getDataEntityType()
                            .getName());
            // Only the local reference is replaced; the entity array handed in by the framework is
            // not changed.
            dataEntity = baseServiceHelper.loadSingle(pkValue);
        }
        // The association is looked up by the plan's own id; without one, neither the reset nor
        // any version copying happens.
        DynamicObject dy = RuleEngingHelper.queryPolicyDataByPlanId(dataEntity.getLong("id"));
        if (dy == null) {
            return;
        }
        String setRuleWay = dy.getString("ruleset");
        // 启用了规则引擎设置或规则方式不为2时处理原记录。
        if (RuleEngingService.checkRuleEngingEnableSet() || !"2".equals(setRuleWay)) {
            handleOldRuleEngineData(ruleAssociationHelper, dataEntity);
        }
        // Which history step runs depends on the operation key; keys not listed here do nothing
        // more.
        switch (operationKey) {
            // 保存或者审核时生成新的版本记录。
            case "save":
            case "audit":
                saveHisRuleEngineData(ruleAssociationHelper, dataEntity);
                break;
            // 启用或者禁用操作时，如果当前状态为C，则生成新版本数据。
            case "enable":
            case "disable":
                String status = dataEntity.getString("status");
                // For enable and disable, associations are copied to new versions only when status
                // equals "C".
                if (("C").equals(status)) {
                    saveHisRuleEngineData(ruleAssociationHelper, dataEntity);
                }
                break;
            // 确认变更时处理其他版本的规则关联。
            case "confirmchange":
            case "auditconfirmchange":
                handleOtherRuleEngingVersion(ruleAssociationHelper, dataEntity);
                break;
            default:
                break;
        }

    }

    /**
     * Acts only on version rows whose primary key differs from boid. The policy id and ruleset are
     * taken from this version's association, defaulting to 0 and an empty string when it has none.
     */
    private void handleOtherRuleEngingVersion(HRBaseServiceHelper helper, DynamicObject dataEntity) {
        // 仅处理主键与boid不同的版本数据。
        if (!Objects.equals(dataEntity.getPkValue(), dataEntity.get("boid"))) {
            long policyId = 0L;
            String ruleSet = "";
            DynamicObject currentPolicyDy = RuleEngingHelper.queryPolicyDataByPlanId(dataEntity.getLong("id"));
            if (currentPolicyDy != null) {
                policyId = currentPolicyDy.getLong("policyid");
                ruleSet = currentPolicyDy.getString("ruleset");
            }
            HRBaseServiceHelper planHelper = new HRBaseServiceHelper(dataEntity.getDataEntityType().getName());
            long basedataid = dataEntity.getLong("boid");
            // Loads the business-object record for boid with its sourcevid field, so the check
            // below can tell whether this version is that record's source.
            DynamicObject planBoDy = planHelper.loadOne("sourcevid", basedataid);
            // 当前版本为业务对象的来源版本时，同步业务对象的规则关联。
            if (planBoDy != null && dataEntity.getLong("id") == planBoDy.getLong("sourcevid")) {
                Object pkValue = dataEntity.getPkValue();
                DynamicObject versionAssociationDy = RuleEngingHelper.queryPolicyDataByPlanId((Long) pkValue);
                DynamicObject dynamicObject = helper.loadOne("policyid, ruleset",
                        new QFilter("planid", "=", dataEntity.getLong("boid")));
                // The business object gets a new association when it has none, or has its existing
                // one updated. Either way it takes this version's policy id and ruleset.
                if (dynamicObject == null) {
                    dynamicObject = new DynamicObject(
                            MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
                    dynamicObject.set("planid", basedataid);
                    dynamicObject.set("policyid", policyId);
                    // 使用当前版本的规则方式。
                    dynamicObject.set("ruleset", versionAssociationDy.getString("ruleset"));
                    helper.saveOne(dynamicObject);
                } else {
                    dynamicObject.set("policyid", policyId);
                    // 使用当前版本的规则方式。
                    dynamicObject.set("ruleset", versionAssociationDy.getString("ruleset"));
                    helper.updateOne(dynamicObject);
                }
            }

            // Every version id inserted by this operation, as listed in the option, gets its own
            // new association with the same policy id and ruleset.
            List<Object> successPkIds = WTCHisServiceHelper.getInsertVersionPkIds(getOption());
            DynamicObjectCollection resultDys = new DynamicObjectCollection();
            MainEntityType metaType = MetadataServiceHelper.getDataEntityType("wtp_ruleassociation");
            for (Object pkId : successPkIds) {
                DynamicObject dynamicObject = new DynamicObject(metaType);
                dynamicObject.set("planid", pkId);
                dynamicObject.set("policyid", policyId);
                dynamicObject.set("ruleset", ruleSet);
                resultDys.add(dynamicObject);
            }
            helper.save(resultDys);
        }
    }

    /**
     * Runs per entity after the transaction: when the operation is not from a list, it writes this
     * plan's own association first, then always handles the history and version records.
     */
    private void saveRuleAssociation(DynamicObject[] dataEntities, String operatorKey, boolean isFromList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        for (DynamicObject dataEntity : dataEntities) {
            if (!isFromList) {
                String setRuleWay = getOption().getVariableValue("setruleway");
                // 选择了按规则引擎结果方案才会保存规则信息，才进行规则引擎的保存。默认情况下为规则生效
                if ("2".equals(setRuleWay)) {
                    addPolicy(dataEntity);
                } else {
                    // With any setruleway other than "2", including none, an existing association
                    // is forced to "1", and "1" is what gets saved below.
                    QFilter idQFilter = new QFilter("planid", "=", dataEntity.getPkValue());
                    DynamicObject dy = helper.queryOne("ruleset", new QFilter[]{idQFilter});
                    if (dy != null) {
                        dy.set("ruleset", "1");
                        helper.updateOne(dy);
                    }
                    setRuleWay = "1";
                }
                saveRuleAssociation(helper, dataEntity, setRuleWay);
            }
            // Runs even for list operations, where the association-writing branch above is
            // skipped.
            handOldAndHisData(dataEntity, operatorKey, helper);
        }
    }

    /**
     * Upserts by plan id: it loads the association whose planid equals the entity id, or creates
     * one, then overwrites planid, policyid and ruleset.
     */
    private void saveRuleAssociation(HRBaseServiceHelper helper, DynamicObject dataEntity, String setRuleWay) {
        DynamicObject relateObject = helper.loadDynamicObject(
                new QFilter[]{new QFilter("planid", "=", dataEntity.getLong("id"))});
        if (relateObject == null) {
            relateObject = new DynamicObject(
                    MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
        }
        relateObject.set("planid", dataEntity.getLong("id"));
        // The policy id comes from the entity; on the "2" path, addPolicy has just set it.
        relateObject.set("policyid", dataEntity.getLong("policyid"));
        relateObject.set("ruleset", setRuleWay);
        helper.saveOne(relateObject);
    }

    /**
     * Parses the entryrulelist option into a map and spaces out its rule orders. It then adds a
     * new id, createbu, a number and a name, and gives every rule entry a new id. Only after that
     * does it call the remote addPolicy service, whose returned policyId is written onto the
     * entity.
     */
    private void addPolicy(DynamicObject pageDy) {
        String ruleData = getOption().getVariableValue("entryrulelist");
        Map<String, Object> policyMap = JSONArray.parseObject(ruleData, Map.class);
        // 规则顺序进行重置
        duplicateResetRuleOrder(policyMap);
        // 追加默认值
        policyMap.put("id", ID.genLongId());
        policyMap.put("createbu", pageDy.getLong("createorg.id"));
        String codeRuleNumber = RuleEngingService.getCodeRuleNumber();
        // The number joins the entity type name with a code taken from RuleEngingService, and the
        // same code is appended to the name.
        policyMap.put("number", pageDy.getDataEntityType().getName() + codeRuleNumber);
        String name = pageDy.getString("name");
        // For example, a 45-character name keeps its first 30 characters before the code is
        // appended; a 12-character name is kept whole.
        name = name.length() > 30 ? name.substring(0, 30) : name;
        policyMap.put("name", name + codeRuleNumber);
        List<Map<String, Object>> list = (List<Map<String, Object>>) policyMap.get("entryrulelist");
        for (Map<String, Object> map : list) {
            map.put("id", ID.genLongId());
        }
        // 将第一条 entitybu 转为 Long。
        ((JSONObject) ((JSONArray) policyMap.get("entrybulist")).get(0)).put("entitybu",
                Long.valueOf(
                        String.valueOf(((JSONObject) ((JSONArray) policyMap.get("entrybulist")).get(0))
                                .get("entitybu"))));
        // Only the first entrybulist element gets its entitybu turned into a Long before the call,
        // as the comment above says.
        Map<String, Object> resultMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMPolicyService",
                "addPolicy", new Object[]{policyMap});
        // A reply without resultCode is treated as a failed call: the option variables are cleared
        // and the operation is aborted.
        if (!resultMap.containsKey("resultCode")) {
            // 清理操作参数。
            clearOption();
            throw new KDBizException(ResManager.loadKDString("调用中台规则引擎保存接口失败。", "RuleEngingSaveOp_0",
                    "wtc-wtp-opplugin", new Object[0]));
        }
        // A result code of 500 aborts with the service's own errorMsg; any other code is treated
        // as success.
        if ((Integer) resultMap.get("resultCode") == 500) {
            // 清理操作参数。
            clearOption();
            throw new KDBizException((String) resultMap.get("errorMsg"));
        }
        Long policyId = (Long) resultMap.get("policyId");
        pageDy.set("policyid", policyId);
    }

    /**
     * Removes the vid, WTCHisSaveOp_update and confirmresult variables from the operation option;
     * it runs just before addPolicy throws.
     */
    private void clearOption() {
        getOption().removeVariable("vid");
        getOption().removeVariable("WTCHisSaveOp_update");
        getOption().removeVariable("confirmresult");
    }

    /**
     * Copies the business object's association, found by planid equal to boid, onto every version
     * id this operation inserted. Each copy gets its planid replaced and a fresh global id, so no
     * copy reuses the source record's key.
     */
    private void saveHisRuleEngineData(HRBaseServiceHelper helper, DynamicObject dataEntity) {

        long boid = dataEntity.getLong("boid");
        List<Object> insertVersionPkIds = WTCHisServiceHelper.getInsertVersionPkIds(getOption());
        DynamicObject ruleOldAssociationDy = helper.loadDynamicObject(
                new QFilter[]{new QFilter("planid", "=", boid)});
        List<DynamicObject> resultDys = new ArrayList<>(insertVersionPkIds.size());
        for (Object pkId : insertVersionPkIds) {
            DynamicObject ruleNewAssociationDy = new DynamicObject(
                    MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
            HRDynamicObjectUtils.copy(ruleOldAssociationDy, ruleNewAssociationDy);
            ruleNewAssociationDy.set("planid", pkId);
            ruleNewAssociationDy.set("id", DB.genGlobalLongId());
            resultDys.add(ruleNewAssociationDy);
        }
        helper.save(resultDys.toArray(new DynamicObject[0]));

    }

    /**
     * Only the association keyed by boid is touched, and only while isEffectingDy reports the
     * entity as in effect.
     */
    private void handleOldRuleEngineData(HRBaseServiceHelper helper, DynamicObject dataEntity) {
        // 数据生效中时，将业务对象关联的规则方式重置为1。
        if (WTCCommonHisService.isEffectingDy(dataEntity)) {
            long boid = dataEntity.getLong("boid");
            QFilter idQFilter = new QFilter("planid", "=", boid);
            DynamicObject dy = helper.queryOne("ruleset", new QFilter[]{idQFilter});
            if (dy != null) {
                dy.set("ruleset", "1");
                helper.updateOne(dy);
            }
        }
    }

    /**
     * Renumbers each rule by its position: three rules get 100, 200 and 300. Elements that are not
     * JSON objects are skipped but still take up a position, and a value that is not a JSON array
     * is left as it is.
     */
    private void duplicateResetRuleOrder(Map<String, Object> policyMap) {
        Object entryRuleListObj = policyMap.get("entryrulelist");
        if (entryRuleListObj instanceof JSONArray) {
            JSONArray entryRuleList = (JSONArray) entryRuleListObj;
            for (int index = 0; index < entryRuleList.size(); index++) {
                Object entryRuleObj = entryRuleList.get(index);
                if (entryRuleObj instanceof JSONObject) {
                    JSONObject entryRule = (JSONObject) entryRuleObj;
                    entryRule.put("ruleorder", 100 + (100 * index));
                }
            }
        }
    }
}
