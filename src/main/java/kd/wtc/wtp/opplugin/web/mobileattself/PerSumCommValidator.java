/*
 * Validator for personal summary source settings, registered by PerSumSourceSaveOp. Each record
 * needs at least one entry row; every row must choose an attendance item, and an item already used
 * in an earlier row is reported as a duplicate with its row number and name.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 个人汇总来源通用校验：至少配置一个考勤项目，每行考勤项目必填且不能重复
 */
public class PerSumCommValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entries)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少添加一行考勤项目。",
                        "PerSumCommValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            Set<Long> attItemIds = new HashSet<>(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject attItem = entries.get(i).getDynamicObject("attitem");
                if (attItem == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：请填写“考勤项目”。",
                            "PerSumCommValidator_1", "wtc-wtp-opplugin", i + 1));
                } else if (!attItemIds.add(attItem.getLong("id"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：考勤项目“{1}”重复。",
                            "PerSumCommValidator_2", "wtc-wtp-opplugin", i + 1, attItem.getString("name")));
                }
            }
        }
    }
}
