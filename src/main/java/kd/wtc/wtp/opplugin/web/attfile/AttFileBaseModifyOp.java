/*
 * Handles modification of attendance files as an operation plugin. Option variables decide which
 * validators run, and a lock cache stops files that are already being processed elsewhere. The
 * transaction step cancels the framework's own save and writes the files through
 * AttFileServiceImpl. Schedule rows reach the end of the transaction through scheduleCache, where
 * only rows of the saved files are stored and turned into roster sync parameters. Those parameters
 * wait in rosterSynDataList until after commit, when the roster sync runs. The lock cache entry is
 * removed on a lock failure, on rollback and after execution.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.timeline.WTCTimeLineService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attfile.dto.ModifyAttFileParam;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.transfer.AttFileTransferService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseModifyValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileEmpPosOrgRelValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileScheduleModifyValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileSynValidator;

/**
 * 考勤档案修改操作插件
 */
public final class AttFileBaseModifyOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttFileBaseModifyOp.class);
    /**
     * description: 证书排班错误信息
     */
    private StringBuilder sbOfCertMsg = new StringBuilder();

    /**
     * description: 校验器与操作共用的排班缓存
     */
    private final Map<String, Object> scheduleCache = new NullableConcurrentHashMap(3);

    /**
     * Roster sync parameters built in saveScheduleAndSyncRoster. It stays unset when no schedule
     * rows were saved, and afterExecuteOperationTransaction then skips the sync.
     */
    private List<Map<String, String>> rosterSynDataList = null;

    /**
     * Picks validators from the operate option. The migration-validate mode clears them all and
     * returns early. Otherwise start dates are cut to midnight before any validator sees them, and
     * the three standard validators are always added.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        final Map<String, String> variables = this.getOption().getVariables();
        boolean isTransSyncValidator = "migrationValidate".equals(variables.getOrDefault("hrinvokerparam#operate", null));
        boolean isTransSyncData = "syncData".equals(variables.getOrDefault("hrinvokerparam#operate", null));

        // 接口迁移校验时，跳过校验器校验
        if(isTransSyncValidator) {
            validatorsEventArgs.getValidators().clear();
            return;
        }
        DynamicObject[] entities = validatorsEventArgs.getDataEntities();
        if(entities != null) {
            for(DynamicObject entity : entities) {
                Date bsed = entity.getDate("bsed");
                if(bsed != null) {
                    // Dropping the time part makes a start date compare by day only; 14:30 on a
                    // day becomes 00:00 of that same day.
                    entity.set("bsed", WTCDateUtils.getZeroDate(bsed));
                }
            }
        }
        // 接口迁移同步数据时，按导入处理并额外进行数据转化
        if(isTransSyncData){
            // The import tag is set here, before the check that follows, so sync-data calls also
            // get the EmpPosOrgRel validator.
            variables.put("importtag_of_datasource", "true");
            AttFileTransferService.handlerAttFile(validatorsEventArgs.getDataEntities(), false);
        }
        boolean importFlag = variables.containsKey("importtag_of_datasource");
        // 导入时，需校验EmpPosOrgRel
        if(importFlag) {
            validatorsEventArgs.addValidator(new AttFileEmpPosOrgRelValidator(true));
        }

        validatorsEventArgs.addValidator(new AttFileBaseModifyValidator());
        validatorsEventArgs.addValidator(new AttFileSynValidator());
        // Passing scheduleCache here links validation to updateAttFileSchedule, which reads
        // scheduleDyMap and existBaseScheduleMap from it. This class never writes those keys
        // itself.
        validatorsEventArgs.addValidator(new AttFileScheduleModifyValidator(scheduleCache));
    }

    /**
     * Registers every boid in the update lock cache. A non-empty result map means some files are
     * locked, so the entry just made is removed before the business exception aborts the whole
     * batch.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        final DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        final Set<Long> boIdSet = Arrays.stream(dataEntities).map(d -> d.getLong("boid")).collect(Collectors.toSet());
        final OperateOption option = getOption();
        Map<Long, String> boToErrMap = AttFileSyncService.getInstance().cacheAttFileSynAndSetOp(option, boIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_UPDATE, "fileRemoveBoId");
        if(WTCCollections.isNotEmpty(boToErrMap)) {
            // 存在被锁定的档案
            AttFileSyncService.getInstance().removeFileSynOpCache(option, "fileRemoveBoId");
            throw new KDBizException(AttFileKDString.existLockFile());
        }
    }


    /**
     * Cancelling the operation stops the framework's own save, and updateAttFile persists the
     * entities instead. Renaming and the stop-date change must come first so that they are on the
     * entities when those are written.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        beginOperationTransactionArgs.setCancelOperation(true);
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        // 生效数据重命名
        renamingVersionDataInEffect(dataEntities);
        // 停止考勤的数据结束日期置为最大日期
        Date defaultMaxEndDate = WTCDateUtils.getMaxEndDate();
        // Files whose attendance status is the stop code get the maximum end date, so their
        // validity is open-ended whatever end date was entered.
        Arrays.stream(dataEntities).filter(dataEntity->AttStatusEnum.ATT_STOP.getCode().equals(dataEntity.getString("atttag.attendstatus")))
                .forEach(dataEntity->dataEntity.set("bsled",defaultMaxEndDate));



        final AttFileServiceImpl instance = AttFileServiceImpl.getInstance();

        final Map<String, String> variables = getOption().getVariables();
        boolean synFileVid = variables == null || !"false".equals(variables.get("synFileVid"));

        // 有事件id时以其作为主业务id，否则新生成
        String eventIdStr = getOption().getVariables().get("event");
        // A fresh id is always generated, and a non-empty event variable then replaces it.
        // Long.parseLong throws NumberFormatException if that value is not numeric.
        long mainBoId =  DB.genGlobalLongId();
        if(WTCStringUtils.isNotEmpty(eventIdStr)){
            mainBoId = Long.parseLong(eventIdStr);
        }
        instance.updateAttFile(ModifyAttFileParam.of(dataEntities,mainBoId));

        // 获取排班错误信息
        String key = "schedule_Msg" + mainBoId;
        // Schedule errors are looked up under a key built from mainBoId, the same id passed to
        // updateAttFile. A found message is copied into the schedule_Msg option variable and
        // deleted from the cache, so it is reported once.
        String cacheKey = WTCCacheUtils.getKey("wtp",key);
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String errMsg = (String) redis.get(cacheKey);
        if(HRStringUtils.isNotEmpty(errMsg)){
            this.getOption().setVariableValue("schedule_Msg", errMsg);
            redis.remove(cacheKey);
        }

    }


    /**
     * Runs after the file rows are written. It saves schedule rows first, then attendance info for
     * files with a first effective date, then person attendance period data, and finally
     * attendance info for all entities.
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        DynamicObject[] dataEntities = endOperationTransactionArgs.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        Set<Long> validBoIdSet = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("boid"))
                .collect(Collectors.toSet());
        // 更新考勤档案排班信息
        updateAttFileSchedule(validBoIdSet);
        // 保存有首次生效日期的档案信息
        DynamicObject[] fileDys2AttInfo = Arrays.stream(dataEntities)
                .filter(dy -> dy.getDataEntityType().getProperties().containsKey("qtfirsteffectdate")
                        && dy.getDate("qtfirsteffectdate") != null)
                .toArray(DynamicObject[]::new);
        AttFileServiceImpl.getInstance().saveAttInfo(fileDys2AttInfo);

        // 更新人员考勤期间数据

        Map<Long, Long> fileBoIdAndPersonIdMap = Arrays.stream(dataEntities)
                .collect(Collectors.toMap(dy-> dy.getLong("boid"),dy->
                        WTCDynamicObjectUtils.getBaseDataId(dy, "employee"),(a,b)->a));
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false,false);
        AttFileServiceImpl.getInstance().saveAttInfo(dataEntities);

    }

    /**
     * 更新考勤档案排班信息
     * @param validBoIdSet 有效的boId集合
     */
    private void updateAttFileSchedule(Set<Long> validBoIdSet) {
        // Both entries are taken out of the cache before use, so a later run on this plugin
        // instance never sees stale rows. If there are no schedule rows, nothing is saved and
        // rosterSynDataList is left as it was.
        Map<AttFileScheduleConfig, List<DynamicObject>> scheduleDyMap = (Map) scheduleCache.get("scheduleDyMap");
        Map<Long, Map<String, List<DynamicObject>>> existBaseScheduleMap = (Map) scheduleCache.get("existBaseScheduleMap");
        scheduleCache.remove("scheduleDyMap");
        scheduleCache.remove("existBaseScheduleMap");
        if (WTCCollections.isEmpty(scheduleDyMap)) {
            return;
        }
        Map<AttFileScheduleConfig, List<DynamicObject>> filteredScheduleDyMap = filterScheduleByValidBoIds(scheduleDyMap, validBoIdSet);
        if (WTCCollections.isEmpty(filteredScheduleDyMap)) {
            return;
        }
        // 保存档案日程与排班组信息
        saveScheduleAndSyncRoster(filteredScheduleDyMap, existBaseScheduleMap);
    }

    /**
     * Keeps only schedule rows whose attfileid is a boid in validBoIdSet, and drops configs whose
     * lists end up empty. An empty boid set gives an empty map. For example, rows for files 1, 2
     * and 3 with valid boids {1, 3} keep the rows of files 1 and 3.
     */
    private Map<AttFileScheduleConfig, List<DynamicObject>> filterScheduleByValidBoIds(Map<AttFileScheduleConfig, List<DynamicObject>> scheduleDyMap, Set<Long> validBoIdSet) {
        if (WTCCollections.isEmpty(validBoIdSet)) {
            return Collections.emptyMap();
        }
        Map<AttFileScheduleConfig, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(scheduleDyMap.size());
        for (Map.Entry<AttFileScheduleConfig, List<DynamicObject>> entry : scheduleDyMap.entrySet()) {
            AttFileScheduleConfig scheduleEnum = entry.getKey();
            List<DynamicObject> schDyList = entry.getValue();
            if (WTCCollections.isEmpty(schDyList)) {
                continue;
            }
            List<DynamicObject> filteredList = schDyList.stream()
                    .filter(schDy -> {
                        Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(schDy, "attfileid");
                        return attFileBoId != null && validBoIdSet.contains(attFileBoId);
                    })
                    .collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(filteredList)) {
                result.put(scheduleEnum, filteredList);
            }
        }
        return result;
    }

    /**
     * 保存档案日程与排班组信息，同步排班组花名册
     * @param scheduleDyMap 筛选后的档案日程DO
     */
    private void saveScheduleAndSyncRoster(Map<AttFileScheduleConfig, List<DynamicObject>> scheduleDyMap, Map<Long, Map<String, List<DynamicObject>>> existBaseScheduleMap) {
        // Recreated on each call, so parameters from an earlier call are discarded.
        rosterSynDataList = Lists.newArrayListWithExpectedSize(scheduleDyMap.size());
        Map<Long, List<DynamicObject>> existWsMap = getExistWorkScheduleFromCache(existBaseScheduleMap);
        for (Map.Entry<AttFileScheduleConfig, List<DynamicObject>> entry : scheduleDyMap.entrySet()) {
            AttFileScheduleConfig scheduleEnum = entry.getKey();
            List<DynamicObject> schDyList = entry.getValue();
            // 保存中心表数据并更新档案日程
            WTCTimeLineService.getInstance().saveTimeSegment(scheduleEnum.getPageNumber(), schDyList.toArray(new DynamicObject[0]));
            // 处理排班组相关信息：构造同步花名册DTO
            if (AttFileScheduleConfig.WS.equals(scheduleEnum)) {
                List<Map<String, String>> syncParams = genSyncRosterParam(schDyList, existWsMap);
                if (WTCCollections.isNotEmpty(syncParams)) {
                    rosterSynDataList.addAll(syncParams);
                }
            }
        }
        // 校验档案排班时间轴数据
        Set<Long> checkParam = AttFileScheduleCheckService.getInstance().getCheckParam(scheduleDyMap.values().stream()
                .flatMap(Collection::stream).toArray(DynamicObject[]::new));
        String periodCheckMsg = AttFileScheduleCheckService.getInstance().attPeriodSerialCheck(checkParam);
        if (HRStringUtils.isNotEmpty(periodCheckMsg)) {
            getOption().setVariableValue("period_check_msg", periodCheckMsg);
        }
    }

    /**
     * Pulls just the WS-type rows out of the existing schedules, keyed by file boid. Files without
     * WS rows are absent, and a null or empty input yields an empty map.
     */
    private Map<Long, List<DynamicObject>> getExistWorkScheduleFromCache(Map<Long, Map<String, List<DynamicObject>>> existBaseScheduleMap) {
        if (WTCCollections.isEmpty(existBaseScheduleMap)) {
            return Collections.emptyMap();
        }
        String wsPageNumber = AttFileScheduleConfig.WS.getPageNumber();
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(existBaseScheduleMap.size());
        for (Map.Entry<Long, Map<String, List<DynamicObject>>> entry : existBaseScheduleMap.entrySet()) {
            Map<String, List<DynamicObject>> scheduleTypeMap = entry.getValue();
            if (scheduleTypeMap != null && scheduleTypeMap.containsKey(wsPageNumber)) {
                result.put(entry.getKey(), scheduleTypeMap.get(wsPageNumber));
            }
        }
        return result;
    }

    /**
     * 为排班组信息生成同步花名册DTO
     * @param schDyList          排班组中心表
     */
    private List<Map<String, String>> genSyncRosterParam(List<DynamicObject> schDyList, Map<Long, List<DynamicObject>> existWsMap) {
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(schDyList.size());
        for (DynamicObject schDy : schDyList) {
            Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(schDy, "attfileid");
            Long newWsId = WTCDynamicObjectUtils.getBaseDataId(schDy, AttFileScheduleConfig.WS.getKey());
            List<DynamicObject> existWsList = existWsMap.get(attFileBoId);
            Set<Long> existRepeatWsIdSet = null;
            if (WTCCollections.isNotEmpty(existWsList)) {
                Date schStartDate = schDy.getDate("startdate");
                Date schEndDate = schDy.getDate("enddate");
                existRepeatWsIdSet = Sets.newHashSetWithExpectedSize(existWsList.size());
                for (DynamicObject existWs : existWsList) {
                    Date existStartDate = existWs.getDate("startdate");
                    Date existEndDate = existWs.getDate("enddate");
                    // Ranges are closed: a row counts as separate only when it starts after the
                    // existing end or ends before the existing start. With days as numbers, new
                    // 1–10 against existing 11–20 is skipped, while existing 10–20 overlaps on day
                    // 10.
                    if (schStartDate.compareTo(existEndDate) > 0 || schEndDate.compareTo(existStartDate) < 0) {
                        continue;
                    }
                    // 只记录第一个时间重叠的排班组
                    existRepeatWsIdSet.add(WTCDynamicObjectUtils.getBaseDataId(existWs, AttFileScheduleConfig.WS.getKey()));
                    break;
                }
            }
            // 现有重叠的排班组与新排班组一致，无需再进行花名册同步
            if (existRepeatWsIdSet != null && existRepeatWsIdSet.size() == 1 && existRepeatWsIdSet.contains(newWsId)) {
                continue;
            }
            List<Map<String, String>> syncParams = AttFileScheduleService.getInstance().getSyncRosterParam(new DynamicObject[]{schDy});
            if (WTCCollections.isNotEmpty(syncParams)) {
                result.addAll(syncParams);
            }
        }
        return result;
    }

    /**
     * 生效数据重命名
     * 当前档案的结束日期落在某个生效中的历史版本期间内时，沿用该历史版本的档案名称
     * @param dataEntities
     */
    private void renamingVersionDataInEffect(DynamicObject[] dataEntities) {
        Set<Long> attFileBoIdSet = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getLong("boid"))
                .collect(Collectors.toSet());
        // 不查询当前版本
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetBoIds(attFileBoIdSet);
        queryParam.setBeCurrent(false);
        queryParam.setProperties("textname, boid, bsed, bsled");
        // 生效历史档案
        Set<String> hisDataStatus = Sets.newHashSet(WTCCommonHisService.getEffectDataStatus());
        queryParam.setHisStatus(hisDataStatus);
        // 查询档案
        List<DynamicObject> existsAttFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        Map<Long, List<DynamicObject>> existsAttFileMap = existsAttFileDys.stream()
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        for (DynamicObject currentDy : dataEntities) {
            List<DynamicObject> existsAttFileDyList = existsAttFileMap.get(currentDy.getLong("boid"));
            if (existsAttFileDyList == null || existsAttFileDyList.size() == 0){
                continue;
            }
            for (DynamicObject existsAttFileDy : existsAttFileDyList) {
                // 历史档案生效期间
                Date existsAttFileBsed = existsAttFileDy.getDate("bsed");
                Date existsAttFileBsled = existsAttFileDy.getDate("bsled");
                // 当前档案结束日期
                Date currentAttFileBsled = currentDy.getDate("bsled");
                // 判断当前档案结束日期是否在历史档案生效期间内
                boolean isAllDateIsNotNull = existsAttFileBsed != null && existsAttFileBsled != null && currentAttFileBsled != null;
                if (isAllDateIsNotNull && currentAttFileBsled.compareTo(existsAttFileBsed) >= 0 && currentAttFileBsled.compareTo(existsAttFileBsled) <= 0){
                    currentDy.set("textname", existsAttFileDy.get("textname"));
                }
            }
        }
    }

    /**
     * description: 控制返回的信息
     */
    public void onReturnOperation(ReturnOperationArgs returnOperationArgs) {
        final IOperationResult operationResult = returnOperationArgs.getOperationResult();
        if (sbOfCertMsg.length() > 10){
            operationResult.setMessage(sbOfCertMsg.toString());
        }
    }

    @Override
    public void rollbackOperation(RollbackOperationArgs rollbackOperationArgs) {
        // Releases the cache entry taken in beforeExecuteOperationTransaction, so a failed update
        // does not leave the files marked as locked.
        AttFileSyncService.getInstance().removeFileSynOpCache(getOption(), "fileRemoveBoId");
    }

    /**
     * Roster sync runs only here, after commit, so it never happens for a rolled-back update. The
     * first argument is true when more than one parameter map is sent. The lock cache entry is
     * released afterwards.
     */
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        if (WTCCollections.isNotEmpty(rosterSynDataList)) {
            // 事务提交后执行花名册同步
            AttFileScheduleService.getInstance().fileSyncRoster(rosterSynDataList.size() > 1, rosterSynDataList, null);
        }
        AttFileSyncService.getInstance().removeFileSynOpCache(getOption(), "fileRemoveBoId");
    }
}
