/*
 * Saves attendance files as a plug-in bound to the platform's save operation, acting at each stage
 * in turn. Validator setup fixes the check order and trims the start dates. Before the
 * transaction, missing version and date fields are filled in and the employees' existing files are
 * locked in a cache under "fileRemoveBoId". Inside the transaction the files are added, and the
 * roster sync data is handed to the after-transaction step through an option variable. The revise
 * events go through an instance field. Rollback and the after-transaction step clear the lock
 * cache, also when its revise or roster sync fails, and the return step adds the text the
 * certificate validator collected in sbOfCertMsg to the result's message.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.accmt.AccmtRecordReviseHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attfile.dto.AddAttFileParam;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.transfer.AttFileTransferService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseAddCertValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseSaveValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileEmpPosOrgRelValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileRulePlanValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileSynValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileToBeEffectValidator;

/**
 * 考勤档案保存操作插件
 */
public final class AttFileBaseSaveOp extends HRDataBaseOp {
    /**
     * 日志记录
     */
    private static final Log LOG = LogFactory.getLog(AttFileBaseSaveOp.class);

    /**
     * 提示信息
     */
    private StringBuilder sbOfCertMsg = new StringBuilder();

    /**
     * 花名册同步数据的操作变量名
     */
    private static final String ROSTER_SYN_DATA_LIST = "rosterSynDataList";

    /**
     * 累计记录修正事件
     */
    private List<AccmtRecordReviseEvent> accmtRecordReviseEvents;

    @Override
    public void onAddValidators(final AddValidatorsEventArgs validatorsEventArgs) {
        // The caller's "hrinvokerparam#operate" variable marks a migration-check or sync-data
        // call; either one is treated below as an import.
        final Map<String, String> variables = this.getOption().getVariables();
        final boolean isTransSyncValidator = "migrationValidate"
                .equals
                (variables.getOrDefault("hrinvokerparam#operate", null));
        final boolean isTransSyncData = "syncData"
                .equals
                (variables.getOrDefault("hrinvokerparam#operate", null));
        // Both dates are passed through getZeroDate before any validator runs, so the validators
        // and later steps compare the values as stored.
        DynamicObject[] entities = validatorsEventArgs.getDataEntities();
        if (entities != null) {
            for (DynamicObject entity : entities) {
                Date startDate = entity.getDate("startdate");
                if (startDate != null) {
                    entity.set("startdate", WTCDateUtils.getZeroDate(startDate));
                }

                Date bsed = entity.getDate("bsed");
                if (bsed != null) {
                    entity.set("bsed", WTCDateUtils.getZeroDate(bsed));
                }
            }
        }
        // Setting "importtag_of_datasource" here makes the import branch below, and the import
        // flag in endOperationTransaction, apply to these calls too.
        if(isTransSyncData||isTransSyncValidator){
            variables.put("importtag_of_datasource", "true");
            AttFileTransferService.handlerAttFile(validatorsEventArgs.getDataEntities(), true);
        }
        AttFileBaseSaveValidator attFileBaseSaveValidator = new AttFileBaseSaveValidator();
        List<AbstractValidator> validators = validatorsEventArgs.getValidators();
        boolean importTag = variables.containsKey("importtag_of_datasource");
        // Imports get the employee position-org relation check first, ahead of the base save and
        // rule plan checks; otherwise the list starts with those two.
        if(importTag){
            validators.add(0,new AttFileEmpPosOrgRelValidator(false));
            validators.add(1,attFileBaseSaveValidator);
            validators.add(2,new AttFileRulePlanValidator());
        }else {
            validators.add(0,attFileBaseSaveValidator);
            validators.add(1,new AttFileRulePlanValidator());
        }
        validatorsEventArgs.addValidator(new AttFileBaseAddCertValidator(sbOfCertMsg));
        // Inserting at size() - 1 places each validator just before the current last element. If
        // the list held only these, the non-import case goes [base, rulePlan, cert], then [base,
        // rulePlan, toBeEffect, cert], then [base, rulePlan, toBeEffect, syn, cert].
        validators.add(validators.size() - 1,new AttFileToBeEffectValidator());
        validators.add(validators.size() - 1,new AttFileSynValidator());
    }

