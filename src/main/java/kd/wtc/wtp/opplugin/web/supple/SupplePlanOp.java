/*
 * Requires a rule on plan records unless the rule type is "2", and keeps ruletype in step with
 * setruleway before saving. The validator checks the rule against the rule type that the save
 * will store: setruleway when it is set, else ruletype. The pre-transaction step copies a
 * non-empty setruleway into ruletype, and it clears rule when that way is "2". Both steps treat
 * "2" as the case where no rule is required.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

public final class SupplePlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("setruleway");
        fieldKeys.add("rule");
        fieldKeys.add("ruletype");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    String setRuleWay = HRStringUtils.isNotEmpty(dy.getString("setruleway"))
                            ? dy.getString("setruleway") : dy.getString("ruletype");
                    // The check reads the rule type that the record will be saved with. For example,
                    // setruleway "1" with no rule gives the error, while setruleway "2" passes
                    // even without a rule.
                    if (!"2".equals(setRuleWay) && dy.get("rule") == null) {
                        this.addErrorMessage(dataEntity, SuppleKDString.mustInputRule());
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String setRuleWay = dataEntity.getString("setruleway");
            // An empty or null setruleway leaves both ruletype and rule exactly as they were.
            if (HRStringUtils.isNotEmpty(setRuleWay)) {
                dataEntity.set("ruletype", setRuleWay);
                // Clearing rule only for "2" matches the validator's exemption, so a record that
                // needs no rule is never saved with a leftover one.
                if ("2".equals(setRuleWay)) {
                    dataEntity.set("rule", null);
                }
            }
        }
    }
}
