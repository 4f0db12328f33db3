/*
 * Save operation for formula settings. It loads the result item, attendance item and dependency
 * fields, then registers three validators. Before the save transaction runs, it copies each
 * setting's attitem into resultitem.
 */
package kd.wtc.wtp.opplugin.web.formula;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaSetForAccmtValidator;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaSetForParamValidator;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaSetValidator;

/**
 * wtc-wtp
 * 公式设置-保存操作
 *
 */
public final class FormulaSetOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        // resultitem and attitem must be loaded so that beforeExecuteOperationTransaction can read
        // one and write the other.
        fieldKeys.add("resultitem");
        fieldKeys.add("attitem");
        fieldKeys.add("dependentfunc");
        fieldKeys.add("dependentcalitem");
        fieldKeys.add("dependentcalitemforfunc");
        fieldKeys.add("exportitem");
        fieldKeys.add("dependentcustitem");
        fieldKeys.add("uniquecodeexp");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new FormulaSetValidator());
        args.addValidator(new FormulaSetForParamValidator());
        args.addValidator(new FormulaSetForAccmtValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        // A null or empty entity array ends the hook early, before the loop.
        if(dataEntities == null || dataEntities.length <= 0)
            return;

        for(DynamicObject dataEntity : dataEntities) {
            DynamicObject attItemDy = dataEntity.getDynamicObject("attitem");
            // Entities with no attitem keep their current resultitem. For example, a setting whose
            // attitem is item A is saved with resultitem A, while a blank attitem leaves
            // resultitem unchanged.
            if(attItemDy != null) {
                dataEntity.set("resultitem", attItemDy);
            }
        }
    }
}
