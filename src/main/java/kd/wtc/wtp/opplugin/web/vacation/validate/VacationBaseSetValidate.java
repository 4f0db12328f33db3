/*
 * Checks vacation base settings before save and also changes them. For special holidays it
 * requires a filled lactation configuration entry and reports each row's missing baby count, daily
 * duration or unit. It then enforces the overlap setting and forbids prerequisite vacations for
 * type A. For all other records it turns the overlap flag off and empties the overlap vacation
 * types. Every record that reaches the end then has its minimum and maximum durations compared.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @description 休假基础设置
 */
public class VacationBaseSetValidate extends AbstractValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            validate(entity);
        }

    }

    /**
     * Handles one entity; the two early returns skip the remaining checks, including the duration
     * comparison, for that entity only.
     */
    public void validate(ExtendedDataEntity entity) {
        DynamicObject dataEntity = entity.getDataEntity();
        DynamicObjectCollection vaTypeEntries = dataEntity.getDynamicObjectCollection("vatypeentry");

        if(dataEntity.getBoolean("isspecialholiday")){
            // 特殊假需要验证 哺乳假配置分录
            DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("wtp_vabasesetbreast");
            if(collection==null || collection.size()==0){
                addMessage(entity,ResManager.loadKDString("请填写“哺乳假配置分录”。", "VacationBaseSetValidate_0", "wtc-wtp-opplugin", new Object[0]));
                return;
            }
            //验证 哺乳假配置分录必填项
            for(int i=0; i<collection.size(); i++){
                DynamicObject object = collection.get(i);
                List<String> emptyFields = Lists.newArrayListWithExpectedSize(3);
                // A null or zero count counts as unfilled, as does a null or zero daily duration
                // or a blank unit, so one row can collect up to three field names.
                if(object.get("babynum") == null || Objects.equals(object.get("babynum"), 0)){
                    emptyFields.add(ResManager.loadKDString("本次胞胎数", "VacationBaseSetValidate_1", "wtc-wtp-opplugin", new Object[0]));
                }
                if(object.get("offtimeperday") == null || BigDecimal.ZERO.compareTo((BigDecimal)object.get("offtimeperday")) == 0) {
                    emptyFields.add(ResManager.loadKDString("单日可休时长", "VacationBaseSetValidate_2", "wtc-wtp-opplugin", new Object[0]));
                }
                if(StringUtils.isBlank(object.getString("offtimeunit"))){
                    emptyFields.add(ResManager.loadKDString("单位", "VacationBaseSetValidate_3", "wtc-wtp-opplugin", new Object[0]));
                }
                // Example: row index 1 missing count and unit yields one message for row 2 naming
                // both fields, each quoted and joined by the localized separator.
                if(!emptyFields.isEmpty()){
                    // 分录中行校验是从1开始的
                    addMessage(entity, ResManager.loadKDString("请填写“哺乳假配置分录”第{0}行：{1}。", "VacationBaseSetValidate_4", "wtc-wtp-opplugin", new Object[]{i+1,
                            emptyFields.stream().map(emptyField -> "“" + emptyField + "”").collect(Collectors.joining(ResManager.loadKDString("、", "VacationBaseSetValidate_5", "wtc-wtp-opplugin", new Object[0])))}));
                }
            }
            // 是否允许重叠时间内也可以休假
            if(dataEntity.getBoolean("isallowoverlap")){
                // 至少要有一个假期类型
                if(vaTypeEntries == null || vaTypeEntries.size()==0){
                    // Returning here skips the lactation prerequisite check and the duration
                    // comparison.
                    addErrorMessage(entity, ResManager.loadKDString("{0}不可同时绑定多个休假类型。", "VacationBaseSetValidate_7", "wtc-wtp-opplugin", new Object[0]));
                    return;
                }
            } else {
                // 重叠时间包含的假期都清空
                vaTypeEntries.clear();
            }
            // 哺乳假的前置假期 必须不存在
            checkLactationPreHoliday(entity, dataEntity);

        } else {
            // Non-special records are forced to disallow overlap, so the flag and the emptied
            // entry list are saved together.
            dataEntity.set("isallowoverlap", false);
            // 重叠时间包含的假期都清空
            vaTypeEntries.clear();
        }
        //最大休假时长必须大于等于最小休假时长
        BigDecimal minHolidayTime = dataEntity.getBigDecimal("minholidaytime");
        BigDecimal maxHolidayTime = dataEntity.getBigDecimal("maxholidaytime");
        // Compared only when both values are positive: min 8 with max 4 is reported, while min 8
        // with max 0 or unset is accepted.
        if(minHolidayTime != null && maxHolidayTime != null && minHolidayTime.compareTo(BigDecimal.ZERO) > 0
        && maxHolidayTime.compareTo(BigDecimal.ZERO) > 0 && minHolidayTime.compareTo(maxHolidayTime) > 0){
            addMessage(entity, ResManager.loadKDString("“最大休假时长”必须大于等于“最小休假时长”。", "VacationBaseSetValidate_6", "wtc-wtp-opplugin", new Object[0]));
        }
    }

    /**
     * Applies only when specialdaytype is "A"; entries are rejected only if the prerequisite
     * switch is also on, so leftover entries with the switch off pass here.
     */
    private void checkLactationPreHoliday(ExtendedDataEntity entity, DynamicObject dataEntity) {
        String specialDayType = dataEntity.getString("specialdaytype");
        if ("A".equals(specialDayType)){
            boolean isEnablePreType = dataEntity.getBoolean("enablepreva");
            DynamicObjectCollection preHolidayEntities = dataEntity.getDynamicObjectCollection("prevatypeentry");
            if (isEnablePreType && WTCCollections.isNotEmpty(preHolidayEntities)) {
                addErrorMessage(entity, ResManager.loadKDString("哺乳假不允许配置前置假。", "VacationBaseSetValidate_8", "wtc-wtp-opplugin", new Object[0]));
            }
        }
    }
}
