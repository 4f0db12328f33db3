/*
 * Save operation for the shift-arrangement result condition form. It loads the condition JSON
 * field and registers ConditionValidator to check each record before the operation goes on.
 */
package kd.wtc.wtp.opplugin.web.attend;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attend.validate.ConditionValidator;

/**
 * @Description 考勤方案设置，班次安排结果判断维护
 */
public final class AttendConfigConditionOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        // Without this key the JSON field would not be loaded on the entities, and the validator
        // would read it as empty.
        fieldKeys.add("shiftconditionjson_tag");
    }

    /**
     * 增加校验
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs evt) {
        evt.addValidator(new ConditionValidator());
    }
}
