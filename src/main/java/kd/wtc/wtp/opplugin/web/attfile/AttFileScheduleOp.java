/*
 * Runs the save and delete operations for attendance-file schedule records (考勤档案排班). It adds a
 * first-priority blocking validator and a last-priority warning validator, and loads every field.
 * Before the transaction it fills in a missing creator and create time. At the end of the
 * transaction it fills in attendance status, then, for time-history pages, syncs rosters, checks
 * period continuity and processes personal attendance periods. Last, it cuts base and rule
 * schedules against the file versions. Sync and check problems are not thrown; they are passed
 * back through the option variables "errMsg" and "E2001".
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.dto.AttFileScheduleCutParam;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileScheduleValidate;

/**
 * @Description 考勤档案排班 操作
 */
public final class AttFileScheduleOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttFileScheduleOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        //校验服务
        AbstractValidator attFileScheduleValidate = new AttFileScheduleValidate();
        // First priority makes AttFileScheduleValidate run ahead of the warning validator, so its
        // failed rows are already recorded when the warning validator reads the error indexes.
        attFileScheduleValidate.setValidatePriority(ValidatePriority.First);
        args.addValidator(attFileScheduleValidate);

        //警告提示
        AbstractValidator wsSyncWarnValidator = new AbstractValidator() {

            @Override
            public void validate() {
                // Indexes of rows that earlier validators failed; the null guards leave the set
                // empty when no validate results exist yet.
                Set<Integer> failIndexSet = new HashSet<>(0);
                if (this.getValidateContext() != null
                        && this.getValidateContext().getValidateResults() != null
                        && this.getValidateContext().getValidateResults().getErrorDataIndexs() != null) {
                    failIndexSet.addAll(this.getValidateContext().getValidateResults().getErrorDataIndexs());
                }
                // If the caller sets the "ignorews" option variable to any non-empty value, no
                // warning is added at all.
                String ignoreWs = this.getOption().containsVariable("ignorews") ? this.getOption().getVariableValue("ignorews") : "";
                if (WTCStringUtils.isEmpty(ignoreWs)) {
                    for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                        // A warning is added only for rows on the WS page whose file usable status
                        // is not "-1" and whose index is not in failIndexSet.
                        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                        // 状态为 "-1" 或者失败行不处理
                        if (!"-1".equals(dataEntity.getString("attfileid.usablestatus"))
                                && !failIndexSet.contains(extendedDataEntity.getDataEntityIndex())
                                && AttFileScheduleConfig.WS.getPageNumber().equals(dataEntity.getDataEntityType().getName())) {
                            this.addWarningMessage(extendedDataEntity, ResManager.loadKDString("工作日程表发生变更后默认会同时更新至员工的个人计划排班。是否覆盖已调整过的个人计划排班数据？", "AttFileScheduleValidate_26", "wtc-wtp-opplugin", new Object[0]));
                        }
                    }
                }
            }
        };
        // Last priority runs this validator after the others, so the error indexes it reads are
        // already filled.
        wsSyncWarnValidator.setValidatePriority(ValidatePriority.Last);
        args.addValidator(wsSyncWarnValidator);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Every field of the bill entity is loaded because later steps read nested properties such
        // as attfilevid.id, attfileid.usablestatus and attfileid.employee.
        args.getFieldKeys().addAll(this.billEntityType.getAllFields().keySet());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // All rows in the batch share one timestamp and the current user; only null values are
        // filled, so an existing creator and create time are kept on update.
        Date now = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        if (args.getDataEntities() != null) {
            for (DynamicObject dataEntity : args.getDataEntities()) {
                if (dataEntity.get("creator") == null) {
                    dataEntity.set("creator", currUserId);
                }
                if (dataEntity.get("createtime") == null) {
                    dataEntity.set("createtime", now);
                }
            }
        }
    }

    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        super.rollbackOperation(e);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        String operationKey = args.getOperationKey();
        //主业务ID，传入事件ID时使用事件ID
        long mainBoId = DB.genGlobalLongId();
        String eventIdStr = this.getOption().getVariables().get("event");
        if (WTCStringUtils.isNotEmpty(eventIdStr)) {
            mainBoId = Long.parseLong(eventIdStr);
        }
        // Only save and delete get the post-transaction processing; every other operation key
        // falls through to the empty default.
        switch (operationKey) {
            case "save":
            case "delete":
                saveOp(args.getDataEntities(), operationKey, mainBoId);
                break;
            default:
        }
    }

    /**
     * @Description 考勤档案排班 新增、修改、删除
     * @param dataEntities
     * @param operationKey
     * @param mainBoId 主链接ID
     */
    private void saveOp(DynamicObject[] dataEntities, String operationKey, long mainBoId) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleOp.saveOp start ...");
        }
        // Null or empty input returns before any query, sync or cut.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        //补设置考勤状态字段
        List<Object> attFileIdList = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.get("attfilevid.id")).collect(Collectors.toList());
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance()
                .queryAttFileByIds("id, atttag.attendstatus", attFileIdList);
        // When the query returns the same ID twice, the merge function keeps the first value.
        Map<Long, Object> fileMap = fileDys.stream().collect(Collectors.toMap(fileDy -> fileDy.getLong("id"),
                fileDy -> fileDy.get("atttag.attendstatus"), (o1, o2) -> o1));
        Arrays.stream(dataEntities).forEach(dataEntity -> dataEntity.set("attendstatus", fileMap.get(dataEntity.getLong("attfilevid.id"))));
        //按是否时间历史类单据分组
        List<DynamicObject> timeHisDyList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        List<DynamicObject> notTimeHisDyList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            // Rows are split by whether their page name is configured as a time-history page; only
            // timeHisDyList decides whether the next block runs.
            if (AttFileScheduleConfig.getIsTimeHisByPageNumber(dataEntity.getDataEntityType().getName())) {
                timeHisDyList.add(dataEntity);
            } else {
                notTimeHisDyList.add(dataEntity);
            }
        }
        //时间历史类单据处理
        if (!CollectionUtils.isEmpty(timeHisDyList)) {
            //1、同步工作日程表安排
            List<Map<String, String>> dataList = AttFileScheduleService.getInstance().getSyncRosterParam(dataEntities);
            // The roster parameters above are built from all rows, not only the time-history
            // subset; errMsg gathers the messages to hand back.
            String errMsg = "";
            if (WTCCollections.isNotEmpty(dataList)) {
                // The "importtag_of_datasource" variable, false by default, is passed to
                // fileSyncRoster as its async flag.
                boolean async = Boolean.parseBoolean(this.getOption().getVariableValue("importtag_of_datasource", "false"));
                //校验工作日程表安排
                Set<Long> attFileBoIds = dataList.stream().map(map -> map.get("attFileBoId")).map(Long::parseLong).collect(Collectors.toSet());
                // Each "attFileBoId" string is parsed to a long and deduplicated before the
                // work-schedule check; the check returns a message instead of throwing.
                errMsg = AttFileScheduleService.getInstance().validateWsSchedule(attFileBoIds);
                //同步计划安排
                try {
                    AttFileScheduleService.getInstance().fileSyncRoster(async, dataList, this.getOption().getVariables());
                } catch (Exception ex) {
                    LOG.warn("AttFileScheduleOp.saveOp.fileSyncRoster.warn", ex);
                    // A failed sync is logged and flagged with the "E2001" variable, and the save
                    // goes on. The exception is rethrown only when the current transaction is
                    // already marked for rollback.
                    this.getOption().setVariableValue("E2001", "E2001");
                    // 事务已回滚时继续抛出
                    if (TXHandle.get().isRollback()) {
                        throw ex;
                    }
                }
            }
            //2、考勤周期连续性校验
            Set<Long> checkParam = AttFileScheduleCheckService.getInstance().getCheckParam(dataEntities);
            // The attendance-period continuity check also takes its IDs from every row and returns
            // its problems as text.
            String periodErrMsg = AttFileScheduleCheckService.getInstance().attPeriodSerialCheck(checkParam);
            //3、error message
            if (HRStringUtils.isNotEmpty(periodErrMsg)) {
                if (HRStringUtils.isNotEmpty(errMsg)) {
                    // Both messages are kept on separate lines: "A" and "B" become "A\nB".
                    errMsg = String.join("\n", errMsg, periodErrMsg);
                } else {
                    errMsg = periodErrMsg;
                }
            }
            if (HRStringUtils.isNotEmpty(errMsg)) {
                // Errors are stored for the caller rather than thrown, so the operation itself is
                // not failed here.
                this.getOption().setVariableValue("errMsg", errMsg);
            }

            // Any non-empty "importtype" makes processPerAttPeriod receive "3"; otherwise it
            // receives null. The map holds only rows whose page name starts with the PERIOD page
            // number, keyed by file ID, and keeps the first employee for a repeated file ID.
            String importType = this.getOption().getVariables().get("importtype");
            // 处理个人考勤期间
            Map<Long, Long> fileBoIdAndPersonIdMap =
                    Arrays.stream(dataEntities)
                            .filter(dy -> dy.getDataEntityType().getName().startsWith(AttFileScheduleConfig.PERIOD.getPageNumber()))
                            .collect(Collectors.toMap(dy -> dy.getLong("attfileid.id"),
                                    dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid.employee"),
                                    (a, b) -> a));
            PerAttPeriodDataService.getInstance().processPerAttPeriod(HRStringUtils.isEmpty(importType)
                    ? null
                    : "3", fileBoIdAndPersonIdMap);
        }

        //裁剪
        // 获取所有档案id对应的档案
        Set<Long> fileBoIds = Arrays.stream(dataEntities).map(schedule -> schedule.getLong("attfileid.id")).collect(Collectors.toSet());
        // The cut covers all rows, time-history or not, using the files found for the distinct
        // attfileid.id values.
        List<DynamicObject> attFileByFileList = AttFileCoreDataService.getInstance().getAttFileByFileBoId(fileBoIds, false);
        //获取本次需裁剪的考勤排班
        Set<String> attFileScheduleEnumName = Arrays.stream(dataEntities)
                .map(dy -> dy.getDataEntityType().getName())
                .collect(Collectors.toSet());
        //根据考勤排班获取对应枚举类
        Set<AttFileScheduleConfig> updateScheduleEnumSet = getAttFileScheduleEnumByName(attFileScheduleEnumName);
        //构造裁剪参数
        AttFileScheduleCutParam attFileScheduleCutParam = new AttFileScheduleCutParam();
        // The distinct page names of the rows are turned into enum constants, so only the schedule
        // kinds touched by this batch are cut.
        attFileScheduleCutParam.setFileVersionMap(attFileByFileList);
        attFileScheduleCutParam.setUpdateScheduleEnumSet(updateScheduleEnumSet);
        // The check flag is turned on, and the main business ID from the "event" variable or the
        // generated ID is passed to the cut.
        attFileScheduleCutParam.setCheck(true);
        attFileScheduleCutParam.setMainBoId(mainBoId);
        // The cut runs after roster sync and period processing, inside the same operation.
        AttFileServiceImpl.getInstance().cutAllBaseAndRuleSchedule(attFileScheduleCutParam);

        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleOp.saveOp end ...");
        }
    }

    /**
     * @Description 根据考勤排班页面Number获取枚举类
     * @param attFileScheduleEnumName 页面Number
     */
    private Set<AttFileScheduleConfig> getAttFileScheduleEnumByName(Set<String> attFileScheduleEnumName) {
        // Capacity is sized to the number of names; the result can be smaller.
        Set<AttFileScheduleConfig> attFileScheduleConfigSet = Sets.newHashSetWithExpectedSize(attFileScheduleEnumName.size());
        // Maps each config constant by page number; if two constants share a page number, the
        // merge keeps the later one.
        Map<String, AttFileScheduleConfig> configMap = Arrays.stream(AttFileScheduleConfig.values())
                .collect(Collectors.toMap(AttFileScheduleConfig::getPageNumber, attFileScheduleConfig -> attFileScheduleConfig,
                        (o1, o2) -> o2));
        attFileScheduleEnumName.forEach(pageNumber -> {
            AttFileScheduleConfig onlyUpdateScheduleEnum = configMap.get(pageNumber);
            // Page names that match no config constant are dropped, so an unknown page adds
            // nothing to the cut set.
            if (onlyUpdateScheduleEnum != null) {
                attFileScheduleConfigSet.add(onlyUpdateScheduleEnum);
            }
        });

        return attFileScheduleConfigSet;
    }

}