    /**
     * Completes each entity before it is written: version flag, usable status, effective dates and
     * end date. It then locks existing files for the same employees, so another operation can't
     * change them mid-save.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        OperateOption option = this.getOption();
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        Set<Long> employeeIdSet = Arrays.stream(dataEntities).map(d -> d.getLong("employee.id")).collect(Collectors.toSet());
        // The lookup takes its keys from the file-to-employee map, so an employee with no existing
        // file adds nothing to lock.
        Map<Long, Long> synFileBoIdMap = AttFileCheckService.getInstance().geFileBoToEmployeeMap(employeeIdSet);
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        //构造最新版本，bsed,firstbsed,及时点效
        for (DynamicObject saveEntity : beforeOperationArgs.getDataEntities()) {
            //变动状态默认正常
            String usableStatus = saveEntity.getString("usablestatus");
            // An unsaved entity (boid 0), or one whose id equals its boid, is the business-object
            // row itself and is flagged as the current version.
            if (saveEntity.getLong("boid") == 0 || (saveEntity.getLong("id") == saveEntity.getLong("boid"))) {
                saveEntity.set("iscurrentversion", Boolean.TRUE);
            }
            if (WTCStringUtils.isEmpty(usableStatus)) {
                saveEntity.set("usablestatus", "0");
            }
            // bsed and firstbsed default to startdate only when startdate is set and they are
            // empty; a value already present is left as it is.
            if (saveEntity.get("startdate") != null) {
                if(saveEntity.get("bsed")==null){
                    saveEntity.set("bsed", saveEntity.get("startdate"));
                }
                if(saveEntity.get("firstbsed")==null) {
                    saveEntity.set("firstbsed", saveEntity.get("startdate"));
                }
            }
            // An open-ended file gets the history service's maximum end date, so enddate is never
            // null after this step.
            if (saveEntity.get("enddate") == null) {
                saveEntity.set("enddate", maxEndDate);
            }
        }
        // A non-empty error map means at least one file could not be cached for this operation.
        // The entries added under "fileRemoveBoId" are removed before the save is aborted with the
        // lock message.
        if (WTCCollections.isNotEmpty(synFileBoIdMap)) {
            Map<Long, String> boToErrMap = AttFileSyncService.getInstance().cacheAttFileSynAndSetOp(option, synFileBoIdMap.keySet(), AttFileTaskCacheInfoEnum.ATT_FILE_UPDATE,"fileRemoveBoId");
            if (WTCCollections.isNotEmpty(boToErrMap)) {
                AttFileSyncService.getInstance().removeFileSynOpCache(option, "fileRemoveBoId");
                throw new KDBizException(AttFileKDString.existLockFile());
            }
        }
    }

    /**
     * Clears the same "fileRemoveBoId" cache entries on rollback, so a failed save does not leave
     * the files locked.
     */
    @Override
    public void rollbackOperation(RollbackOperationArgs rollbackOperationArgs) {
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }

