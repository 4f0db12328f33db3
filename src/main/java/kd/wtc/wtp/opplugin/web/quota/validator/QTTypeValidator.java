/*
 * Rejects quota types that set a special type unless their generation mode is "A". Records with a
 * blank specialtype are skipped, and each other record whose gentype differs from "A" gets one
 * error. The validator only adds messages and changes no data.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * &#064;description  定额类别操作插件校验
 */
public class QTTypeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dy = dataEntity.getDataEntity();
            String specialQuotaType = dy.getString("specialtype");
            if(HRStringUtils.isBlank(specialQuotaType)){
                continue;
            }

            String genType = dy.getString("gentype");
            // "A"：固定生成
            if(!"A".equals(genType)){
                String msg = ResManager.loadKDString("特殊定额类型的生成方式必须为固定生成。", "QTTypeValidator_0", "wtc-wtp-opplugin");
                this.addErrorMessage(dataEntity, msg);
            }

        }
    }
}
