/*
 * Makes the operation load both entry collections and each row's config reference, then registers
 * IncrDecrRuleValidator.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.incrdecrrules.validate.IncrDecrRuleValidator;

public final class IncrDecrRuleOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The dotted keys are needed because IncrDecrRuleValidator walks both collections and
        // reads each row's config.
        e.getFieldKeys().add("daydetailentry");
        e.getFieldKeys().add("daydetailentry.dayincdecconfig");
        e.getFieldKeys().add("periodentry");
        e.getFieldKeys().add("periodentry.periodincdecconfig");
    }


    @Override
    public void onAddValidators(final AddValidatorsEventArgs evt) {
        evt.addValidator(new IncrDecrRuleValidator());
    }
}
