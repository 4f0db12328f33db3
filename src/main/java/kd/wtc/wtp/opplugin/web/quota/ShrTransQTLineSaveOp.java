/*
 * Adds ShrTransQTLineValidator to the operation only when it is invoked for migration validation
 * or data sync, judged by the hrinvokerparam#operate option variable.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.Map;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.ShrTransQTLineValidator;

/**
 * 类说明：假期类别累计数据-转换校验值校验<br>
 */
public final class ShrTransQTLineSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        // 迁移调度，增加自定义转换校验值校验
        Map<String, String> variables = getOption().getVariables();
        // The default of null makes a missing parameter compare unequal, so both flags are false
        // when the option is absent.
        boolean isTransSyncValidator = "migrationValidate".equals(variables.getOrDefault("hrinvokerparam#operate", null));
        boolean isTransSyncData = "syncData".equals(variables.getOrDefault("hrinvokerparam#operate", null));
        // The validator is added only here and only for these two operate values; other saves get
        // no validator from this override.
        if (isTransSyncData || isTransSyncValidator) {
            addValidatorsEventArgs.addValidator(new ShrTransQTLineValidator());
        }
    }
}
