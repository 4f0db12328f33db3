/*
 * Rule engine checks for plans. It tells whether any rule engine setting is enabled, makes a unique
 * policy code suffix, and checks a result JSON: the default result needs at least one item with a
 * param and a value, the rules it picks (items whose param starts with the rule form id) must
 * exist, and their first effective date must not be later than the plan's effective date.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * 规则引擎服务：规则引擎设置、策略编码、返回结果的校验
 * 返回结果（RuleResultInfo）中参数以规则表单标识开头的结果项，其值为所选规则的id
 */
public final class RuleEngingService {

    /**
     * The single shared instance; customValidator is the only instance method, and every other
     * entry point is static.
     */
    private static final RuleEngingService INSTANCE = new RuleEngingService();

    private RuleEngingService() {
    }

    public static RuleEngingService getInstance() {
        return INSTANCE;
    }

    /**
     * 是否启用了规则引擎设置（wtp_ruleengingset 中存在启用的设置）
     */
    public static boolean checkRuleEngingEnableSet() {
        // Passes no filter to the load and answers true as soon as one wtp_ruleengingset row has
        // enable set; with no rows, or none enabled, it answers false.
        return Arrays.stream(new HRBaseServiceHelper("wtp_ruleengingset").loadDynamicObjectArray(null))
                .anyMatch(dy -> dy.getBoolean("enable"));
    }

    /**
     * 策略编码流水号
     */
    public static String getCodeRuleNumber() {
        // The suffix is an underscore followed by a newly generated long id, so each call gives a
        // different code.
        return "_" + ID.genLongId();
    }

    /**
     * 校验默认结果：必须有结果项，且每项都有参数和值。返回 isSuccess 和 msg
     */
    public static Map<String, Object> validDefaultResult(String resultJson) {
        // Sized for the two keys it always holds: isSuccess and msg.
        Map<String, Object> map = new HashMap<>(2);
        String msg = null;
        List<ResultInfo> results = parseResults(resultJson);
        // This covers blank or "null" JSON as well as an empty result list, since parseResults
        // returns an empty list for those; the loop below then has nothing to check.
        if (results.isEmpty()) {
            msg = ResManager.loadKDString("请设置默认结果。", "RuleEngingService_0", "wtc-wtp-opplugin");
        }
        for (ResultInfo result : results) {
            // The msg == null test keeps only the first problem found, though the loop still
            // visits every item.
            if (msg == null && (WTCStringUtils.isEmpty(result.getParam()) || WTCStringUtils.isEmpty(result.getValue()))) {
                msg = ResManager.loadKDString("默认结果存在未填写的返回值。", "RuleEngingService_1", "wtc-wtp-opplugin");
            }
        }
        // isSuccess is true only when neither check set a message, so msg is null exactly when
        // validation passes.
        map.put("isSuccess", msg == null);
        map.put("msg", msg);
        return map;
    }

    /**
     * 返回结果中所选规则的最早生效日期不能晚于方案生效日期，返回提示，没有问题时为null
     */
    public static String compareBsedWithPlanFirstBsed(String resultJson, Date planStartDate, String ruleFormId,
                                                      String planName, String tipTitle) {
        List<String> tips = new ArrayList<>();
        for (DynamicObject ruleDy : loadRules(resultJson, ruleFormId)) {
            // Rules that no longer exist come back as null and are skipped here; customValidator
            // reports them. Equal dates pass because after is strict, and a missing date on either
            // side skips the comparison.
            Date firstBsed = ruleDy == null ? null : ruleDy.getDate("firstbsed");
            if (firstBsed != null && planStartDate != null && firstBsed.after(planStartDate)) {
                tips.add(ResManager.loadKDString("{0}中规则“{1}”的最早生效日期应早于或等于{2}的生效日期。",
                        "RuleEngingService_2", "wtc-wtp-opplugin", tipTitle, ruleDy.getString("name"), planName));
            }
        }
        // Messages are joined with no separator, and null rather than an empty string means there
        // is no problem.
        return tips.isEmpty() ? null : String.join("", tips);
    }

    /**
     * 方案自定义校验：返回结果所选的规则必须存在
     */
    public String customValidator(String resultJson, String planFlag, Date planStartDate) {
        String ruleFormId = RuleEngingConstants.Plan.getRuleFormIdByPlanFlag(planFlag);
        for (DynamicObject ruleDy : loadRules(resultJson, ruleFormId)) {
            // Stops at the first selected rule that could not be loaded; the rest are not checked.
            if (ruleDy == null) {
                return ResManager.loadKDString("返回结果所选的规则不存在或已删除，请重新选择。", "RuleEngingService_3", "wtc-wtp-opplugin");
            }
        }
        return null;
    }

    /**
     * 按返回结果中的规则id加载规则，不存在的规则为null
     */
    private static List<DynamicObject> loadRules(String resultJson, String ruleFormId) {
        List<DynamicObject> rules = new ArrayList<>();
        // The helper is built even when ruleFormId is empty, but then the condition below rejects
        // every item and the list stays empty.
        HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper(ruleFormId);
        for (ResultInfo result : parseResults(resultJson)) {
            // An item counts as a rule choice only if its param starts with the rule form id and
            // it has a value. For example, with form id abc, the param abc_x with value 123 loads
            // rule 123.
            if (WTCStringUtils.isNotEmpty(ruleFormId) && result.getParam() != null && result.getParam().startsWith(ruleFormId)
                    && WTCStringUtils.isNotEmpty(result.getValue())) {
                // A non-numeric value makes Long.valueOf throw. A missing rule is added as null,
                // so callers can tell which rules are absent.
                rules.add(ruleHelper.loadSingle(Long.valueOf(result.getValue())));
            }
        }
        return rules;
    }

    private static List<ResultInfo> parseResults(String resultJson) {
        // Blank text and the literal string "null" both mean no results, and a new mutable empty
        // list is returned instead of parsing.
        if (WTCStringUtils.isEmpty(resultJson) || "null".equals(resultJson)) {
            return new ArrayList<>();
        }
        return JSON.parseObject(resultJson, RuleResultInfo.class).getResultList();
    }
}
