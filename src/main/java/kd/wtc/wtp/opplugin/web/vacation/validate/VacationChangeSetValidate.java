/*
 * Checks vacation change settings: the entry needs at least one row, every row names its change
 * type number, and no change type appears twice. A cloud change type and a local one may share a
 * number, so a repeat is the same number with the same iscloudchangetype.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @description 休假异动设置
 */
public class VacationChangeSetValidate extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : getDataEntities()) {
            DynamicObjectCollection entries = entity.getDataEntity().getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entries)) {
                addErrorMessage(entity, ResManager.loadKDString("请至少添加一行异动类型。", "VacationChangeSetValidate_0", "wtc-wtp-opplugin"));
                continue;
            }
            Set<String> exist = new HashSet<>(16);
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject row = entries.get(i);
                String number = row.getString("votypenumber");
                if (StringUtils.isBlank(number)) {
                    addErrorMessage(entity, ResManager.loadKDString("第{0}行：请填写“异动类型编码”。", "VacationChangeSetValidate_1", "wtc-wtp-opplugin", i + 1));
                } else if (!exist.add(row.getBoolean("iscloudchangetype") + "#" + number)) {
                    addErrorMessage(entity, ResManager.loadKDString("第{0}行：异动类型“{1}”重复。", "VacationChangeSetValidate_2", "wtc-wtp-opplugin", i + 1, number));
                }
            }
        }
    }
}
