/*
 * Operation plugin for the sw shift rule bill: before the operation it asks the framework to load
 * every field of the bill entity plus the entry row sequence. It then registers
 * SwShiftRuleValidator and a history-model validator that watches the swshiftbaseset field.
 */
package kd.wtc.wtp.opplugin.web.swshift.rule;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.opplugin.web.his.validator.WTCHisModelBsedValidator;
import kd.wtc.wtp.opplugin.web.swshift.validate.SwShiftRuleValidator;

public final class SwShiftRuleOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(SwShiftRuleOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Every field key of the bill entity is requested, so the validators can read any header
        // property without naming it here.
        args.getFieldKeys().addAll(this.billEntityType.getAllFields().keySet());
        args.getFieldKeys().add("entryentity.seq");
    }

    /**
     * 添加标准校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.getValidators().add(new SwShiftRuleValidator());
        WTCHisModelBsedValidator hisModelBsedValidator = new WTCHisModelBsedValidator();
        hisModelBsedValidator.addHisModelFields(new String[]{"swshiftbaseset"});
        args.getValidators().add(hisModelBsedValidator);
    }
}
