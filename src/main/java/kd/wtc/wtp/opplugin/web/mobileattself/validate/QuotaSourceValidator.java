/*
 * Validator for quota source settings, registered by QuotaSourceSaveOp. Each source needs at least
 * one entry row; every row must choose an attendance item, and that item's unit must equal the
 * source's unit.
 */
package kd.wtc.wtp.opplugin.web.mobileattself.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 定额来源配置校验：至少配置一个考勤项目，且各考勤项目的单位需与来源的单位一致，才能合并展示
 */
public class QuotaSourceValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Each source is checked on its own, and errors are added to that source.
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObjectCollection entries = dy.getDynamicObjectCollection("entryentity");
            // An empty entry gives one error, and the unit check is skipped for that source.
            if (WTCCollections.isEmpty(entries)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少添加一行考勤项目。",
                        "QuotaSourceValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            // The source unit is read once and compared as a string with each row's item unit.
            String unit = dy.getString("unit");
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject attItem = entries.get(i).getDynamicObject("attitem");
                // A row without an item is reported, and its unit is not compared.
                if (attItem == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：请填写“考勤项目”。",
                            "QuotaSourceValidator_1", "wtc-wtp-opplugin", i + 1));
                } else if (!WTCStringUtils.equals(unit, attItem.getString("unit"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：考勤项目“{1}”的单位与定额来源的单位不一致。",
                            "QuotaSourceValidator_2", "wtc-wtp-opplugin", i + 1, attItem.getString("name")));
                }
            }
        }
    }
}
