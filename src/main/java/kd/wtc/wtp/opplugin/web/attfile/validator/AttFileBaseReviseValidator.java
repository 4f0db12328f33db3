/*
 * Validates revising an attendance file by checking whether the file version chosen in the
 * "selectattfileversionid" option variable is discarded, and fails the first entity with the
 * returned message.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Map;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;

/**
 * 考勤档案修订校验器
 */
public class AttFileBaseReviseValidator  extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        Map<String, String> map = this.getOption().getVariables();
        //校验选择的档案是否废弃
        long attFileId=Long.parseLong(map.get("selectattfileversionid"));
        String msg = AttFileFormUtils.checkAttFileIsDiscard(attFileId);
        if (WTCStringUtils.isNotEmpty(msg)) {
            addFatalErrorMessage(dataEntities[0], msg);
        }
    }
}
