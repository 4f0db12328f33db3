/*
 * Operation plugin for holiday category overdraft: it requests the raw, remaining and used
 * overdraft values, then registers QTOverdrawValidator after the base validators.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTOverdrawValidator;

/**
 * <p>假期类别透支config插件
 */
public final class QTOverdrawOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        //透支额度
        fieldKeys.add("rawodvalue");
        //剩余透支
        fieldKeys.add("canodvalue");
        //已使用透支额
        fieldKeys.add("odvalue");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The base class's validators are added before the overdraft validator.
        super.onAddValidators(args);
        args.addValidator(new QTOverdrawValidator());
    }
}
