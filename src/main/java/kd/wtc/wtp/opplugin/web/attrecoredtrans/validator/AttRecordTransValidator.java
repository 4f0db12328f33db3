/*
 * Validates a transfer configuration's number and entries and adds an error for each rule that is
 * broken. The number checks run independently, so one number can collect several errors. The entry
 * rules reject a configuration whose two entries are both empty, or whose item entry has more rows
 * than the configured limit.
 */
package kd.wtc.wtp.opplugin.web.attrecoredtrans.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.attrecordtrans.AttRecordTransGenMetadataHelper;

/**
 * Description 转存配置保存校验
 */
public class AttRecordTransValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The limit is read once per validate call from the parameter
        // kd.wtc.wtp.attRecTransMax.size, with 200 as the default when it is not set.
        int maxItemSize = WTCAppContextHelper.getWTCParamWithSystemCompat().getIntValue("kd.wtc.wtp.attRecTransMax.size", 200);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            String number = obj.getString("number");
            // 编码必须以指定前缀开头
            String expectedPrefix = AttRecordTransGenMetadataHelper.getNumberPrefix();
            // A null number fails only this rule, because the two checks below skip null.
            if (Objects.isNull(number) || !number.startsWith(expectedPrefix)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("编码必须以{0}开头。", "AttRecordTransValidator_0",  "wtc-wtte-opplugin", "kingdee_wtte_"));
            }
            // Fails from 22 characters up; for example, a number of exactly 21 characters passes.
            if (Objects.nonNull(number) && number.length() > 21) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("编码长度不允许超过21个字符。", "AttRecordTransValidator_3",  "wtc-wtte-opplugin"));
            }
            // Letters and underscores only; for example, "abc_1" fails because of the digit, and
            // an empty string fails because the pattern needs at least one character.
            if (Objects.nonNull(number) && !number.matches("^[a-zA-Z_]+$")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("编码只允许输入字母加下划线。", "AttRecordTransValidator_4",  "wtc-wtte-opplugin"));
            }
            DynamicObjectCollection mainEntry = obj.getDynamicObjectCollection("mainentry");
            DynamicObjectCollection itemEntry = obj.getDynamicObjectCollection("itementry");
            boolean mainEmpty = (Objects.isNull(mainEntry) || mainEntry.isEmpty());
            boolean itemEmpty = (Objects.isNull(itemEntry) || itemEntry.isEmpty());
            // A null entry is treated the same as an empty one. Having rows in either entry is
            // enough to pass.
            if (mainEmpty && itemEmpty) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("主信息和项目分录不能同时为空。", "AttRecordTransValidator_1",  "wtc-wtte-opplugin"));
            }else if (Objects.nonNull(itemEntry) && itemEntry.size() > maxItemSize) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("转存项目分录不能超过200条。", "AttRecordTransValidator_2",  "wtc-wtte-opplugin"));
            }
        }
    }
}
