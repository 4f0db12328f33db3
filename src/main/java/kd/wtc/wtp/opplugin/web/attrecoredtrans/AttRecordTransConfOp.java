/*
 * Registers AttRecordTransValidator for this operation and has the framework load the fields it
 * checks: the number and both entry collections. It also loads the release statuses and the other
 * configuration fields, the same list the release operation loads.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attrecoredtrans.validator.AttRecordTransValidator;

/**
 * Description AttRecordTransConfOp (转存配置)单据操作插件
 */
public final class AttRecordTransConfOp extends HRDataBaseOp {

    /**
     * These keys control which fields are loaded for the validator. A key that is removed here may
     * be absent when the validator reads it.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("mainentry");
        args.getFieldKeys().add("itementry");
        args.getFieldKeys().add("mainreleasestatus");
        args.getFieldKeys().add("itemreleasestatus");
        args.getFieldKeys().add("releasestatus");
        args.getFieldKeys().add("number");
        args.getFieldKeys().add("name");
        args.getFieldKeys().add("transtype");
        args.getFieldKeys().add("mainproperty");
        args.getFieldKeys().add("property");
        args.getFieldKeys().add("attitem");
        args.getFieldKeys().add("suffix");
    }

    /**
     * This validator checks the number format and the entry counts. Entities it flags do not reach
     * the operation body.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttRecordTransValidator());
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
    }

}
