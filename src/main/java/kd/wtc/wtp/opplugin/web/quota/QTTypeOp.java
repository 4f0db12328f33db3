/*
 * Operation plugin for holiday categories: it loads specialtype and gentype and adds
 * QTTypeValidator after the validators registered by HRDataBaseOp.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTTypeValidator;

/**
 * 假期类别Op<br>
 */
public class QTTypeOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("specialtype");
        // 额度类型
        fieldKeys.add("gentype");
        // The base class's preparation runs after specialtype and gentype are added to the same
        // list.
        super.onPreparePropertys(args);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        QTTypeValidator qtTypeValidator = new QTTypeValidator();
        args.addValidator(qtTypeValidator);
    }
}