    /**
     * 在事务内添加考勤档案
     *
     * @param args args
     */
    @Override
    public void  endOperationTransaction(EndOperationTransactionArgs args) {
        // An empty batch returns early, so no file is added and no period processing takes place.
        DynamicObject[] dataEntities = args.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        AttFileServiceImpl instance = AttFileServiceImpl.getInstance();
        DynamicObject dynamicObject = dataEntities[0].getDynamicObject("empposorgrel");
        if (dynamicObject != null && LOG.isDebugEnabled()) {
            //first save:wtp_depempjob
            LOG.debug("AttFileBaseSave first save dy wtp_depempjob {}", dynamicObject.getPkValue());
        }
        // A caller-supplied "event" variable becomes the main boid; otherwise a new global id is
        // used. The same value also forms the schedule message cache key below.
        String eventIdStr = getOption().getVariables().get("event");
        long mainBoId = DB.genGlobalLongId();
        if(WTCStringUtils.isNotEmpty(eventIdStr)){
            mainBoId = Long.parseLong(eventIdStr);
        }
        AddAttFileParam addAttFileParam = AddAttFileParam.of(dataEntities,mainBoId,this.getOption());
        addAttFileParam.setSaved(true);
        // Revise events and roster sync data are kept until after the transaction. The sync list
        // is serialized into the option so afterExecuteOperationTransaction can read it back.
        List<Map<String, String>> rosterSynDataList = instance.addAttFile(addAttFileParam);
        accmtRecordReviseEvents = addAttFileParam.getAccmtRecordReviseEvents();
        if (WTCCollections.isNotEmpty(rosterSynDataList)) {
            this.getOption().setVariableValue(AttFileBaseSaveOp.ROSTER_SYN_DATA_LIST, SerializationUtils.toJsonString(rosterSynDataList));
        }
        // The schedule message stored under "schedule_Msg" plus the main boid is moved into the
        // option and deleted from the distributed cache, so it is reported only once.
        String key = "schedule_Msg"+mainBoId;
        String cacheKey = WTCCacheUtils.getKey("wtp", key);
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String errMsg = (String) redis.get(cacheKey);
        if(HRStringUtils.isNotEmpty(errMsg)){
            this.getOption().setVariableValue("schedule_Msg",errMsg);
            redis.remove(cacheKey);
        }
        // Only entities with a period go into the map. If two of them share a boid, the merge
        // function keeps the first employee.
        Map<Long, Long> fileBoIdAndPersonIdMap = Arrays.stream(dataEntities).
                filter(dy -> dy.getDynamicObject("period") != null).collect(Collectors.toMap(dy -> dy.getLong("boid"),
                        dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"),(a,b) -> a));
        boolean batchImport = getOption().getVariables().containsKey("importtag_of_datasource");
        Set<Long> employeeIds = Arrays.stream(dataEntities).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmployeeSetIds(employeeIds);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setProperties("boid,employee,employee.id");
        // The employees' current files are merged in, and putAll overwrites any entry with the
        // same boid. Period processing then covers both the saved files and the files that already
        // exist.
        Map<Long, Long> existBoData = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"),(a,b) -> a));
        fileBoIdAndPersonIdMap.putAll(existBoData);
        // Imports pass "4" as the first argument, and all other saves pass null.
        PerAttPeriodDataService.getInstance().processPerAttPeriod(batchImport
                ? "4" : null, fileBoIdAndPersonIdMap, false);
    }


    /**
     * Runs the saved revise events and the roster sync, then releases the file locks.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        if (WTCCollections.isNotEmpty(accmtRecordReviseEvents)) {
            try {
                // A revise failure is logged, the file locks are released, and it is rethrown as
                // KDBizException with the original message.
                AccmtRecordReviseHelper.batchReviseAfterEventHappen(accmtRecordReviseEvents);
            } catch (Exception ex) {
                AttFileBaseSaveOp.LOG.warn("afterExecuteOperationTransaction.batchReviseAfterEventHappen.warn", ex);
                AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
                throw new KDBizException(ex.getMessage());
            }
        }
        Map<String, String> variables = this.getOption().getVariables();
        String variableValue = variables.get(AttFileBaseSaveOp.ROSTER_SYN_DATA_LIST);
        if (HRStringUtils.isNotEmpty(variableValue)) {
            List<Map<String, String>> rosterSynDataList = SerializationUtils.fromJsonStringToList(variableValue, Map.class);
            if (WTCCollections.isNotEmpty(rosterSynDataList)) {
                try {
                    // The first argument is true only when more than one roster entry is synced.
                    AttFileScheduleService.getInstance().fileSyncRoster(rosterSynDataList.size() > 1, rosterSynDataList, variables);
                } catch (Exception ex) {
                    AttFileBaseSaveOp.LOG.warn("afterExecuteOperationTransaction.fileSyncRoster.warn", ex);
                    // "E2001" is left in the option variables when the roster sync fails, and the
                    // file locks are released, before the error is rethrown.
                    this.getOption().setVariableValue("E2001", "E2001");
                    AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
                    throw new KDBizException(ex.getMessage());
                }
            }
            // The serialized list is removed once handled, so it is not read again through the
            // same option.
            this.getOption().removeVariable(AttFileBaseSaveOp.ROSTER_SYN_DATA_LIST);
        }
        // Clears the "fileRemoveBoId" cache entries on the success path, matching
        // rollbackOperation.
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        IOperationResult operationResult = e.getOperationResult();
        // Applies only when the operation succeeded and the certificate validator wrote text into
        // sbOfCertMsg.
        if (operationResult.isSuccess() && sbOfCertMsg.length() > 0) {
            if (HRStringUtils.isNotEmpty(operationResult.getMessage())) {
                operationResult.setMessage(operationResult.getMessage() + sbOfCertMsg.toString());
                operationResult.addErrorInfo(new OperateErrorInfo());
            } else {
                // With no message of its own, the result shows the certificate text alone.
                operationResult.setMessage(sbOfCertMsg.toString());
            }
        }
    }
}
