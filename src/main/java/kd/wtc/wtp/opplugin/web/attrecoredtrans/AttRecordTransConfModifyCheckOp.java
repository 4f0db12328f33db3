/*
 * Guards the modify operation of transfer configurations: it loads issyspreset and registers
 * AttRecordPresetDataValidator, which rejects any entity marked as system preset.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attrecoredtrans.validator.AttRecordPresetDataValidator;

/**
 * Description (转存配置)单据操作插件, 用于修改操作的预置数据校验
 */
public final class AttRecordTransConfModifyCheckOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // The preset validator reads this flag, so it must be loaded before validation runs.
        args.getFieldKeys().add("issyspreset");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttRecordPresetDataValidator());
    }

}
