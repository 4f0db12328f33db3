/*
 * Supplies the delete check for transfer configurations: it has the framework load releasestatus
 * and registers AttRecordDeleteValidator, which reads that field to reject released records.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attrecoredtrans.validator.AttRecordDeleteValidator;

/**
 * Description 转存配置操作插件-删除校验
 */
public final class AttRecordTransConfDeleteCheckOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Added so the delete validator can read the release status of each entity it checks.
        args.getFieldKeys().add("releasestatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttRecordDeleteValidator());
    }
}
