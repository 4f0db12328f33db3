/*
 * Save operation for formula plans. It adds the entry rows, with their formula config and
 * accounting step, plus bsed and accountplan to the inherited field list. It then registers
 * FormulaRuleSaveValidator so those values are loaded when each rule is checked.
 */
package kd.wtc.wtp.opplugin.web.formula;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaRuleSaveValidator;

/**
 * wtc-wtp
 * 公式方案-保存操作
 *
 */
public final class FormulaRuleSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();

        fieldKeys.add("entryentity");
        fieldKeys.add("entryentity.formulaconfig");
        fieldKeys.add("entryentity.accstep");
        fieldKeys.add("bsed");
        fieldKeys.add("accountplan");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new FormulaRuleSaveValidator());
    }
}
