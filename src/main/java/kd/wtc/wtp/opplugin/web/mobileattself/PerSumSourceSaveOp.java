/*
 * Registers PerSumCommValidator so the operation's records are checked by it before the operation
 * executes.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class PerSumSourceSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new PerSumCommValidator());
	}
}
