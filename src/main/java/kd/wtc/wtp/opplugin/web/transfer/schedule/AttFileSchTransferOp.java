/*
 * Transfer operation of the attendance-file schedule pages: it registers AttFileSchTransferValidator
 * for the schedule type whose page is the operated entity, which checks and syncs the rows.
 */
package kd.wtc.wtp.opplugin.web.transfer.schedule;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtp.opplugin.web.transfer.schedule.validator.AttFileSchTransferValidator;

/**
 * 考勤档案排班迁移数据-操作插件
 */
public final class AttFileSchTransferOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttFileSchTransferValidator(AttFileScheduleConfig.getAttFileScheduleEnumByPageId(billEntityType.getName())));
    }
}
