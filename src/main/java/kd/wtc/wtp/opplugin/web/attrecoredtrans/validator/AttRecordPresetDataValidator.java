/*
 * Rejects the current operation for entities flagged as system preset. It adds the same message,
 * naming the operation, to each flagged entity.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * Description: 预置数据修改校验器
 */
public class AttRecordPresetDataValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        String opName = this.getOperationName();
        // Built once, before the loop, with the current operation name filled into {0}, so one
        // validator can report for whatever operation it is attached to.
        String tip = ResManager.loadKDString("预置数据不允许{0}。", "AttRecordPresetDataValidator_0", "wtc-wtp-opplugin", opName);

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();

            if (isSysPreset(entity)) {
                this.addErrorMessage(dataEntity, tip);
            }
        }
    }

    /**
     * Accepts either stored form, the string "1" or a boolean true. For example, "0" or false both
     * give false.
     */
    private boolean isSysPreset(DynamicObject entity) {
        // ---> val: "0": 否 "1": 是
        return "1".equals(entity.getString("issyspreset")) || entity.getBoolean("issyspreset");
    }
}
