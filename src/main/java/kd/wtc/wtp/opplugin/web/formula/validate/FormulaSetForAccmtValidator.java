/*
 * Runs only for the wtp_formulaset entity and checks the formula configs being saved in two
 * passes. First, the code after RESULT= in "uniquecodeexp" must agree with the config's attendance
 * item. An accumulation item requires exactly its own accumulation code, and a non-accumulation
 * item forbids any accumulation code. Second, configs whose dependency fields contain accumulation
 * codes are collected by boid. Every stored formula rule entry that references one of them must
 * use a step whose calculation implementation is DEFAULT_DETAIL_FORMULA_CAL. Errors from the
 * second pass are attached to the config being saved, which is found through the boid map.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStepExecutors;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;

/**
 * @Description: 保存公式配置发现填写的累计项目，校验配置使用成“日明细公式计算”步骤
 *
 */
public class FormulaSetForAccmtValidator extends AbstractValidator {

    @Override
    public void validate() {
        // On any other entity the validator does nothing.
        if (!"wtp_formulaset".equals(this.getEntityKey())) {
            return;
        }
        // 1. 检查结果字段是否使用正确（如果考勤项目是累计项目，结果字段使用累计项目；否则不能使用累计项目）
        checkAccmtResultByExpression(this.getDataEntities());
        // 2. 检查累计项目公式配置所使用到的核算步骤，必须使用 日明细公式计算 方法
        // 2.1 获取 所有使用了累计项目 的公式配置id列表
        Map<Long, ExtendedDataEntity> accmtConfigMap = collectAccmtConfigs(this.getDataEntities());
        // 2.2 如果公式配置id列表不为空，校验查询公式规则中的核算步骤，校验是否有满足步骤
        if (accmtConfigMap.isEmpty()) {
            // When no config in the batch uses accumulation codes, the rule query is skipped
            // entirely.
            return;
        }
        checkAccmtStepByRules(accmtConfigMap);
    }

