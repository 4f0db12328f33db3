/*
 * Validates a rule-engine save for each entity when the operation's "modeltypeforwf" option is set
 * to something other than "list" and "setruleway" is "2". It parses the rule list JSON held in the
 * "entryrulelist" option variable and requires at least one entry. For the exception and overtime
 * scenes, every enabled entry's result must carry a rule param with the scene's prefix. It then
 * checks each entry result, and the default result when it is enabled, against the plan start date
 * "bsed" through RuleEngingService. Errors are attached to the entity; most failures stop the
 * remaining checks, but date and custom tips add up.
 */
package kd.wtc.wtp.opplugin.web.ruleenging.validator;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreBrmScene;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

public class RuleEngingSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        String modelTypeForWf = this.getOption().getVariables().get("modeltypeforwf");
        // When modeltypeforwf is empty or equals "list", nothing is validated at all.
        if (!WTCStringUtils.isEmpty(modelTypeForWf) && !"list".equals(modelTypeForWf)) {
            ExtendedDataEntity[] dataEntities = getDataEntities();
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject pageDy = dataEntity.getDataEntity();
                // The same option is read again for every entity, and only the exact value "2"
                // triggers the policy checks.
                String setRuleWay = this.getOption().getVariableValue("setruleway");
                if("2".equals(setRuleWay)){
                    policyDataValidate(dataEntity,pageDy);
                }

            }
        }
    }

    /**
     * Returns a message when the default result lacks the rule the scene needs ("wtp_exrule" for
     * the exception scene, "rule" for overtime); otherwise it returns null. Any other scene always
     * passes.
     */
    private String checkDefaultRulMustInput(String resultJson,Long sceneId) {
        if(PreBrmScene.WTC_SCENE_EXCEPTION.equals(sceneId) && !checkHashRule(resultJson,"wtp_exrule")){
            return ResManager.loadKDString("默认结果的异常规则必填", "RuleEngingSaveValidator_6", "wtc-wtp-opplugin");
        }
        if(PreBrmScene.WTC_SCENE_OTP.equals(sceneId) && !checkHashRule(resultJson,"rule")){
            return  ResManager.loadKDString("默认结果的{0}规则必填", "RuleEngingSaveValidator_4", "wtc-wtp-opplugin", BillTypeEnum.OVERTIMEBILL.getBillName());
        }
        return null ;
    }

    /**
     * Returns the message for the first enabled entry whose filterresult lacks the scene's rule
     * prefix. An entry counts as enabled only when ruleenable prints as "true". For example, if
     * entry A is disabled and entry B is enabled and both lack the rule, the message names B.
     */
    private String checkRulMustInput(List<Map<String, Object>> list,Long sceneId) {

        if(PreBrmScene.WTC_SCENE_EXCEPTION.equals(sceneId)){
            for (Map<String, Object> ruleMap : list) {
                Object ruleenable = ruleMap.get("ruleenable");
                // A missing filterresult becomes the string "null", which checkHashRule treats as
                // having no rule.
                boolean hashRule = checkHashRule(String.valueOf(ruleMap.get("filterresult")),"wtp_exrule");
                if(Boolean.TRUE.toString().equals(String.valueOf(ruleenable)) && !hashRule){
                    return ResManager.loadKDString("{0}的返回结果，异常规则必填。", "RuleEngingSaveValidator_5", "wtc-wtp-opplugin", ruleMap.get("rulename"));
                }
            }
        }
        if(PreBrmScene.WTC_SCENE_OTP.equals(sceneId)){
            for (Map<String, Object> ruleMap : list) {
                Object ruleenable = ruleMap.get("ruleenable");
                boolean hashRule = checkHashRule(String.valueOf(ruleMap.get("filterresult")),"rule");
                if(Boolean.TRUE.toString().equals(String.valueOf(ruleenable)) && !hashRule){
                    return ResManager.loadKDString("{0}的返回结果，{1}规则必填。", "RuleEngingSaveValidator_3", "wtc-wtp-opplugin",
                            ruleMap.get("rulename"),BillTypeEnum.OVERTIMEBILL.getBillName());
                }
            }
        }
        return null;

    }

    /**
     * True when any ResultInfo param starts with tag; a "null" or empty input gives false. This is
     * a prefix match, so tag "rule" also accepts a param such as "rule1".
     */
    private boolean checkHashRule(String resultJson,String tag) {
        if("null".equals(resultJson) || WTCStringUtils.isEmpty(resultJson)){
            return false;
        }
        boolean hashRule = false;
        RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson,RuleResultInfo.class);
        for(ResultInfo resultInfo : ruleResultInfo.getResultList()){
            // Once hashRule is true, the || skips further startsWith calls, but the loop still
            // visits every entry.
            hashRule = hashRule || resultInfo.getParam().startsWith(tag);
        }
        return hashRule;
    }

    /**
     * Checks run in this order: entry list present, required rules, entry dates, then the default
     * result. Each early return leaves later checks unrun for this entity.
     */
    private void policyDataValidate(ExtendedDataEntity dataEntity,DynamicObject pageDy){
        String ruleData = this.getOption().getVariableValue("entryrulelist");
        // If no rule data was passed, the entity is saved with no policy checks.
        if(HRStringUtils.isEmpty(ruleData)){
            return;
        }

        // The JSON is expected to be one object with the keys entryrulelist, scene,
        // defaultresultap and results.
        Map<String, Object> policyMap = JSONArray.parseObject(ruleData, Map.class);
        List<Map<String, Object>> list = (List<Map<String, Object>>)policyMap.get("entryrulelist");
        // An empty entry list blocks the save and asks the user to set conditions and results
        // first.
        if(list.isEmpty()){
            this.addErrorMessage(dataEntity,ResManager.loadKDString("请先设置条件和结果。","RuleEngingSaveValidator_0", "wtc-wtp-opplugin"));
            return;
        }
        Object sceneObj = policyMap.get("scene");
        // A missing scene becomes 0.
        Long sceneId = Long.valueOf(sceneObj == null?"0":sceneObj.toString());
        String errorMsg = checkRulMustInput(list,sceneId);
        if(WTCStringUtils.isNotEmpty(errorMsg)){
            addErrorMessage(dataEntity, errorMsg);
            return;
        }
        String formId = pageDy.getDataEntityType().getName();
        // The form name maps to a plan flag and then to a rule form id, which checkDefaultResult
        // uses to pick the plan.
        String planFlag = RuleEngingConstants.Plan.getPlanFlagByFormId(formId);
        String ruleFormId = RuleEngingConstants.Plan.getRuleFormIdByPlanFlag(planFlag);
        //规则对比方案开始时间
        comparePlanBsedWithRuleFirstBsed(list, pageDy, dataEntity, ruleFormId);
        //是否返回默认结果
        boolean retrunDefault = Boolean.parseBoolean(String.valueOf(policyMap.get("defaultresultap")));
        if(retrunDefault){
            //开启默认结果
            String resultJson = String.valueOf(policyMap.get("results"));

            // String.valueOf turns a missing "results" into "null", so it is turned back into a
            // real null before validation.
            resultJson = "null".equals(resultJson)?null:resultJson;

            Map<String, Object>  map = RuleEngingService.validDefaultResult(resultJson);
            boolean isSuccess = Boolean.parseBoolean(String.valueOf(map.get("isSuccess")));
            // When validDefaultResult's map does not report isSuccess as true, its msg becomes the
            // error and checking stops.
            if(!isSuccess){
                addErrorMessage(dataEntity, String.valueOf(map.get("msg")));
                return;
            }
            //规则对比,默认结果开始时间
            checkDefaultResult(pageDy,  dataEntity, ruleFormId, resultJson,ResManager.loadKDString("默认结果","RuleEngingSaveValidator_1", "wtc-wtp-opplugin"));
            // The date checks above never return early, so a date tip and a missing-rule message
            // can both be reported.
            String resultErrorMsg = checkDefaultRulMustInput(resultJson,sceneId);
            if(WTCStringUtils.isNotEmpty(resultErrorMsg)){
                addErrorMessage(dataEntity, resultErrorMsg);
                return;
            }
        }
        policyMap.put("id",0L);
        policyMap.put("createbu",pageDy.getLong("createorg.id"));
    }

    /**
     * Every entry's filterresult is checked, enabled or not, under the "返回结果" title. A missing
     * value is passed on as the string "null", not converted to null.
     */
    private void comparePlanBsedWithRuleFirstBsed(List<Map<String, Object>> list, DynamicObject pageDy, ExtendedDataEntity dataEntity, String ruleFormId) {
        //规则对比方案开始时间
        List<String> ruleList =  list.stream().map(ruleMap -> String.valueOf(ruleMap.get("filterresult"))).collect(Collectors.toList());
        for (String resultJson : ruleList) {
            checkDefaultResult(pageDy, dataEntity, ruleFormId, resultJson,ResManager.loadKDString("返回结果","RuleEngingSaveValidator_2", "wtc-wtp-opplugin"));
        }
    }

    /**
     * Uses the first Plan whose planRule equals ruleFormId; if none matches, nothing is checked.
     * The date comparison and the custom validator run independently, so one result can add two
     * errors.
     */
    private void checkDefaultResult(DynamicObject pageDy, ExtendedDataEntity dataEntity, String ruleFormId, String resultJson,String tipTitle) {

        List<RuleEngingConstants.Plan> collect = Arrays.stream(RuleEngingConstants.Plan.values()).filter(value -> ruleFormId.equals(value.getPlanRule())).collect(Collectors.toList());
        if(collect.isEmpty()){
            return;
        }
        RuleEngingConstants.Plan plan = collect.get(0);
        // The plan's "bsed" start date is the reference for both service calls below.
        Date planStartDate = pageDy.getDate("bsed");
        //规则对比方案开始时间
        String tips = RuleEngingService.compareBsedWithPlanFirstBsed(resultJson,planStartDate,ruleFormId,plan.getPlanName().loadKDString(),tipTitle);
        if(HRStringUtils.isNotEmpty(tips)){
            this.addErrorMessage(dataEntity, tips);
        }
        //自定义校验返回结果
        tips = RuleEngingService.getInstance().customValidator(resultJson,plan.getPlanFlag(),planStartDate);

        if(HRStringUtils.isNotEmpty(tips)){
            this.addErrorMessage(dataEntity, tips);
        }
    }
}
