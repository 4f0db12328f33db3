/*
 * Validates attendance-file schedule rows, one page type per configuration in
 * AttFileScheduleConfig, and reports per-row errors through the AbstractValidator error methods.
 * validate() first loads the freeze state of every referenced file. For delete it only checks rows
 * against the frozen range and then calls the custom validator service. For any other operation it
 * rejects rows of discarded files, runs the plan checks and loads file versions, stored schedules
 * per page, lock dates and periods. It then fills derived fields and, page by page, runs the date,
 * permission, freeze, duplicate, period, card, shift-overlap and mode checks in check(), passing
 * the rows that still pass to AttFileSchValidatorService.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.attfile.validator.AttFileSchValidatorService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * Description: 考勤档案方案的校验器。
 *
 */
public class AttFileScheduleValidate extends AbstractValidator {

    /**
     * Logger used only to record, before the main checks, whether the import marker variable is
     * present.
     */
    private static Log LOG = LogFactory.getLog(AttFileScheduleValidate.class);

    /**
     * 允许的考勤方式编码
     */
    private static final Set<String> modeSet = ImmutableSetUtil.of(AttModeEnum.NO_CARD.getCode(),
            AttModeEnum.ONES_CARD.getCode(), AttModeEnum.MANY_CARD.getCode());

    /**
     * Entry point the framework calls once dataEntities is filled. The operate key chooses between
     * the short delete path and the full check path, and both paths share frozeAllInfoMap, which
     * is built once from the freeze state of all referenced files.
     */
    @Override
    public void validate() {
        String operateKey = getOperateKey();
        // Collects the attfileid base-data id of every row that has a data entity, keeping
        // duplicates. The list feeds the freeze query, the stop-file check and, as a set, the file
        // and schedule queries.
        List<Long> attFileIdList = Arrays.stream(dataEntities)
                .filter(info -> info.getDataEntity() != null)
                .map(info -> WTCDynamicObjectUtils.getBaseDataId(info.getDataEntity(), "attfileid"))
                .collect(Collectors.toList());
        List<AttStateInfoBO> attStateInfoBOS
                = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileIdList);

