/*
 * Save operation for change push rules. It adds the push setting entry and that entry's recipient
 * and recipient plugin fields to the loaded properties. It then registers ExPushRuleValidator,
 * which receives entities with those fields loaded.
 */
package kd.wtc.wtp.opplugin.web.ex;

import java.util.Set;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.ex.validate.ExPushRuleValidator;

/**
 * wtc-wtp
 * 异动推送规则-保存操作
 *
 */
public final class ExPushRuleSaveOp extends HRDataBaseOp {

    private static final Set<String> NEED_LOAD_PROPERTYS = ImmutableSetUtil.of("pussetentity",
            "pussetentity.recipient", "pussetentity.recipientplugin");

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new ExPushRuleValidator());
    }

}
