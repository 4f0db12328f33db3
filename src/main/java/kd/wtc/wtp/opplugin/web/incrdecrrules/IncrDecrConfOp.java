/*
 * Adds trigger, entry, current-item and serial-limit fields to the data loaded for the operation,
 * then registers IncrDecrConfValidator to check the records.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.incrdecrrules.validate.IncrDecrConfValidator;

public final class IncrDecrConfOp extends HRDataBaseOp {
    @SuppressWarnings({"unchecked"})
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The keys are appended after the base class has filled the list, so these fields load in
        // addition to whatever the parent requests.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("triggertypeshow");
        fieldKeys.add("entryentity");
        fieldKeys.add("curattitem");
        fieldKeys.add("triggeritem");
        fieldKeys.add("seriallimit");
    }

    /**
     * 增加数据校验器.
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs arg) {
        arg.addValidator(new IncrDecrConfValidator());
    }
}