        // Keyed by file boid. When the state query returns several entries for one boid the first
        // is kept, so the map holds at most one freeze record per file.
        Map<Long, AttStateInfoBO> frozeAllInfoMap = attStateInfoBOS.stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(),
                        (oldValue, newValue) -> oldValue));
        // Page numbers of all configured schedule types. On delete, a row whose entity type name
        // is in this set gets the message that carries the file number, and any other entity type
        // gets a message based on the row.
        Set<String> schedulePageIdSet = Arrays.stream(AttFileScheduleConfig.values())
                .map(item -> item.getPageNumber()).collect(Collectors.toSet());
        if ("delete".equals(operateKey)) {
            int length = dataEntities.length;
            // A row is blocked when its file has both freeze bounds and its start date is on or
            // before the frozen end date. For example, with a frozen end of 31 Mar a start of 31
            // Mar is blocked and a start of 1 Apr passes. The frozen start date is only shown in
            // the message and is never compared.
            for (int i = 0; i < dataEntities.length; i++) {
                ExtendedDataEntity extendedDataEntity = dataEntities[i];
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                Date date = dataEntity.getDate("startdate");
                Long attFileBoId = dataEntity.getLong("attfileid.id");
                AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(attFileBoId);
                String fileNumber = dataEntity.getString("attfileid.number");
                // The option variables may map the row's primary key to a zero-based index, which
                // is shifted to a one-based row number. A missing entry gives "1", index "4" gives
                // "5", and a value that is not a number makes parseInt throw.
                String indexStr = getOption().getVariables().get(dataEntity.getPkValue().toString());
                String row = String.valueOf(Integer.parseInt(indexStr == null ? "0" : indexStr) + 1);
                if (attStateInfoBO != null) {
                    Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
                    Date frozenEnDate = attStateInfoBO.getFronzenEnDate();
                    if (frozenEnDate != null && frozenStartDate != null && !date.after(frozenEnDate)) {
                        if (schedulePageIdSet.contains(dataEntity.getDataEntityType().getName())) {
                            addFatalErrorMessage(extendedDataEntity, AttFileKDString.getFileSchFrozenTips(fileNumber,
                                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate),
                                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEnDate)));
                        } else {
                            // With a single row the message leaves out the row number. With
                            // several rows it names the one-based row computed above.
                            if (length == 1) {
                                addFatalErrorMessage(extendedDataEntity, AttFileKDString.getFileSchFrozenTipsSeqOne(
                                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate),
                                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEnDate)));
                            } else {
                                addFatalErrorMessage(extendedDataEntity, AttFileKDString.getFileSchFrozenTipsSeq(row,
                                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate),
                                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEnDate)));
                            }
                        }
                    }
                }
            }

            // The delete path passes only the option, a fixed delete key and the freeze map to the
            // custom validators, and it sends all rows, including those already flagged above. The
            // return that follows means none of the save-time checks run on delete.
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("option", getOption());
            paramMap.put("operateKey", "delete");
            paramMap.put("attStateInfoBOMap", frozeAllInfoMap);
            validateValidator(Arrays.stream(dataEntities).collect(Collectors.toList()), paramMap);
            return;
        }

        // 废弃的方案不能操作
        checkAttFileIsDiscard(getDataEntities());
        // 排除废弃方案的方案数据进行下文校验
        List<DynamicObject> dataList = Arrays.stream(dataEntities)
                .filter(dataEntity -> !isAttFileDiscard(dataEntity.getDataEntity()))
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        // Plan checks receive every row. Rows of discarded files are skipped inside the method,
        // not filtered out here.
        validatePlanSchedule(dataEntities, operateKey);

        // 考勤档案关联集合ID
        HashSet<Long> attFileIdSet = new HashSet<>(attFileIdList);
        // 当前业务应用
        String appId = getOption().getVariableValue("currbizappid", "wtam");
        // 所有考勤档案数据
        List<DynamicObject> attFileDyList = queryAttFile(attFileIdSet, false, "id,org,boid,textname,number,bsed,bsled,startdate,enddate,firstbsed,atttag,atttag.attendstatus," +
                        "iscurrentversion,employee.id",appId);
        // 有权限的考勤档案数据
        List<DynamicObject> hasAuthAttFileDyList = queryAttFile(attFileIdSet, true, null, appId);
        LOG.info("AttFileScheduleValidate before validate importtag_of_datasource = {}", getOption().getVariables().containsKey("importtag_of_datasource"));
        // 考勤档案map
        Map<Long, DynamicObject> attFileDyMap = attFileDyList.stream().collect(Collectors.toMap(attFileDy -> attFileDy.getLong("id"), Function.identity(), (oldValue, newValue) -> oldValue));
        // Groups every returned file version by boid for setField. attFileDyMap above keys the
        // same rows by id instead, and the per-row checks look up files there with the schedule's
        // attfileid value.
        Map<Long, List<DynamicObject>> attFileGroupMap = attFileDyList.stream().collect(Collectors.groupingBy(info -> info.getLong("boid")));

        // 数据包含的方案集合ID
        Set<String> pageStrSet = Arrays.stream(dataEntities)
                .map(info -> info.getDataEntity().getDataEntityType().getName())
                .collect(Collectors.toSet());

        // 查询方案
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        // One query parameter serves every page: it selects all stored schedules of the referenced
        // files, with load set to true.
        queryParam.setqFilter(new QFilter("attfileid", "in", attFileIdSet));
        queryParam.setLoad(Boolean.TRUE);
        // 将查询结果按档案id分组
        Map<Long, DynamicObject> scheduleDyMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap =
                Maps.newHashMapWithExpectedSize(dataEntities.length);
        // Stored schedules are loaded once per page type present in the batch, and page names
        // without a matching config are skipped, so they get no entry in scheduleEnumDyGroupMap.
        // scheduleDyMap gathers the records of all pages by id, keeping the first on an id clash.
        // Each page gets its own map of records grouped by the attfileid id.
        for (String pageStr : pageStrSet) {
            AttFileScheduleConfig attFileScheduleConfig = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(pageStr);
            if (attFileScheduleConfig == null) {
                continue;
            }
            List<DynamicObject> scheduleDyList =
                    AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(attFileScheduleConfig, queryParam);
            scheduleDyMap.putAll(scheduleDyList.stream()
                    .collect(Collectors.toMap(scheduleDy -> scheduleDy.getLong("id"),
                            Function.identity(), (oldValue, newValue) -> oldValue)));
            Map<Long, List<DynamicObject>> scheduleDyGroupMap = scheduleDyList.stream()
                    .collect(Collectors.groupingBy(info -> info.getLong("attfileid.id")));
            scheduleEnumDyGroupMap.put(pageStr, scheduleDyGroupMap);
        }

        // Map<考勤档案BOID,operateLock冻结时间>
        Map<Long, Date> storageMap = attStateInfoBOS.stream().filter(s -> s.getLockTo() != null)
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo,(oldValue,newValue)-> oldValue ));

        // Stays empty unless some page in the batch starts with the period page number. Only then
        // are the referenced periods loaded, and checkPeriod later reads this map.
        Map<Long, DynamicObject> periodMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // 包含考勤期间页签时，把考勤期间的数据查出来放map里
        if (pageStrSet.stream().anyMatch(p-> p.startsWith(AttFileScheduleConfig.PERIOD.getPageNumber()))) {
            periodMap = setPeriodMap();
        }

        AttFileScheduleConfig[] values = AttFileScheduleConfig.values();
        // Splits the configured pages by isTimeHis. Time-sliced pages get start and end dates in
        // setField, and the others get a plan end date.
        Set<String> timeSeqPageIdSet = Arrays.stream(values).filter(AttFileScheduleConfig::isTimeHis)
                .map(AttFileScheduleConfig::getPageNumber).collect(Collectors.toSet());
        Set<String> noTimeSeqPageIdSet = Arrays.stream(values).filter(item -> !item.isTimeHis())
                .map(AttFileScheduleConfig::getPageNumber).collect(Collectors.toSet());
        // An import is recognised only by the presence of the importtag_of_datasource variable,
        // whatever its value.
        boolean isImport = getOption().getVariables().containsKey("importtag_of_datasource");
        // Only rows of files that are not discarded get derived fields. This runs before the
        // stop-file and first-plan checks, so those checks and the per-page checks see the values
        // set here.
        for (DynamicObject scheduleDy : dataList) {
            // 根据档案版本关联set基础数据字段的信息
            setField(attFileGroupMap, scheduleDy,timeSeqPageIdSet, noTimeSeqPageIdSet);
        }

        // 校验档案停发
        checkExistAttStopFileDate(attFileIdList, scheduleEnumDyGroupMap);

        // 校验第一条基础方案生效日期
        checkFirstBasePlanStartDate(attFileDyMap, scheduleEnumDyGroupMap);

        String isAddNew = getOption().getVariables().get("isAddNew");
        boolean importSaveFlag = false;
        if (isImport) {
            String importType = getOption().getVariables().get("importtype");
            importSaveFlag = "new".equals(importType);
        }
        // New-only mode is on when isAddNew is the string "true", or when an import has importtype
        // "new". An import with importtype "update" and no isAddNew leaves it off, so
        // checkHaveBeenSet is skipped for it.
        boolean addNewFlag = "true".equals(isAddNew) || importSaveFlag;
        Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        Map<String, Boolean> shiftIfOverlapReturnMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // The first pass over pages collects results across rows. Card pages fill cardCheckErrMap,
        // keyed by row index as a string, and other pages run checkHaveBeenSet in new-only mode.
        // Work-schedule pages also fill shiftIfOverlapReturnMap. Both maps must be complete before
        // the second pass, which reads them row by row.
        for (Map.Entry<String, Map<Long, List<DynamicObject>>> entries : scheduleEnumDyGroupMap.entrySet()) {
            if (entries.getKey().startsWith(AttFileScheduleConfig.CARD.getPageNumber())) {
                cardCheckErrMap.putAll(AttFileScheduleCheckService.getInstance()
                        .checkCard(entries.getKey(), dataList, addNewFlag));
            } else {

                // 只新增数据时不允许添加已设置的记录
                if (addNewFlag) {
                    checkHaveBeenSet(isImport, operateKey, entries.getValue(), entries.getKey());
                }
            }
            if (entries.getKey().startsWith(AttFileScheduleConfig.WS.getPageNumber())) {
                // Only rows whose entity type name starts with the work-schedule page number are
                // checked for shift overlap, and null entities are dropped. The overlap service
                // also receives every loaded file version.
                List<DynamicObject> workSchCurrentData = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                        .filter(d -> d != null && d.getDataEntityType().getName().startsWith(AttFileScheduleConfig.WS.getPageNumber()))
                        .collect(Collectors.toList());
                Map<String, Boolean> stringBooleanMap
                        = AttFileScheduleCheckService.getInstance().checkShiftOverlap(entries.getKey(), workSchCurrentData, attFileDyList);
                if (WTCCollections.isNotEmpty(stringBooleanMap)) {
                    shiftIfOverlapReturnMap.putAll(stringBooleanMap);
                }
            }
        }

        // The second pass runs the per-row checks once for each page that has an entry in the
        // stored-schedule map, each time with that page's records grouped by file.
        for (Map.Entry<String, Map<Long, List<DynamicObject>>> entries : scheduleEnumDyGroupMap.entrySet()) {
            String pageId = entries.getKey();
            // 批量校验信息构造
            check(operateKey, attFileDyMap, pageId, scheduleDyMap, entries.getValue(), storageMap, frozeAllInfoMap,
                    periodMap, cardCheckErrMap,shiftIfOverlapReturnMap, hasAuthAttFileDyList);
        }
    }

    /**
     * For time-sliced pages, a row that is the first schedule of its file must start on the file's
     * own start date, and a mismatch is a non-fatal error. Rows are skipped for discarded files,
     * files missing from attFileDyMap, files without a start date, and pages without config or
     * without time slicing.
     */
    private void checkFirstBasePlanStartDate(Map<Long, DynamicObject> attFileDyMap,
                                             Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap) {
        // 第一条时间切片方案的<生效日期>须等于考勤档案的<生效日期>
        for (ExtendedDataEntity extDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            if (isAttFileDiscard(dataEntity)) {
                continue;
            }
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid.id");
            DynamicObject attFileDy = attFileDyMap.get(attFileBoId);
            if (attFileDy == null) {
                continue;
            }
            Date startDate = attFileDy.getDate("startdate");
            if (startDate == null) {
                continue;
            }
            String pageId = dataEntity.getDataEntityType().getName();
            AttFileScheduleConfig attFileScheduleConfig = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(pageId);
            if (attFileScheduleConfig == null || !attFileScheduleConfig.isTimeHis()) {
                continue;
            }

            // A row counts as first when its file has no stored schedule on this page or when it
            // is the earliest stored one. For example, with a file starting 1 Jan, a first slice
            // starting 1 Feb gets the error and a later slice starting 1 Feb does not.
            List<DynamicObject> existsScheduleDys = scheduleEnumDyGroupMap.get(pageId).get(attFileBoId);
            if (existsScheduleDys == null || existsScheduleDys.size() == 0
                    || isFirstSchDy(dataEntity, existsScheduleDys)) {
                Date schStartDate = dataEntity.getDate(AttFileScheduleConfig
                        .getDateStrByPageNumber(true, pageId));
                // The dates are compared exactly, so two values on the same day but with different
                // times still count as different.
                if (startDate.compareTo(schStartDate) != 0) {
                    addErrorMessage(extDataEntity,
                            AttFileKDString.firstStartDateTip(WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate)));
                }
            }
        }
    }

    /**
     * Sorts the stored list in place by the page's start-date field, so later readers of the same
     * list in scheduleEnumDyGroupMap see it in that order. It then compares the first record's id
     * with the row's id.
     */
    private boolean isFirstSchDy(DynamicObject dataEntity, List<DynamicObject> existsScheduleDys) {
        if (existsScheduleDys == null || existsScheduleDys.size() == 0) {
            return true;
        } else {
            existsScheduleDys.sort(Comparator.comparing(dy ->
                    dy.getDate(AttFileScheduleConfig
                            .getDateStrByPageNumber(true, dataEntity.getDataEntityType().getName()))));
            return HRObjectUtils.equals(dataEntity.getLong("id"), existsScheduleDys.get(0).getLong("id"));
        }
    }

    /**
     * Every row of a discarded file gets one fatal error, with the loaded text passed through
     * String.format with the file number. Later checks skip these rows through isAttFileDiscard.
     */
    private void checkAttFileIsDiscard(ExtendedDataEntity[] dataEntities) {
        String tips = ResManager.loadKDString("档案已废弃，无法操作。",
                "AttFileScheduleValidate_27", "wtc-wtp-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (isAttFileDiscard(dy)) {
               addFatalErrorMessage(dataEntity, String.format(tips, dy.getString("attfileid.number")));
            }
        }
    }

    /**
     * A file counts as discarded only when usablestatus reads exactly "-1". Null or any other
     * value counts as usable.
     */
    private boolean isAttFileDiscard(DynamicObject dy) {
        // 废弃的方案不能操作
        return "-1".equals(dy.getString("attfileid.usablestatus"));
    }

    /**
     * Loads stop-file data for all referenced files once, then asks the check service for each row
     * with the row's end date. Any non-empty answer is replaced by one fixed fatal message. Rows
     * are skipped for discarded files and for files with no stored schedule on the row's page.
     */
    private void checkExistAttStopFileDate(List<Long> attFileIdList, Map<String,
            Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap) {
        Map<Long, DynamicObject> existAttStopFileMap =
                AttFileModifyCheckService.getInstance().getExistAttStopFileMap(attFileIdList);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject checkDy = dataEntity.getDataEntity();
            if (isAttFileDiscard(checkDy)) {
                continue;
            }
            String pageId = checkDy.getDataEntityType().getName();
            long attFileId = WTCDynamicObjectUtils.getBaseDataId(checkDy, "attfileid");
            List<DynamicObject> existsScheduleDys = scheduleEnumDyGroupMap.get(pageId).get(attFileId);
            if (existsScheduleDys == null || existsScheduleDys.size() == 0) {
                continue;
            }
            AttFileScheduleConfig attFileScheduleConfig = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(pageId);
            if (attFileScheduleConfig == null) {
                continue;
            }
            // The end-date field name depends on the page: false selects the end field, and the
            // calls with true elsewhere select the start field.
            String endDateStr = AttFileScheduleConfig.getDateStrByPageNumber(false, pageId);
            Date endDate = checkDy.getDate(endDateStr);
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(checkDy, "attfileid");
            String msg = AttFileModifyCheckService.getInstance().checkExistAttStopFileDate(existAttStopFileMap, endDate, fileBoId);
            if (WTCStringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("更新的数据的范围内存在多个考勤档案，请填写考勤档案的编码。",
                                "AttFileScheduleValidate_28", "wtc-wtp-opplugin"));
            }
        }
    }

    /**
     * Runs the plan check once for all rows and maps the returned messages back by primary key. A
     * row whose key has no entry, or an empty list, gets nothing, and rows of discarded files get
     * no messages here because they already failed.
     */
    private void validatePlanSchedule(ExtendedDataEntity[] dataEntities, String operateKey) {
        List<DynamicObject> dataList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        Map<Long, List<String>> errMsgMap = AttFileScheduleCheckService.getInstance().validatePlan("2", dataList);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject schedule = dataEntity.getDataEntity();
            if (isAttFileDiscard(schedule)) {
                continue;
            }
            List<String> errMsgList = errMsgMap.get((Long) schedule.getPkValue());
            if (HRCollUtil.isEmpty(errMsgList)) {
                continue;
            }
            for (String errMsg : errMsgList) {
                addFatalErrorMessage(dataEntity, errMsg);
            }
        }
    }

    /**
     * Acts only for save on a time-sliced page, and only for rows of an import without the
     * ignore_check_exist variable. checkSelfMap is created once per call and handed to the service
     * for every row, so anything the service stores in it is visible while later rows are checked.
     * Errors found here are non-fatal.
     */
    private void checkHaveBeenSet(Boolean isImport, String operateKey, Map<Long, List<DynamicObject>> scheduleDyGroupMap, String pageId) {
        boolean isBasePlan = AttFileScheduleConfig.getIsTimeHisByPageNumber(pageId);
        if ("save".equals(operateKey) && isBasePlan) {
            Map<Long, Long> checkSelfMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject scheduleDy = dataEntity.getDataEntity();
                boolean ignoreCheckExist = getOption().getVariables().containsKey("ignore_check_exist");
                if (isImport && !ignoreCheckExist) {
                    //如果是保存动作，且有已经设置过的数据，提示已经设置过基础方案或考勤方式
                    String checkHaveBeenSetErrMsg =
                            AttFileScheduleCheckService.checkHaveBeenSet(scheduleDyGroupMap, scheduleDy, pageId, checkSelfMap);
                    if (StringUtils.isNotBlank(checkHaveBeenSetErrMsg)) {
                        addErrorMessage(dataEntity, checkHaveBeenSetErrMsg);
                    }
                }
            }
        }
    }

    /**
     * Runs the per-row checks for one page. The first fatal error from the date, start-date,
     * permission, freeze, period or card checks ends that row's checks through continue.
     * Time-sliced pages also get shift and mode checks, and other pages get a freeze check and an
     * overlap check against later rows. Afterwards, rows not in the false-entity set go to the
     * custom validators with this page's maps.
     */
    private void check(String operateKey, Map<Long, DynamicObject> attFileDyMap, String pageId, Map<Long, DynamicObject> scheduleDyMap,
                       Map<Long, List<DynamicObject>> scheduleDyGroupMap, Map<Long, Date> storageMap, Map<Long, AttStateInfoBO> frozeAllInfoMap,
                       Map<Long, DynamicObject> periodMap, Map<String, String> cardCheckErrMap, Map<String, Boolean> shiftIfOverlapReturnMap,
                       List<DynamicObject> attFileHasRightDys) {
        // Version permission is checked unless all three of these hold: the variables are not
        // empty, the fromcoordination variable equals "fromcoordination", and the service marks
        // fileversionright as ignored.
        boolean isCheckFileRight = WTCCollections.isEmpty(getOption().getVariables()) ||
                !"fromcoordination".equals(getOption().getVariables().get("fromcoordination")) ||
                !AttFileScheduleCheckService.getInstance().isIgnoreValidateType("fileversionright");
        // The record parameter of the default HR root org decides whether the freeze checks run,
        // and a null parameter turns them off.
        long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(hrDefaultRootOrgId);

        // Only non-current versions that the user may access are grouped by boid. A file whose
        // accessible versions are all current therefore gets null in the permission check.
        Map<Long, List<DynamicObject>> attFileHasRightGroupMap = attFileHasRightDys.stream().filter(dy -> !dy.getBoolean("iscurrentversion"))
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity dataEntity = dataEntities[i];
            DynamicObject scheduleDy = dataEntity.getDataEntity();
            if (isAttFileDiscard(scheduleDy)) {
                continue;
            }
            // 校验<生效日期，失效日期>
            String checkBeginDateAndEndDateErrorMsg = AttFileScheduleCheckService.getInstance().checkBeginDateAndEndDate(scheduleDy, pageId);
            if (StringUtils.isNotBlank(checkBeginDateAndEndDateErrorMsg)) {
                addFatalErrorMessage(dataEntity, checkBeginDateAndEndDateErrorMsg);
                continue;
            }
            // 校验<生效日期>
            String checkStartDateErrMsg =
                    AttFileScheduleCheckService.getInstance().checkStartDate(attFileDyMap, dataEntity, getOption());
            if (StringUtils.isNotBlank(checkStartDateErrMsg)) {
                addFatalErrorMessage(dataEntity, checkStartDateErrMsg);
                continue;
            }
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid");
            AttFileScheduleConfig scheduleEnum = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(pageId);
            DynamicObject fileBoDy = attFileDyMap.get(fileBoId);
            if (isCheckFileRight && fileBoDy != null && scheduleEnum != null) {
                // The permission range is the overlap of schedule and file. It runs from the later
                // of the file start and the schedule start to the earlier of the system max end
                // date and the schedule end. For example, a file from 1 Mar and a schedule from 1
                // Jan to 30 Jun give 1 Mar to 30 Jun.
                Date scheduleStartDate = scheduleDy.getDate(
                        AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()));
                Date scheduleEndDate = scheduleDy.getDate(
                        AttFileScheduleConfig.getDateStrByPageNumber(false, scheduleEnum.getPageNumber()));
                Date fileStartDate = fileBoDy.getDate("startdate");
                String failMsg = AttFileFormUtils.checkIfHavaAuth(
                        WTCDateUtils.getMaxDate(fileStartDate, scheduleStartDate),
                        WTCDateUtils.getMinDate(maxEndDate, scheduleEndDate),
                        attFileHasRightGroupMap.get(fileBoId));
                // A permission failure ends this row's checks, so the freeze, period and card
                // checks do not run for it.
                if (HRStringUtils.isNotEmpty(failMsg)){
                    addFatalErrorMessage(dataEntity, failMsg);
                    continue;
                }
            }
            // 存档系统参数为true时校验日期是否小于冻结日日期，小于则不给修改
            if (scheduleEnum != null && scheduleEnum.isTimeHis()) {
                // 校验重复（与已存在的数据或本次录入的数据是否重复）
                if (AttFileScheduleCheckService.getInstance().checkCardExists(scheduleDyGroupMap, scheduleDy)) {
                    // 校验是否早于冻结期（条件：系统参数-考勤档案-存档开启）
                    if (attRecordParam != null && attRecordParam.isAttefile()) {
                        // For time-sliced pages the freeze check runs only when checkCardExists is
                        // true for the row and archiving is on in the record parameter. A failure
                        // ends the row's checks.
                        String checkFrozeDateErrMsg =
                                AttFileScheduleCheckService.getInstance().checkFrozeDate(frozeAllInfoMap, scheduleDy, pageId);
                        if (StringUtils.isNotBlank(checkFrozeDateErrMsg)) {
                            addFatalErrorMessage(dataEntity, checkFrozeDateErrMsg);
                            continue;
                        }
                    }
                }

                // 只有考勤期间页签需要校验
                if (pageId.startsWith(AttFileScheduleConfig.PERIOD.getPageNumber())) {
                    // 校验考勤期间在考勤期间表中是否是真实存在的
                    String checkPeriodErrMsg =
                            AttFileScheduleCheckService.getInstance().checkPeriod(periodMap, scheduleDy, pageId);
                    // Only period pages reach this check. The row's period is looked up in
                    // periodMap, which setPeriodMap filled only because a period page was present.
                    if (StringUtils.isNotBlank(checkPeriodErrMsg)) {
                        addFatalErrorMessage(dataEntity, checkPeriodErrMsg);
                        continue;
                    }
                }
                // Looks up the card error by the row's loop position as a string. The error is
                // added only when no error is yet recorded for the row's data entity index, so a
                // row that already failed shows no card message as well.
                if(WTCMaps.isNotEmpty(cardCheckErrMap)){
                    String errMsg = cardCheckErrMap.get(String.valueOf(i));
                    int dataEntityIndex = dataEntity.getDataEntityIndex();
                    // 当前行尚无错误信息时才添加卡号校验错误
                    if (!isCurrRowHaveErrorMsg(dataEntityIndex) && WTCStringUtils.isNotEmpty(errMsg)){
                       addFatalErrorMessage(dataEntity,errMsg);
                       continue;
                    }
                }
                if (pageId.startsWith(AttFileScheduleConfig.WS.getPageNumber())) {
                    // The first-pass shift-overlap results are matched to this row by the service.
                    // An error here does not end the row's checks.
                    String checkShiftOverLapEntity = AttFileScheduleCheckService.getInstance().checkShiftOverLapEntity(shiftIfOverlapReturnMap, scheduleDy);
                    if (StringUtils.isNotBlank(checkShiftOverLapEntity)){
                        addFatalErrorMessage(dataEntity, checkShiftOverLapEntity);
                    }
                }
                if (pageId.startsWith(AttFileScheduleConfig.MODE.getPageNumber())) {
                    // Only the three codes in modeSet are accepted, and any other value in the
                    // mode field gets a fatal error.
                    if (!modeSet.contains(scheduleDy.getString(AttFileScheduleConfig.MODE.getKey()))) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("考勤方式不符合要求。",
                                "AttFileScheduleValidate_25", "wtc-wtp-opplugin"));
                    }
                }

            } else if (scheduleEnum != null) {
                // 早于冻结期的问题
                if (attRecordParam != null && attRecordParam.isAttefile()) {
                    // Non-time-sliced pages always get the freeze check when archiving is on,
                    // without the existence condition used for time-sliced pages.
                    String checkFrozeDateErrMsg =
                            AttFileScheduleCheckService.getInstance().checkFrozeDate(frozeAllInfoMap, scheduleDy, pageId);
                    if (StringUtils.isNotBlank(checkFrozeDateErrMsg)) {
                        addFatalErrorMessage(dataEntity, checkFrozeDateErrMsg);
                        continue;
                    }
                }
                // 单表校验自身<生效日期，失效日期>不能在当前页签或导入数据中多条数据之间有重叠
                String checkSelfDateScopeErrMsg = checkSelfDateScope(i, scheduleDy, pageId);
                // Each row is compared only with later rows of the same file, so an overlapping
                // pair is reported once, on the earlier row. This error does not stop the custom
                // validators from seeing other rows.
                if (StringUtils.isNotBlank(checkSelfDateScopeErrMsg)) {
                    addFatalErrorMessage(dataEntity, checkSelfDateScopeErrMsg);
                }
            }
        }

        // 自定义校验器校验未失败的数据
        List<ExtendedDataEntity> successDys = Arrays.stream(getDataEntities())
                .filter(extDy -> getFalseDataEntities() == null || !getFalseDataEntities().contains(extDy))
                .collect(Collectors.toList());
        // Rows already marked failed by any check, on this page or on an earlier pass, are left
        // out above. The parameter map adds this page's number and schedule maps to the keys used
        // on the delete path.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("option", getOption());
        paramMap.put("operateKey", getOperateKey());
        paramMap.put("attStateInfoBOMap", frozeAllInfoMap);
        paramMap.put("pageNumber", pageId);
        paramMap.put("scheduleDyMap", scheduleDyMap);
        paramMap.put("scheduleDyGroupMap", scheduleDyGroupMap);
        validateValidator(successDys, paramMap);
    }

    /**
     * 校验并存储错误信息
     *
     * @param checkDys
     */
    private void validateValidator(List<ExtendedDataEntity> checkDys, Map<String, Object> paramMap) {
        // 自定义校验器
        ValidateResult validateResult =
                new AttFileSchValidatorService().validate(
                        checkDys.stream().map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList()), paramMap);
        // The service's error map is keyed by position in checkDys, not by data entity index, so
        // error set i goes to checkDys.get(i). These errors are non-fatal, and a null map adds
        // nothing.
        for (int i = 0; i < checkDys.size(); i++) {
            if (validateResult.getErrTipsMap() != null) {
                Set<String> errors = validateResult.getErrTipsMap().get(i);
                if (!WTCCollections.isEmpty(errors)) {
                    for (String error : errors) {
                        addErrorMessage(checkDys.get(i), error);
                    }
                }
            }
        }
    }

    /**
     * 查询考勤档案
     *
     * @param attFileIdSet 档案版本id集合
     * @return 考勤档案list
     */
    private List<DynamicObject> queryAttFile(Set<Long> attFileIdSet, boolean authCheck, String properties,String bizappId) {
        // authCheck decides whether the query applies the user's permissions, and bizappId sets
        // the business app. validate calls this once without and once with the check, for the same
        // boids.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAttStatus(null);
        // When no property list is given, the base properties plus the employee fields are
        // requested.
        if (WTCStringUtils.isNotEmpty(properties)) {
            attFileQueryParam.setProperties(properties);
        } else {
            attFileQueryParam.setProperties(
                    WTCStringUtils.joinStr(AttFileQueryParam.baseProperties, ",",
                            "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"));
        }
        attFileQueryParam.setAppId(bizappId);
        attFileQueryParam.setSetBoIds(attFileIdSet);
        attFileQueryParam.setAuthCheck(authCheck);
        // The status and current-version settings are both null, so the same call returns rows
        // whether or not they are the current version.
        attFileQueryParam.setBeCurrent(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 单表校验自身<生效日期，失效日期>不能在当前页签或导入数据中多条数据之间有重叠
     *
     * @param j
     * @param scheduleDy
     * @param pageId
     * @return
     */
    private String checkSelfDateScope(int j, DynamicObject scheduleDy, String pageId) {
        // The field names come from pageId and are read both from this row and from the rows it is
        // compared with.
        Date beginDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, pageId));
        for (int i = 0; i < this.dataEntities.length; i++) {
            DynamicObject currRowDy = this.dataEntities[i].getDataEntity();
            long attFileBoId = scheduleDy.getLong("attfileid.id");
            long loopAttFileBoId = currRowDy.getLong("attfileid.id");
            // The i > j test limits the comparison to rows after position j, and only rows of the
            // same file boid are compared.
            if (i > j && attFileBoId == loopAttFileBoId) {
                Date beginDateRow = currRowDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
                Date endDateRow = currRowDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, pageId));
                // Two ranges overlap when each begins on or before the other ends, with both
                // bounds included. For example, 1–10 Jan and 10–20 Jan overlap, while 1–9 Jan and
                // 10–20 Jan do not. The first overlapping later row decides the message.
                if (beginDate.compareTo(endDateRow) <= 0 && endDate.compareTo(beginDateRow) >= 0) {
                    return String.format(ResManager.loadKDString(
                            "与导入数据的生效日期范围“%1$s至%2$s”发生重叠，数据之间不允许重叠，请修正。",
                            "AttFileScheduleValidate_14", "wtc-wtp-opplugin"),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(beginDateRow),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDateRow));
                }
            }
        }
        // Null means no later row of the same file overlaps.
        return null;
    }

    private boolean isCurrRowHaveErrorMsg(int dataEntityIndex) {
        // Rebuilds an index-to-message map from all errors recorded so far on every call, keeping
        // the first message per data entity index.
        List<OperateErrorInfo> allErrorInfo = this.validateResult.getAllErrorInfo();
        if (allErrorInfo != null) {
            Map<Integer, String> errorInfoMap =
                    allErrorInfo.stream().collect(Collectors.toMap(OperateInfo::getDataEntityIndex,
                            OperateInfo::getMessage, (o1, o2) -> o1));
            // True when any error, fatal or not, is recorded for the index, and false when the
            // result holds no error list.
            return errorInfoMap.get(dataEntityIndex) != null;
        }
        return false;
    }

    /**
     * 根据id批量查询考勤期间
     * @return 返回以id为key，考勤期间对象为value的map
     */
    private Map<Long, DynamicObject> setPeriodMap() {
        // 获取考勤期间id
        List<Object> periodIdList = Arrays.stream(dataEntities)
                .map(info -> WTCDynamicObjectUtils.getBaseDataId(info.getDataEntity(), "period"))
                .collect(Collectors.toList());
        // 实例化hrBaseService
        HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtp_attperiod");
        // 查询考勤期间
        QFilter periodIdQFilter = new QFilter("id", "in", periodIdList);
        // Loads the periods referenced by all rows in one query on wtp_attperiod, using the period
        // base-data id of each row.
        DynamicObject[] dynamicObjects = periodHelper.loadDynamicObjectArray(new QFilter[]{periodIdQFilter});
        // 把考勤期间放入哈希表中
        Map<Long, DynamicObject> periodMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(info -> info.getLong("id"), Function.identity(),
                        (oldValue, newValue) -> oldValue));
        // Keyed by period id, with the first record kept on duplicates. check passes this map to
        // checkPeriod for rows of period pages.
        return periodMap;
    }

    /**
     * 根据档案版本关联set基础数据字段的信息
     *
     * @param attFileGroupMap
     * @param scheduleDy
     * @param timeSeqPageIdSet
     * @param noTimeSeqPageIdSet
     */
    private void setField(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy,
                          Set<String> timeSeqPageIdSet, Set<String> noTimeSeqPageIdSet) {
        String pageId = scheduleDy.getDataEntityType().getName();
        // Time-sliced pages get start and end dates through the grouped file versions, and other
        // configured pages get a plan end date. Every row, including one whose page is in neither
        // set, then gets the end-date file version call.
        if (timeSeqPageIdSet.contains(pageId)) {
            AttFileScheduleService.getInstance().setStartEndDate(attFileGroupMap, scheduleDy);
        }else if (noTimeSeqPageIdSet.contains(pageId)) {
            AttFileScheduleService.getInstance().setPlanEndDate(scheduleDy);
        }
        // 设置档案截止机构等信息
        AttFileScheduleService.getInstance().setEndDateAttFileVid(attFileGroupMap, scheduleDy, pageId);
    }
}
