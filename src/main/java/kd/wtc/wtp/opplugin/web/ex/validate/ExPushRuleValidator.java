/*
 * Save validator for change push rules, registered by ExPushRuleSaveOp. Every row of the push
 * setting entry (pussetentity) must fill in the recipient or the recipient plugin; each row with
 * neither adds an error that names its row number.
 */
package kd.wtc.wtp.opplugin.web.ex.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 异动推送规则-保存校验：推送设置的每一行须填写接收人或接收人插件
 */
public class ExPushRuleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObjectCollection pusSetEntity = dataEntity.getDataEntity().getDynamicObjectCollection("pussetentity");
            for (int i = 0; i < pusSetEntity.size(); i++) {
                DynamicObject entry = pusSetEntity.get(i);
                if (HRStringUtils.isEmpty(entry.getString("recipient"))
                    && HRStringUtils.isEmpty(entry.getString("recipientplugin"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("推送设置第%s行：请填写“接收人”或“接收人插件”。",
                        "ExPushRuleValidator_0", "wtc-wtp-opplugin", i + 1));
                }
            }
        }
    }
}
