/*
 * Adds ScheduleConfigValidator after the base class's validators, so schedule configuration saves
 * get its page-template checks.
 */
package kd.wtc.wtp.opplugin.web.schedule;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.schedule.validator.ScheduleConfigValidator;

public final class ScheduleConfigOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.getValidators().add(new ScheduleConfigValidator());
    }
}
