/*
 * Checks increase/decrease configs: the trigger type is required, the serial limit may not be
 * negative, and the entry needs at least one row. Each row names a trigger item that is neither
 * the config's own current item nor a repeat of an earlier row.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 增减配置校验器
 */
public class IncrDecrConfValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // No check on a config stops the later ones, so one save can report several errors for the
        // same config.
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject conf = dataEntity.getDataEntity();
            if (HRStringUtils.isEmpty(conf.getString("triggertypeshow"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“触发类型”。", "IncrDecrConfValidator_0", "wtc-wtp-opplugin"));
            }
            // Zero is allowed and only negative limits fail; for example -1 is rejected.
            if (conf.getInt("seriallimit") < 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“连续次数限制”不能小于0。", "IncrDecrConfValidator_1", "wtc-wtp-opplugin"));
            }
            // The entry is checked even when the header checks above have already failed.
            checkEntry(dataEntity, conf);
        }
    }

    // 触发项目必填，不能是当前项目，不能重复
    private void checkEntry(ExtendedDataEntity dataEntity, DynamicObject conf) {
        DynamicObjectCollection entries = conf.getDynamicObjectCollection("entryentity");
        // With no rows, one error is reported and the row checks are skipped.
        if (CollectionUtils.isEmpty(entries)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请至少添加一行触发项目。", "IncrDecrConfValidator_2", "wtc-wtp-opplugin"));
            return;
        }
        // The current item is read as a long, and each row's trigger item id is compared with it.
        long curItemId = conf.getLong("curattitem");
        // Holds the ids of valid rows seen so far; add returns false on a repeat.
        Set<Long> exist = new HashSet<>(16);
        // Messages use 1-based row numbers, so i + 1 is shown.
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject item = entries.get(i).getDynamicObject("triggeritem");
            // A row with no trigger item is reported, and it is not counted for duplicates.
            if (item == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：请填写“触发项目”。", "IncrDecrConfValidator_3", "wtc-wtp-opplugin", i + 1));
            } else if (item.getLong("id") == curItemId) {
                addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：触发项目不能与当前项目相同。", "IncrDecrConfValidator_4", "wtc-wtp-opplugin", i + 1));
            } else if (!exist.add(item.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("第{0}行：触发项目“{1}”重复添加。", "IncrDecrConfValidator_5", "wtc-wtp-opplugin",
                        i + 1, item.getString("name")));
            }
        }
    }
}
