/*
 * Save operation for vacation change settings. It registers VacationChangeSetValidate and adds the
 * entry entity, votypenumber and iscloudchangetype to the properties loaded for the operation and
 * its validator.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationChangeSetValidate;

/**
 * @description 休假异动设置-保存操作
 */
public final class VacationChangeSetSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);

        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("votypenumber");
        fieldKeys.add("iscloudchangetype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args){
        args.addValidator(new VacationChangeSetValidate());
    }
}
