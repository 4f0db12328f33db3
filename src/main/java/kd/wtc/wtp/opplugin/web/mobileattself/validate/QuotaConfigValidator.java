/*
 * Validator for quota configuration, registered by QuotaConfigSaveOp. Every entry row must choose a
 * quota source, and each quota source may appear in only one row; a repeat is reported with its row
 * number and the source name. An empty entry is not an error.
 */
package kd.wtc.wtp.opplugin.web.mobileattself.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 额度配置校验：每行定额来源必填，同一定额来源只能配置一行
 */
public class QuotaConfigValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            Set<Long> sourceIds = new HashSet<>(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject source = entries.get(i).getDynamicObject("quotasource");
                if (source == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：请填写“定额来源”。",
                            "QuotaConfigValidator_0", "wtc-wtp-opplugin", i + 1));
                } else if (!sourceIds.add(source.getLong("id"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：定额来源“{1}”重复。",
                            "QuotaConfigValidator_1", "wtc-wtp-opplugin", i + 1, source.getString("name")));
                }
            }
        }
    }
}
