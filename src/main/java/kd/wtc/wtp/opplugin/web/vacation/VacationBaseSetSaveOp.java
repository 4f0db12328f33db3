/*
 * Save operation for vacation base settings. It loads the fields that the shared utility prepares
 * for this entity type and registers VacationBaseSetValidate. Just before the save transaction, it
 * clears dependent data whose enabling switch is off, so saved records keep no person info,
 * overlap vacation types or prerequisite vacation types while those switches are off.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationBaseSetValidate;

/**
 * @description 休假基础设置-保存操作
 */
public final class VacationBaseSetSaveOp  extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);

        WtbsBusinessUtils.onPreparePropertys(args,billEntityType);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args){
        args.addValidator(new VacationBaseSetValidate());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dys = args.getDataEntities();
        // A null array ends the hook early; an empty one just skips the loop.
        if (dys == null){
            return;
        }
        for (DynamicObject dy : dys) {
            // 是否验证个人信息
            boolean checkPersonInfo = dy.getBoolean("ischeckpersoninfo");
            if(!checkPersonInfo){
                // 不验证则清空个人信息字段
                dy.set("personinfo", null);
            }

            // 是否允许重叠时间内也可以休假
            if(!dy.getBoolean("isallowoverlap")){
                // 重叠时间包含的假期都清空
                dy.getDynamicObjectCollection("vatypeentry").clear();
            }

            // 是否启用前置假
            if(!dy.getBoolean("enablepreva")){
                // 前置假期&是否验证前置假期额度 清空
                dy.getDynamicObjectCollection("prevatypeentry").clear();
                // The quota-shortage check is reset along with the cleared entries, so re-enabling
                // prerequisite vacations later starts with that check off.
                dy.set("checkquotashort", Boolean.FALSE);
            }

        }
    }
}
