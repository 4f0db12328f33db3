/*
 * Blocks deleting transfer configurations that are already released. It adds an error for each
 * entity whose header releasestatus is B, and lets any other value pass.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * Description 转存配置删除校验
 */
public class AttRecordDeleteValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            // Comparing against the literal means a null status does not throw and is allowed to
            // be deleted.
            if ("B".equals(entity.getString("releasestatus"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("已发布的数据不允许删除。", "AttRecordDeleteValidator_0", "wtc-wtp-opplugin"));
            }
        }

    }
}
