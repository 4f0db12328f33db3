/*
 * Prepares overtime base settings for storage. It loads the advance, maximum-advance,
 * after-the-fact and date-range control fields and registers OtBaseSetValidator. Inside the
 * transaction's pre-step it then replaces empty numeric limits with zero.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtBaseSetValidator;

public final class OtBaseSetSaveAndModifyOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Each control is loaded as a flag with its unit and number, so the validator sees the
		// whole control group.
		e.getFieldKeys().add("isadvancecrl");
		e.getFieldKeys().add("advanceunit");
		e.getFieldKeys().add("advancenum");
		e.getFieldKeys().add("ismaxadvancecrl");
		e.getFieldKeys().add("maxadvanceunit");
		e.getFieldKeys().add("maxadvancenum");
		e.getFieldKeys().add("isaftercrl");
		e.getFieldKeys().add("afterunit");
		e.getFieldKeys().add("afternum");
		e.getFieldKeys().add("daterangecondition");
		e.getFieldKeys().add("applyspan");
		e.getFieldKeys().add("isapplyspan");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs eventArgs) {
		eventArgs.addValidator(new OtBaseSetValidator());
	}

	/**
	 * 在业务数据保存到数据库之前，将为空的 advancenum maxadvancenum afternum minottime 置为0
	 * @param e Before OperationArgs
	 */
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		// This runs after validation and before the transaction writes data. For example, a
		// setting saved with advancenum empty and afternum 2 is stored with advancenum 0 and
		// afternum 2.
		for (DynamicObject dataEntity : e.getDataEntities()) {
			if (dataEntity.get("advancenum")==null){
				dataEntity.set("advancenum",0L);
			}
			if (dataEntity.get("maxadvancenum")==null){
				dataEntity.set("maxadvancenum",0L);
			}
			if (dataEntity.get("afternum")==null){
				dataEntity.set("afternum",0L);
			}
			if (dataEntity.get("minottime")==null){
				// Unlike the three fields above, minottime receives an int zero rather than a
				// long.
				dataEntity.set("minottime",0);
			}
		}
	}

}
