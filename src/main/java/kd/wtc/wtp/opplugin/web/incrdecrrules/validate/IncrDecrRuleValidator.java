/*
 * Checks each increase/decrease rule record in four ways: at least one of the day-detail and
 * period entry collections must have rows, no config may appear twice within one collection, the
 * effective date must be filled, and every referenced config must take effect no later than the
 * record. Errors are collected per record rather than stopping at the first one.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class IncrDecrRuleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            final DynamicObjectCollection dayEntries = dataEntity.getDataEntity().getDynamicObjectCollection("daydetailentry");
            final DynamicObjectCollection periodEntries = dataEntity.getDataEntity().getDynamicObjectCollection("periodentry");
            if (CollectionUtils.isEmpty(dayEntries) && CollectionUtils.isEmpty(periodEntries)) {
                String tip = ResManager.loadKDString("请注意：“日明细增减”和“期间汇总增减”不能同时为空。"
                        , "IncrDecrRuleValidator_1", "wtc-wtp-opplugin", new Object[0]);
                addErrorMessage(dataEntity, tip);
                // An empty record gets only this message, and none of the later checks run for it.
                continue;
            }
            checkEntry(dataEntity, "daydetailentry", "dayincdecconfig");
            checkEntry(dataEntity, "periodentry", "periodincdecconfig");

            Date effect = dataEntity.getDataEntity().getDate("bsed");
            // A missing date is reported once here; checkEffect then returns early for both
            // collections, so nothing is compared against null.
            if (effect == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“生效日期”。", "IncrDecrRuleValidator_2", "wtc-wtp-opplugin", new Object[0]));
            }
            checkEffect(dataEntity, "daydetailentry", "dayincdecconfig", effect);
            checkEffect(dataEntity, "periodentry", "periodincdecconfig", effect);
        }
    }

    //校验重复行增减配置
    private void checkEntry(ExtendedDataEntity dataEntity, String clt, String bill) {
        DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection(clt);
        // Duplicates are tracked per collection, so the same config in both the day and period
        // entries is not reported, and rows without a config are ignored.
        Set<Long> exist = new HashSet<>(16);
        for (DynamicObject entry : entries) {
            DynamicObject bizBill = entry.getDynamicObject(bill);
            if(bizBill == null) {
                continue;
            }
            long configPkId = bizBill.getLong("id");
            // Example: config ids 5, 7, 5 in that order add 5 and 7 to the set, then the third row
            // reports the config's name followed by the duplicate text.
            if (exist.contains(configPkId)) {
                String fix = ResManager.loadKDString("重复添加。", "IncrDecrRuleValidator_0", "wtc-wtp-opplugin", new Object[0]);
                addErrorMessage(dataEntity, bizBill.getLocaleString("name").getLocaleValue() + fix);
                continue;
            }
            exist.add(configPkId);
        }
    }

    //校验增减配置生效日期不晚于当前单据生效日期
    private void checkEffect(ExtendedDataEntity dataEntity, String clt, String bill, Date startDate) {
        // 生效日期为空时已单独提示
        if (startDate == null) {
            return;
        }
        DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection(clt);
        for (DynamicObject entry : entries) {
            DynamicObject bizBill = entry.getDynamicObject(bill);
            if(bizBill == null) {
                continue;
            }
            Date configEffStartDate = bizBill.getDate("firstbsed");
            // A config whose firstbsed is later than bsed fails; equal dates pass because only a
            // strictly positive compareTo is an error.
            if (configEffStartDate.compareTo(startDate) > 0) {
                String tip = ResManager.loadKDString("增减配置“%s”的生效日期应早于或等于当前数据生效日期。"
                        , "IncrDecrRuleValidator_3", "wtc-wtp-opplugin", new Object[0]);
                addErrorMessage(dataEntity, String.format(tip, bizBill.getLocaleString("name").getLocaleValue()));
            }
        }
    }
}
