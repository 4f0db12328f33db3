/*
 * Validates each formula rule being saved. The rule's effective start date "bsed" must not come
 * before the earliest effective date ("firstbsed") of its accounting plan, or of any entry's
 * formula config and accounting step. The rule must also have at least one entry, and every entry
 * must name both a config and a step. The public validate hands each entity to the private
 * per-entity method. That method stops at the first structural error but reports every date and
 * step mismatch across all entries. A config whose dependency lists contain accumulation codes
 * must be paired with a step whose calculation implementation id equals
 * DEFAULT_DETAIL_FORMULA_CAL; otherwise a fatal error is raised.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStepExecutors;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;

/**
 * @Description: 公式规则保存校验器
 *
 */
public class FormulaRuleSaveValidator extends AbstractValidator {

    /**
     * 分录累计项目类型为累计项目，他关联的核算步骤的核算实现必须为日明细公式计算
     */
    @Override
    public void validate() {
         // Each entity in the batch is checked on its own, and messages attach to that entity, so
         // one bad rule does not stop the others from being validated.
         ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (final ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            this.validate(extendedDataEntity);
        }
    }

    private void validate(final ExtendedDataEntity extendedDataEntity) {
        final DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        Date effStartDate = dataEntity.getDate("bsed");
        final DynamicObject accPlanDy = dataEntity.getDynamicObject("accountplan");
        // The plan check runs first and returns on failure, so the entry checks are skipped for
        // that entity. For example, a plan whose firstbsed is one day after bsed gives compareTo >
        // 0 and raises the error.
        if (null != accPlanDy && accPlanDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("核算方案“{0}”的最早生效日期应早于或等于当前数据生效日期。", "FormulaRuleSaveValidator_2", "wtc-wtp-opplugin", new Object[] { accPlanDy.get("name") }));
            return;
        }
        final DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
        if (dynamicObjectCollection.isEmpty()) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请至少关联1个公式配置。", "FormulaRuleSaveValidator_0", "wtc-wtp-opplugin", new Object[0]));
            return;
        }
        // Every entry is scanned for a missing config before any entry is scanned for a missing
        // step. So a blank config is reported ahead of a missing step, and at most one such
        // message is added per entity.
        for (final DynamicObject entry : dynamicObjectCollection) {
            if (entry.getDynamicObject("formulaconfig") == null) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("存在空白的分录，请在该分录的“编码”一列选择公式配置。", "FormulaRuleSaveValidator_5", "wtc-wtp-opplugin", new Object[0]));
                return;
            }
        }
        for (final DynamicObject entry : dynamicObjectCollection) {
            if (entry.getDynamicObject("accstep") == null) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("存在未填写“关联核算步骤”的分录。", "FormulaRuleSaveValidator_6", "wtc-wtp-opplugin", new Object[0]));
                return;
            }
        }
        // From here on nothing returns early. Every entry is checked, and each late config or step
        // adds its own message naming it by its "name" field.
        for (final DynamicObject entry : dynamicObjectCollection) {
            final DynamicObject configDy = entry.getDynamicObject("formulaconfig");
            if (null != configDy && configDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("公式配置“{0}”的最早生效日期应早于或等于当前数据生效日期。", "FormulaRuleSaveValidator_3", "wtc-wtp-opplugin", new Object[] { configDy.get("name") }));
            }
            final DynamicObject stepDy = entry.getDynamicObject("accstep");
            if (null != stepDy && stepDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("关联核算步骤“{0}”的最早生效日期应早于或等于当前数据生效日期。", "FormulaRuleSaveValidator_4", "wtc-wtp-opplugin", new Object[] { stepDy.get("name") }));
            }
            // 分录累计项目类型为累计项目，他关联的核算步骤的核算实现必须为日明细公式计算
            if (null != configDy && null != stepDy) {
                // The step's implementation id is read through the dotted path of its
                // "calimpclass" reference.
                final long calImpClassId = stepDy.getLong("calimpclass.id");
                List<Long> accmtAttItemIds = new ArrayList<>(16);
                String calItem = configDy.getString("dependentcalitem");
                if (WTCStringUtils.isNotEmpty(calItem)) {
                    // Each comma-separated code is kept only when isAccumulationCode accepts it,
                    // then mapped to an id. The set removes repeats within one field, but the same
                    // id from two fields can appear twice in the list.
                    Set<Long> calItemIds = Arrays.stream(calItem.split(",")).filter((accCode) -> FormulaCalcUtils.isAccumulationCode(accCode)).map((accCode) -> FormulaCalcUtils.getAttItemBoIdByCode(accCode)).collect(Collectors.toSet());
                    accmtAttItemIds.addAll(calItemIds);
                }
                String cusItem = configDy.getString("dependentcustitem");
                if (WTCStringUtils.isNotEmpty(cusItem)) {
                    Set<Long> cusItemIds = Arrays.stream(cusItem.split(",")).filter((accCode) -> FormulaCalcUtils.isAccumulationCode(accCode)).map((accCode) -> FormulaCalcUtils.getAttItemBoIdByCode(accCode)).collect(Collectors.toSet());
                    accmtAttItemIds.addAll(cusItemIds);
                }
                String funcItem = configDy.getString("dependentcalitemforfunc");
                if (WTCStringUtils.isNotEmpty(funcItem)) {
                    Set<Long> funcItemIds = Arrays.stream(funcItem.split(",")).filter((accCode) -> FormulaCalcUtils.isAccumulationCode(accCode)).map((accCode) -> FormulaCalcUtils.getAttItemBoIdByCode(accCode)).collect(Collectors.toSet());
                    accmtAttItemIds.addAll(funcItemIds);
                }
                // Only whether any accumulation id was found matters; the ids themselves are never
                // compared. This mismatch is reported as a fatal error, while the date and
                // blank-entry checks use ordinary error messages.
                if (WTCCollections.isNotEmpty(accmtAttItemIds) && calImpClassId != PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL) {
                    this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("“{0}”公式配置使用了累计项目，只能在日明细步骤中执行，请修改。", "FormulaRuleSaveValidator_7", "wtc-wtp-opplugin", new Object[] { configDy.get("name") }));
                }
            }
        }
    }
}
