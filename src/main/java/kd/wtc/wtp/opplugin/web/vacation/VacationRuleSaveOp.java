/*
 * Save operation for vacation rules. Before data is loaded, it requests the entry entity and the
 * rule's basic, deduction, rounding and date-range condition fields. It then registers
 * VacationRuleValidate to check the loaded records.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationRuleValidate;

/**
 * @description 休假规则-保存操作
 */
public final class VacationRuleSaveOp  extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);

        // Keys are appended to the list the base class already filled, so the fields it requested
        // stay loaded.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("vabasesetid");
        fieldKeys.add("timebyshiftitem");
        // 基础属性
        fieldKeys.add("vatype");
        fieldKeys.add("vabasesetid");
        fieldKeys.add("vaitem");
        fieldKeys.add("resultitem");
        fieldKeys.add("isquota");
        // 抵扣规则
        fieldKeys.add("deductrule");
        // 舍入规则
        fieldKeys.add("roundrule");
        fieldKeys.add("roundruleitem");
        // 限定条件 适用的时间范围
        fieldKeys.add("daterangecondition");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args){
        args.addValidator(new VacationRuleValidate());
    }
}
