/*
 * Loads incdecrulef7, setruleway and firstbsed in addition to the base fields for the operation,
 * and attaches IncrDecrPlanValidator to check the loaded plan records.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.incrdecrrules.validate.IncrDecrPlanValidator;

public final class IncrDecrPlanOp extends HRDataBaseOp {
    @SuppressWarnings({"unchecked"})
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("incdecrulef7");
        fieldKeys.add("setruleway");
        fieldKeys.add("firstbsed");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs evt) {
        // The validator reads the fields added in onPreparePropertys, so both hooks must stay in
        // step.
        evt.addValidator(new IncrDecrPlanValidator());
    }
}
