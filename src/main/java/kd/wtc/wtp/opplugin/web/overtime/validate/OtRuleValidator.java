/*
 * Validates overtime rule records before the operation goes on. For each record it checks that the
 * calculation entry (overworkcalentry) and its detail rows are present and consistent. It checks
 * that the rule's effective date bsed is set and is not earlier than the firstbsed of any
 * referenced setting. It also checks that two text fields on each entry row stay within 4000
 * characters. Every check reads the same data entity and reports through addErrorMessage on that
 * entity, so one record can collect several messages. The checks run independently in validate, so
 * an early return inside one check never stops the others.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtTimeSource;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;

/**
 * 加班规则表单校验器
 */
public class OtRuleValidator extends HRDataBaseValidator {

    /**
     * Upper bound on the character length of daterangecondition and limitscope: a value of 4000
     * characters passes and one of 4001 fails, matching the [0,4000] range stated in the message.
     */
    private static final int MAX_RANGE_LENGTH = 4000;

    /**
     * Keys of the reference fields on each detail row (overworkcaldetail) whose firstbsed is
     * compared with the rule's bsed in checkSub; the same key is passed to
     * OverworkRuleUtil.getMutiLangInfo to get the name shown in the message.
     */
    private static final Set<String> SUB_PROJECT = ImmutableSetUtil.of(
        "originalprj", "originalcalprj", "overtimesub", "subprj", "resultprj");
    @Override
    public void validate() {
        // Each extended entity is one record of the batch; problems are attached to that entity as
        // messages, never thrown.
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            checkEntryNum(dataEntity);
            checkTime(dataEntity);
            checkRepeatType(dataEntity);
            //计算日期范围，字段长度校验
            verifyJsonSize(ResManager.loadKDString("计算日期范围",
                    "OtRuleValidator_9", "wtc-wtp-opplugin"),
                    "daterangecondition", dataEntity);
            //限定条件，字段长度校验
            verifyJsonSize(ResManager.loadKDString("限定条件", "OtRuleValidator_10",
                    "wtc-wtp-opplugin"), "limitscope", dataEntity);
        }
    }

    /**
     * 字段长度校验
     */
    private void verifyJsonSize(String tip, String key, ExtendedDataEntity dataEntity) {
        DynamicObject mainOp = dataEntity.getDataEntity();
        DynamicObjectCollection entryColl = mainOp.getDynamicObjectCollection("overworkcalentry");
        for (int index = 0; index < entryColl.size(); index++) {
            DynamicObject entryDy = entryColl.get(index);
            String val = entryDy.getString(key);
            // A null field is skipped; only strings longer than MAX_RANGE_LENGTH are reported, and
            // every oversized row adds its own message.
            if (val != null && val.length() > MAX_RANGE_LENGTH) {
                String error = ResManager.loadKDString("“加班时长计算规则”第{0}行，字段“{1}”输入长度超出限定范围，限定范围为[0,4000]。",
                        "OtRuleValidator_8", "wtc-wtp-opplugin");
                // The row number is 1-based, so an oversized value at index 0 is reported as row
                // 1, with tip naming the field.
                addErrorMessage(dataEntity, MessageFormat.format(error, index + 1, tip));
            }
        }
    }

    /**
     * 收集各行加班类型
     */
    private void checkRepeatType(ExtendedDataEntity dataEntity) {
        DynamicObject mainOp = dataEntity.getDataEntity();
        DynamicObjectCollection entryColl = mainOp.getDynamicObjectCollection("overworkcalentry");
        // Gathers the id of every non-null ottype reference in the entry rows into a set sized to
        // the row count; rows without an overtime type are skipped.
        Set<Long> otType = Sets.newHashSetWithExpectedSize(entryColl.size());
        for (DynamicObject entryDy : entryColl) {
            DynamicObject otTypeDy = entryDy.getDynamicObject("ottype");
            if (otTypeDy != null) {
                long otTypeId = otTypeDy.getLong("id");
                otType.add(otTypeId);
            }
        }
    }

    /**
     * 最少一行加班类型校验
     */
    private void checkEntryNum(ExtendedDataEntity dataEntity) {
        DynamicObject mainOp = dataEntity.getDataEntity();
        DynamicObjectCollection entryColl = mainOp.getDynamicObjectCollection("overworkcalentry");
        // An empty or missing entry collection adds one message and ends this check, since every
        // step below works on entry rows.
        if (CollectionUtils.isEmpty(entryColl)) {
           addErrorMessage(dataEntity, ResManager.loadKDString("请添加至少一行数据到计算规则中。",
                    "OtRuleValidator_0", "wtc-wtp-opplugin"));
           return;
        }
        for (DynamicObject entryDy : entryColl) {
            boolean empChoice = entryDy.getBoolean("isempchoice");
            // A missing datasource gives a null pkValue, which never equals the preset source, so
            // the employee-choice conflict below is not raised for that row.
            Long pkValue = Optional.ofNullable(
                entryDy.getDynamicObject("datasource"))
                .map(dy -> (Long) dy.getPkValue())
                .orElseGet(() -> null);
            // Every failure in this method returns at once, so it adds at most one message per
            // record even when later rows would also fail.
            if (empChoice && PreDataOtTimeSource.PD_1030_S.equals(pkValue)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当加班时数来源为“打卡”时不能开启员工可自选补偿方式。",
                        "OtRuleValidator_7", "wtc-wtp-opplugin"));
                return;
            }

            DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("overworkcaldetail");
            if (CollectionUtils.isEmpty(subEntryColl)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("加班项目设置需要添加一行数据。",
                        "OtRuleValidator_1", "wtc-wtp-opplugin"));
                return;
            }
            // The duplicate set is created per entry row, so the same compensation mode may appear
            // in different entry rows; only repeats within one row's details fail. For example,
            // modes 10, 20, 10 in one row fail on the third detail.
            Set<Long> compenIdSets = Sets.newHashSetWithExpectedSize(subEntryColl.size());
            // Compensation modes are checked only when isempchoice is true; otherwise details may
            // leave otcompenmode empty or repeat it.
            if (empChoice) {
                for (DynamicObject subEntry : subEntryColl) {
                    DynamicObject compenModeDy = subEntry.getDynamicObject("otcompenmode");
                    if (compenModeDy == null) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("当为员工自选时,加班补偿方式不能为空。",
                            "OtRuleValidator_2", "wtc-wtp-opplugin"));
                        return;
                    }
                    long compenId = compenModeDy.getLong("id");
                    if (compenIdSets.contains(compenId)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("当为员工自选时,加班补偿方式不可重复。",
                            "OtRuleValidator_3", "wtc-wtp-opplugin"));
                        return;
                    }
                    compenIdSets.add(compenId);
                }
            }
        }
    }

    /**
     * 生效时间校验
     */
    private void checkTime(ExtendedDataEntity dataEntity) {
        DynamicObject mainOp = dataEntity.getDataEntity();
        Date bsed = mainOp.getDate("bsed");
        // A missing bsed is reported, but the check goes on; checkDyTime then treats every
        // comparison as passing, so no date-order messages follow it.
        if (bsed == null) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写生效时间。", "OtRuleValidator_4", "wtc-wtp-opplugin"));
        }
        DynamicObjectCollection entryColl = mainOp.getDynamicObjectCollection("overworkcalentry");
        if (!CollectionUtils.isEmpty(entryColl)) {
            // For each entry row, otbaseset and otchangeset on the row and the SUB_PROJECT
            // references on its details are all compared with the same header bsed.
            for (DynamicObject entryDy : entryColl) {

                //基础设置生效时间校验
                checkBsedTime(dataEntity, bsed, entryDy, "otbaseset");
                //补充项目设置生效时间校验
                checkBsedTime(dataEntity, bsed, entryDy, "otchangeset");
                //时数计算生效时间
                checkSub(dataEntity, bsed, entryDy);
            }
        }
    }

    /**
     * 时数计算生效时间校验
     */
    private void checkSub(ExtendedDataEntity dataEntity, Date bsed, DynamicObject entryDy) {
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("overworkcaldetail");
        if (!CollectionUtils.isEmpty(subEntryColl)) {
            for (DynamicObject subEntryDy : subEntryColl) {
                for (String project : SUB_PROJECT) {
                    // Each failing reference on each detail row adds its own message, so the same
                    // label can appear several times for one record.
                    if (!checkDyTime(subEntryDy.getDynamicObject(project), bsed)) {
                        String tip = ResManager.loadKDString("{0}的生效日期应早于或等于加班规则生效日期，请调整。",
                                "OtRuleValidator_5", "wtc-wtp-opplugin");
                        String finalTip = MessageFormat.format(tip, OverworkRuleUtil.getMutiLangInfo(project));
                        addErrorMessage(dataEntity, finalTip);
                    }
                }
            }
        }
    }

    /**
     * 校验子项目生效日期
     */
    private boolean checkDyTime(DynamicObject checkDy, Date mainBsed) {
        // 规则生效时间为空时已单独提示，这里不再比较
        if (checkDy == null || mainBsed == null) {
            return true;
        }
        // The comparison uses the referenced object's firstbsed. Equal dates pass because after is
        // strict: a firstbsed on the same day as bsed passes, and one a day later fails.
        Date firstDate = checkDy.getDate("firstbsed");
        return !firstDate.after(mainBsed);
    }


    /**
     * 基础项目、补充项目生效时间校验
     */
    private void checkBsedTime(ExtendedDataEntity dataEntity, Date bsed, DynamicObject entryDy, String entityKey) {
        // The same key selects the reference on the entry row and, through
        // OverworkRuleUtil.getMutiLangInfo, the name shown in the message; an empty reference
        // passes.
        DynamicObject entityDy = entryDy.getDynamicObject(entityKey);
        if (!checkDyTime(entityDy, bsed)) {
            String tip = ResManager.loadKDString("{0}的生效日期应早于或等于加班规则生效日期，请调整。",
                    "OtRuleValidator_5", "wtc-wtp-opplugin");
            String mutiLangInfo = OverworkRuleUtil.getMutiLangInfo(entityKey);
            String finalTip = MessageFormat.format(tip, mutiLangInfo);
            addErrorMessage(dataEntity, finalTip);
        }
    }

}