    /**
     * 校验单据中使用到的公式配置，是否在规则中配置的核算实现为日明细公式计算
     *
     * @param accmtConfigMap 公式配置boid跟校验对象的映射
     */
    private void checkAccmtStepByRules(Map<Long, ExtendedDataEntity> accmtConfigMap) {
        // 查询公式规则中通过以上累计项目公式配置id查询公式规则
        HRBaseServiceHelper formulaRuleHelper = new HRBaseServiceHelper("wtp_formularule");
        // Rules are matched on the boid of the config in their entries, so the map keys must be
        // boids, not ids.
        QFilter configFilter = new QFilter("entryentity.formulaconfig.boid", "in", accmtConfigMap.keySet());
        // This reads rules already in the database, so only rules that already reference the saved
        // configs are checked.
        DynamicObject[] ruleDys = formulaRuleHelper.loadDynamicObjectArray(new QFilter[] { configFilter });
        if (ruleDys == null || ruleDys.length == 0) {
            return;
        }
        // A rule is returned when any one of its entries matches, so each entry is checked against
        // the map again individually.
        for (final DynamicObject ruleDy : ruleDys) {
            // 遍历规则分录，校验累计项目公式配置关联的核算步骤
            final DynamicObject[] entries = ruleDy.getDynamicObjectCollection("entryentity").toArray(new DynamicObject[0]);
            for (final DynamicObject entry : entries) {
                final DynamicObject configDy = entry.getDynamicObject("formulaconfig");
                if (configDy != null) {
                    long entryConfigBoid = configDy.getLong("boid");
                    ExtendedDataEntity matchedEntity = accmtConfigMap.get(entryConfigBoid);
                    if (matchedEntity != null) {
                        final DynamicObject stepDy = entry.getDynamicObject("accstep");
                        if (stepDy != null) {
                            final long calImpClassId = stepDy.getLong("calimpclass.id");
                            if (calImpClassId != PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL) {
                                // After reporting, the boid is removed from the map. Later entries
                                // or rules with the same config then find no match, so each config
                                // gets at most one message however many wrong steps use it.
                                this.addFatalErrorMessage(matchedEntity,
                                        ResManager.loadKDString("公式配置使用了累计项目，只能在日明细步骤中执行，请修改。",
                                                "FormulaSetForAccmtValidator_01", "wtc-wtp-opplugin", new Object[0]));
                                // 校验失败的公式配置从数据中清理掉
                                accmtConfigMap.remove(entryConfigBoid);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 校验结果字段数据填写是否正确
     *
     * @param dataEntities 校验实体数组
     */
    private void checkAccmtResultByExpression(ExtendedDataEntity[] dataEntities) {
        // A null array means there is nothing to check.
        if (dataEntities == null) {
            return;
        }
        for (final ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject entity = dataEntity.getDataEntity();
            final DynamicObject attItemDy = entity.getDynamicObject("attitem");
            if (attItemDy == null) {
                continue;
            }
            final boolean isAccumulation = attItemDy.getBoolean("isaccumulation");
            // This is null when the expression is empty, has no RESULT=, or has nothing after it.
            final String expressionResultCode = extractResultCodeFromExpression(entity.getString("uniquecodeexp"));
            if (isAccumulation) {
                // The expected code is the fixed prefix plus the item id; for example, item id
                // 1001 gives "FM$B$wtbd_attitem$accmt$1001". The result must both pass
                // isAccumulationCode and equal this string exactly.
                final String expectedAccmtCode = "FM$B$wtbd_attitem$accmt$" + attItemDy.getLong("id");
                if (!FormulaCalcUtils.isAccumulationCode(expressionResultCode) || !expectedAccmtCode.equals(expressionResultCode)) {
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("公式配置的考勤项目为累计项目，RESULT后面必须使用累计项目且必须和考勤项目中的累计项目一致，请修改。",
                                    "FormulaSetForAccmtValidator_02", "wtc-wtp-opplugin", new Object[0]));
                }
            } else if (FormulaCalcUtils.isAccumulationCode(expressionResultCode)) {
                // For a non-accumulation item, an error is raised only when the result is an
                // accumulation code. A missing or ordinary result passes.
                this.addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("公式配置的考勤项目为非累计项目，RESULT后面不能配累计项目，请修改。",
                                "FormulaSetForAccmtValidator_03", "wtc-wtp-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 从表达式中提取 RESULT= 之后到;或换行为止的结果字符串
     *
     * @param expression 公式表达式
     * @return RESULT赋值的结果字符串
     */
    private String extractResultCodeFromExpression(String expression) {
        if (WTCStringUtils.isEmpty(expression)) {
            return null;
        }

        // 使用正则表达式匹配RESULT= 后面的内容
        Pattern pattern = Pattern.compile("RESULT\\s*=\\s*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);

        if (matcher.find()) {
            // 找到RESULT=后的起始位置
            int start = matcher.end();
            // 从该位置开始查找到达;号或换行的位置
            int end = start;
            // The scan stops at ';', CR, LF or the end of the text. For example, "RESULT = FM$X
            // ;\nA=1" stops at ';' and yields "FM$X " before trimming.
            while (end < expression.length()) {
                char c = expression.charAt(end);
                if (c == ';' || c == '\n' || c == '\r') {
                    break;
                }
                end++;
            }
            // 提取子字符串
            if (end > start) {
                String result = expression.substring(start, end).trim();
                // A result that is only whitespace trims to empty and is returned as null.
                return WTCStringUtils.isNotEmpty(result) ? result : null;
            }
        }
        return null;
    }

    /**
     * 收集所有使用了累计项目的公式配置
     *
     * @param dataEntities 数据实体数组
     * @return 使用累计项目的公式配置boid与校验对象的映射
     */
    private Map<Long, ExtendedDataEntity> collectAccmtConfigs(ExtendedDataEntity[] dataEntities) {
        // LinkedHashMap keeps batch order. If two entities share a boid, put keeps the later one.
        Map<Long, ExtendedDataEntity> accmtConfigMap = new LinkedHashMap<>(16);
        for (final ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject entity = dataEntity.getDataEntity();
            // 检查是否使用了累计项目
            boolean hasAccmtItem = hasAccmtItems(entity);
            if (hasAccmtItem) {
                long configBoid = entity.getLong("boid");
                // Entities whose boid is 0 are left out of the map and so never reach the rule
                // query.
                if (configBoid != 0) {
                    accmtConfigMap.put(configBoid, dataEntity);
                }
            }
        }
        return accmtConfigMap;
    }

    /**
     * 检查各个字段中是否包含累计项目
     *
     * @param entity 动态对象
     * @return 是否包含累计项目
     */
    private boolean hasAccmtItems(DynamicObject entity) {
        // Checks the same three dependency fields that the rule validator reads. It returns true
        // at the first accumulation code found, since anyMatch stops early.
        String calItem = entity.getString("dependentcalitem");
        if (WTCStringUtils.isNotEmpty(calItem)) {
            if (Arrays.stream(calItem.split(",")).anyMatch(FormulaCalcUtils::isAccumulationCode)) {
                return true;
            }
        }
        String cusItem = entity.getString("dependentcustitem");
        if (WTCStringUtils.isNotEmpty(cusItem)) {
            if (Arrays.stream(cusItem.split(",")).anyMatch(FormulaCalcUtils::isAccumulationCode)) {
                return true;
            }
        }
        String funcItem = entity.getString("dependentcalitemforfunc");
        if (WTCStringUtils.isNotEmpty(funcItem)) {
            if (Arrays.stream(funcItem.split(",")).anyMatch(FormulaCalcUtils::isAccumulationCode)) {
                return true;
            }
        }
        return false;
    }
}
