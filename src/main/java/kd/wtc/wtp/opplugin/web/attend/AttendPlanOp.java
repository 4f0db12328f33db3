/*
 * Submit operation for shift rule and attendance rule settings. It loads the three rule-setting
 * fields and hands each record to AttendPlanValidator.
 */
package kd.wtc.wtp.opplugin.web.attend;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attend.validate.AttendPlanValidator;

/**
 * @Description 班次规则与考勤规则设置的提交
 */
public final class AttendPlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        // These keys are added to the loaded fields so that the data entities passed to validation
        // carry these values.
        fieldKeys.add("attdencerule");
        fieldKeys.add("setruleway");
        fieldKeys.add("firstbsed");
    }

    /**
     * 增加校验
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs evt) {
        evt.addValidator(new AttendPlanValidator());
    }
}
