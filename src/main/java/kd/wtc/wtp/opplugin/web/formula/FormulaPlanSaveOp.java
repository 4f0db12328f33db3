/*
 * Save operation for calculation plans. It adds the formula rule, rule-setting mode and bsed
 * fields to the inherited field list, then registers FormulaPlanSaveValidator to check the plans
 * before they are saved.
 */
package kd.wtc.wtp.opplugin.web.formula;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaPlanSaveValidator;

/**
 * wtc-wtp
 * 计算方案-保存操作
 *
 */
public final class FormulaPlanSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);

        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("formularule");
        fieldKeys.add("setruleway");
        fieldKeys.add("bsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new FormulaPlanSaveValidator());
    }
}
