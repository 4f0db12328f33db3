/*
 * Saves a revision of an attendance file version. The revise validator checks the request, and the
 * transaction step reads the version id, start date and plan-sync flag from option variables and
 * hands them to AttFileFormUtils.saveReviseInfo.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Date;
import java.util.Map;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseReviseValidator;

public final class AttFileBaseReviseOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttFileBaseReviseValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        Map<String, String> map = getOption().getVariables();
        // A missing syncplan variable parses as false. A missing or non-numeric version id makes
        // parseLong throw, and bsed must match the yyyy-MM-dd HH:mm:ss pattern.
        boolean syncPlan = Boolean.parseBoolean(map.get("syncplan"));
        long attFileId = Long.parseLong(map.get("selectattfileversionid"));
        Date startDate = WTCDateUtils.str2Date(map.get("bsed"), "yyyy-MM-dd HH:mm:ss");
        AttFileFormUtils.saveReviseInfo(attFileId, startDate, syncPlan);
    }
}
