/*
 * Loads the overtime plan's rule fields for the operation and registers OtPlanValidator.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtPlanValidator;

public final class OtPlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // These keys are appended to the list that super has already filled.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("overworkrule");
        fieldKeys.add("setruleway");
        fieldKeys.add("firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtPlanValidator());
    }
}
