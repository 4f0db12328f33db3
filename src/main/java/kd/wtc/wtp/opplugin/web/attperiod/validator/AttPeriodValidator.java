/*
 * Checks each attendance period before save and reports errors per record rather than stopping the
 * batch. Each record's entry rows are checked one by one for required fields, duplicate names and
 * codes, and code format. The rows are then checked as a set for date order, overlaps, deadline
 * ordering, year and month, and date attribution rules. Most set checks are delegated to
 * AttPeriodService and raised as fatal errors. Finally, entry business-unit names are handled for
 * every record that reached the end.
 */
package kd.wtc.wtp.opplugin.web.attperiod.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attperiod.AttPeriodService;

/**
 * @Description : 考勤周期校验器
 */
public class AttPeriodValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        Arrays.stream(this.dataEntities).forEach(data -> {
            DynamicObject dynamicObject = data.getDataEntity();
            String attPeriodCode = dynamicObject.getString("number");
            /*  页面数据校验 */
            //考勤期间
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("attperiodentry");
            // An empty entry list is reported, but checking continues; the row loop then does
            // nothing and the set checks run on the empty collection.
            if (dynamicObjectCollection.isEmpty()) {
                addErrorMessage(data, ResManager.loadKDString("请按要求填写“考勤期间”。", "AttPeriodValidator_0", "wtc-wtp-opplugin"));
            }

            //考勤期间名称、编码对应的行号
            Map<String, Long> nameMap = new HashMap<>(dynamicObjectCollection.size());
            Map<String, Long> codeMap = new HashMap<>(dynamicObjectCollection.size());

            for (DynamicObject dynamic : dynamicObjectCollection) {
                Date beginDate = dynamic.getDate("begindate");
                Date endDate = dynamic.getDate("enddate");
                Object mhsa = dynamic.get("mhsa");
                String ascriptionMonth = dynamic.getString("ascriptionmonth");
                String yearview = dynamic.getString("ascriptionyear");
                // The return leaves only this record's lambda. After the first row with a missing
                // field, that record's remaining rows, its set checks and its name handling are
                // all skipped, and the next record is checked.
                if (beginDate == null || endDate == null || mhsa == null || ascriptionMonth == null || yearview == null) {
                    addErrorMessage(data, ResManager.loadKDString("请按要求填写“开始日期”、“结束日期”、“日期归属规则”、“所属年份”、“所属月份”。", "AttPeriodValidator_1", "wtc-wtp-opplugin"));
                    return;
                } else {
                    //考勤期间（名称，编码）校验
                    String periodName = dynamic.getString("periodname");
                    String periodCode = dynamic.getString("periodcode");
                    //行号
                    Long seq = dynamic.getLong("seq");
                    boolean nameTag = AttPeriodService.validateDuplicateNameOrCode(dynamic, "periodname", nameMap);
                    boolean codeTag = AttPeriodService.validateDuplicateNameOrCode(dynamic, "periodcode", codeMap);
                    boolean codeFormat = AttPeriodService.validateCodeOrName(periodCode);
                    if (nameTag) {
                        // When a repeat is found, the message cites the row the map held and the
                        // current row, and the map then moves on to the current row. For example,
                        // if it holds 2 for a name repeated on row 5, the message cites rows 2 and
                        // 5, and a further repeat on row 7 would cite 5 and 7.
                        Long perSeq = nameMap.get(periodName);
                        nameMap.put(periodName,seq);
                        String content = String.format(ResManager.loadKDString("%1$s：考勤期间第%2$s,%3$s行期间名称重复\"%4$s\"。",
                                "AttPeriodValidator_7","wtc-wtp-opplugin"),attPeriodCode, perSeq, seq, periodName);
                        addErrorMessage(data, content);
                    }
                    if (codeTag) {
                        // Codes follow the same rule as names, using their own map, so a row can
                        // report both a name and a code repeat.
                        Long perSeq = codeMap.get(periodCode);
                        codeMap.put(periodCode,seq);
                        String content = String.format(ResManager.loadKDString( "%1$s：考勤期间第%2$s,%3$s行期间编码重复\"%4$s\"。",
                                "AttPeriodValidator_8","wtc-wtp-opplugin"), attPeriodCode, perSeq, seq, periodCode);
                        addErrorMessage(data, content);
                    }
                    // The row label is built for every row but appears only in the code format
                    // message.
                    String seqStr = ResManager.loadKDString("第%s行", "AttPeriodValidator_4", "wtc-wtp-opplugin", new Object[]{seq});
                    if (!codeFormat) {
                        addErrorMessage(data, ResManager.loadKDString("%s“期间编码”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。",
                                "AttPeriodValidator_9","wtc-wtp-opplugin", seqStr ));
                    }



                }

            }
            // 期间结束日期不早于开始日期
            boolean beginError = AttPeriodService.validateDate(dynamicObjectCollection);
            // From here on, failures are added as fatal errors, unlike the row checks above, which
            // add plain errors.
            if (!beginError) {
                addFatalErrorMessage(data,ResManager.loadKDString("请重新填写,期间结束日期应晚于或等于开始日期。", "AttPeriodValidator_6", "wtc-wtp-opplugin"));
            }
            // 期间日期冲突校验
            String errorStatus;
            // The overlap and deadline checks need at least two rows, so a single-row period skips
            // them even when isdeadline is on.
            if (dynamicObjectCollection.size() > 1) {
                 errorStatus = AttPeriodService.calculateDateConflict(dynamicObjectCollection);
                if (null != errorStatus) {
                    addFatalErrorMessage(data, errorStatus);
                }

                //考勤周期启用了截止时间
                boolean isDeadLine = dynamicObject.getBoolean("isdeadline");
                if (isDeadLine) {
                    // The result must hold at least three lists of period labels. The first holds
                    // periods whose deadline is not after their own end, and the second holds
                    // those whose deadline is not before the next period's deadline. Each
                    // non-empty list of these two becomes one fatal message with all its labels
                    // joined by commas.
                    List<List<String>> deadLineCheckResult = AttPeriodService.validateAllEntryDeadLine(dynamicObjectCollection);
                    //截止时间
                    if (!deadLineCheckResult.get(0).isEmpty()) {
                        String deadLineError = String.join(",", deadLineCheckResult.get(0));
                        addFatalErrorMessage(data, String.format(ResManager.loadKDString("%s的截止时间需晚于当前期间的结束时间，请调整。",
                                "AttPeriodDeadLineChangeTips_1", "wtc-wtp-formplugin"), deadLineError));
                    }
                    //本期截止时间早于下期截止时间
                    if (!deadLineCheckResult.get(1).isEmpty()) {
                        String deadLineError = String.join(",", deadLineCheckResult.get(1));
                        addFatalErrorMessage(data, String.format(ResManager.loadKDString("%s的截止时间需早于下个期间的截止时间，请调整。",
                                "AttPeriodDeadLineChangeTips_2", "wtc-wtp-formplugin"), deadLineError));
                    }
                    //本期截止时间早于下期结束时间
                    if (!deadLineCheckResult.get(2).isEmpty()) {
                        boolean isNewVersion = false;

                        if(isNewVersion){
                            String deadLineError = String.join(",", deadLineCheckResult.get(2));
                            addFatalErrorMessage(data, String.format(ResManager.loadKDString("%s的截止时间需早于下个期间的结束时间，请调整。",
                                    "AttPeriodDeadLineChangeTips_3", "wtc-wtp-formplugin"), deadLineError));
                        }

                    }
                    // 期间截止时间保持单调递增
                    if (!AttPeriodService.validateIncreaseDate(dynamicObjectCollection)) {
                        addFatalErrorMessage(data, ResManager.loadKDString("截止日期需要保持单调递增，请修改。",
                                "AttPeriodDeadLineChangeTips_4", "wtc-wtp-formplugin"));
                    }
                }
            }
            //所属年份，所属月份校验
            String checkYearMouthExist =AttPeriodService.checkYearMouthExist(dynamicObjectCollection);
            if( StringUtils.isNotEmpty(checkYearMouthExist)){
                addFatalErrorMessage(data, checkYearMouthExist);
            }

            // 归属规则和表内哪一天的逻辑校验
            errorStatus = AttPeriodService.checkDateAttributionRules(dynamicObjectCollection);
            if(StringUtils.isNotEmpty(errorStatus)){
                addFatalErrorMessage(data, errorStatus);
            }

            //处理所属业务单元名称
            AttPeriodService.handleBoName(dynamicObjectCollection);
        });

    }
}
