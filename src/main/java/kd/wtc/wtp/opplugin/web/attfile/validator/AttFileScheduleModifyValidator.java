/*
 * Builds and checks the schedule records that follow from each attendance file being modified,
 * reporting errors against the originating data entity. The existing schedules of every base-plan
 * type are queried first, grouped by file boid. Each file is then turned into one new schedule
 * object per schedule type that has a value, and the start date of a time-history type depends on
 * whether that file already has a schedule of that type. Attendance mode is checked per record,
 * while card numbers and work-schedule shift overlap are checked in batches over all records. The
 * generated schedules and the existing-schedule lookup are then put into the caller's
 * scheduleCache under the two public keys.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleService;

public class AttFileScheduleModifyValidator extends AbstractValidator {
    private static final Log LOG = LogFactory.getLog(AttFileScheduleModifyValidator.class);

    /**
     * Accepted attendance-mode codes. validateAttMode raises a fatal error for any generated mode
     * value outside these three.
     */
    private static final Set<String> MODE_SET = ImmutableSetUtil.of(
            AttModeEnum.NO_CARD.getCode(),
            AttModeEnum.ONES_CARD.getCode(),
            AttModeEnum.MANY_CARD.getCode());

    /**
     * Caller-owned map that is written only at the end of validate. When it is null, the generated
     * and queried data are simply not published.
     */
    private final Map<String, Object> scheduleCache;

    /**
     * Key under which validate stores the map from schedule type to the generated schedule
     * objects.
     */
    public static final String SCHEDULE_DY_MAP_KEY = "scheduleDyMap";
    /**
     * Key under which validate stores the nested map from file boid, through page number, to the
     * existing schedules.
     */
    public static final String EXIST_BASE_SCHEDULE_MAP_KEY = "existBaseScheduleMap";

    public AttFileScheduleModifyValidator(Map<String, Object> scheduleCache) {
        this.scheduleCache = scheduleCache;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // With nothing to validate, no query is run and scheduleCache is left untouched.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        AttFileScheduleConfig[] values = AttFileScheduleConfig.values();

        // Only schedule types that produced at least one object for some record get an entry. Each
        // list keeps the order of the data entities.
        Map<AttFileScheduleConfig, List<DynamicObject>> scheduleDyMap =
                Maps.newHashMapWithExpectedSize(values.length);

        // 考勤牌卡号校验相关
        List<DynamicObject> cardScheduleDyList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // Links each generated card schedule back to the entity that receives its error, because
        // checkCard reports errors by list position, not by entity.
        Map<DynamicObject, ExtendedDataEntity> cardDyToEntityMap = Maps.newHashMapWithExpectedSize(dataEntities.length);

        // 工时方案校验相关
        List<DynamicObject> wsScheduleDyList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        Map<DynamicObject, ExtendedDataEntity> wsDyToEntityMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // checkShiftOverlap takes file entities in a list parallel to the schedule list, so the
        // file behind each work-schedule object must be kept.
        Map<DynamicObject, DynamicObject> wsDyToFileEntityMap = Maps.newHashMapWithExpectedSize(dataEntities.length);

        // 预加载基础方案数据
        Map<AttFileScheduleConfig, Set<Long>> scheduleBoIdMap = collectScheduleBoIdsByType(dataEntities);
        // This must be built before the main loop, because genSingleAttFileSchDy reads it to
        // choose the start date of time-history types.
        Map<Long, Map<String, List<DynamicObject>>> existBaseScheduleMap =
                queryExistBaseScheduleByType(scheduleBoIdMap);

        // 主循环：生成方案数据 + 收集需要批量校验的数据（不含考勤方式）
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject fileEntity = entity.getDataEntity();

            for (AttFileScheduleConfig scheduleEnum : values) {
                DynamicObject scheduleDy = genSingleAttFileSchDy(scheduleEnum, fileEntity, existBaseScheduleMap);
                if (scheduleDy == null) {
                    continue;
                }
                scheduleDyMap.computeIfAbsent(scheduleEnum, k -> Lists.newArrayListWithExpectedSize(dataEntities.length)).add(scheduleDy);

                if (AttFileScheduleConfig.CARD.equals(scheduleEnum)) {
                    String card = scheduleDy.getString(AttFileScheduleConfig.CARD.getKey());
                    // A schedule with an empty card number is not sent to the batch card check.
                    if (HRStringUtils.isNotEmpty(card)) {
                        cardScheduleDyList.add(scheduleDy);
                        cardDyToEntityMap.put(scheduleDy, entity);
                    }
                }
                if (AttFileScheduleConfig.WS.equals(scheduleEnum)) {
                    wsScheduleDyList.add(scheduleDy);
                    wsDyToEntityMap.put(scheduleDy, entity);
                    wsDyToFileEntityMap.put(scheduleDy, fileEntity);
                }
                if (AttFileScheduleConfig.MODE.equals(scheduleEnum)) {
                    // Attendance mode needs no cross-record data, so it is checked at once rather
                    // than batched.
                    validateAttMode(entity, scheduleDy);
                }
            }
        }

        // 批量校验：考勤牌卡号
        batchValidateCard(cardScheduleDyList, cardDyToEntityMap);

        // 批量校验：工时方案
        batchValidateWorkSchedule(wsScheduleDyList, wsDyToEntityMap, wsDyToFileEntityMap);

        // An empty map is not put, so any entry already stored under that key stays unchanged.
        if (scheduleCache != null) {
            if (WTCCollections.isNotEmpty(scheduleDyMap)) {
                scheduleCache.put(SCHEDULE_DY_MAP_KEY, scheduleDyMap);
            }
            if (WTCCollections.isNotEmpty(existBaseScheduleMap)) {
                scheduleCache.put(EXIST_BASE_SCHEDULE_MAP_KEY, existBaseScheduleMap);
            }
        }
    }

    /**
     * 批量校验考勤牌卡号
     */
    private void batchValidateCard(List<DynamicObject> cardScheduleDyList,
                                   Map<DynamicObject, ExtendedDataEntity> cardDyToEntityMap) {
        if (WTCCollections.isEmpty(cardScheduleDyList)) {
            return;
        }
        // 错误信息按列表下标存放
        Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(cardScheduleDyList.size());
        // checkCard fills cardCheckErrMap with keys that are positions in cardScheduleDyList. The
        // list must not be reordered between this call and the loop below.
        AttFileFormUtils.checkCard(cardScheduleDyList, cardCheckErrMap, false, false);

        if (WTCCollections.isEmpty(cardCheckErrMap)) {
            return;
        }
        // Each position is mapped back to its schedule object and then to its entity. For example,
        // key "2" reaches the third card schedule and the record that produced it.
        for (int i = 0; i < cardScheduleDyList.size(); i++) {
            String indexKey = String.valueOf(i);
            if (cardCheckErrMap.containsKey(indexKey)) {
                DynamicObject cardDy = cardScheduleDyList.get(i);
                ExtendedDataEntity entity = cardDyToEntityMap.get(cardDy);
                if (entity != null) {
                    this.addFatalErrorMessage(entity, cardCheckErrMap.get(indexKey));
                }
            }
        }
    }

    /**
     * 批量校验工时方案
     */
    private void batchValidateWorkSchedule(List<DynamicObject> wsScheduleDyList,
                                           Map<DynamicObject, ExtendedDataEntity> wsDyToEntityMap,
                                           Map<DynamicObject, DynamicObject> wsDyToFileEntityMap) {
        if (WTCCollections.isEmpty(wsScheduleDyList)) {
            return;
        }
        // The file entities are listed in the same order as wsScheduleDyList, so position i of
        // both lists describes the same record.
        List<DynamicObject> fileEntityList = wsScheduleDyList.stream()
                .map(wsDyToFileEntityMap::get)
                .collect(Collectors.toList());

        // The overlap is computed once for all work-schedule objects. checkShiftOverLapEntity then
        // reads each object's result and returns a non-empty message only when it overlaps.
        Map<String, Boolean> overlapResultMap = AttFileScheduleCheckService.getInstance()
                .checkShiftOverlap(AttFileScheduleConfig.WS.getPageNumber(), wsScheduleDyList, fileEntityList);

        if (WTCCollections.isEmpty(overlapResultMap)) {
            return;
        }
        for (DynamicObject wsDy : wsScheduleDyList) {
            String errMsg = AttFileScheduleCheckService.getInstance().checkShiftOverLapEntity(overlapResultMap, wsDy);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                ExtendedDataEntity entity = wsDyToEntityMap.get(wsDy);
                if (entity != null) {
                    this.addFatalErrorMessage(entity, errMsg);
                }
            }
        }
    }

    /**
     * 收集需要校验的方案按类型分组BoId
     */
    private Map<AttFileScheduleConfig, Set<Long>> collectScheduleBoIdsByType(ExtendedDataEntity[] dataEntities) {
        // Only base-plan schedule types are collected. When there are none, the later query step
        // returns an empty map and runs no query.
        AttFileScheduleConfig[] basePlanConfigs = AttFileScheduleConfig.getAllBasePlanScheduleEnum();
        if (basePlanConfigs == null || basePlanConfigs.length == 0) {
            return Collections.emptyMap();
        }

        Map<AttFileScheduleConfig, Set<Long>> result = Maps.newHashMapWithExpectedSize(basePlanConfigs.length);

        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject fileEntity = entity.getDataEntity();

            for (AttFileScheduleConfig scheduleEnum : basePlanConfigs) {
                if (!hasScheduleFieldValue(scheduleEnum, fileEntity)) {
                    continue;
                }
                // The set removes repeated boids, so two records of the same file add one boid to
                // that type's query.
                result.computeIfAbsent(scheduleEnum, k -> Sets.newHashSetWithExpectedSize(dataEntities.length))
                        .add(fileEntity.getLong("boid"));
            }
        }
        return result;
    }

    /**
     * 判断方案字段是否有有效值
     */
    private boolean hasScheduleFieldValue(AttFileScheduleConfig scheduleEnum, DynamicObject fileEntity) {
        // The property must exist on the entity type before get is called with that key. A file
        // type without the field counts as having no value.
        if (!fileEntity.getDataEntityType().getProperties().containsKey(scheduleEnum.getKey())) {
            return false;
        }
        Object schValue = fileEntity.get(scheduleEnum.getKey());
        if (schValue == null) {
            return false;
        }
        // For the card type an empty string also counts as no value. Other types need only a
        // non-null value.
        if (AttFileScheduleConfig.CARD.equals(scheduleEnum) && HRStringUtils.isEmpty((String) schValue)) {
            return false;
        }
        return true;
    }

    /**
     * 校验考勤方式
     */
    private void validateAttMode(ExtendedDataEntity entity, DynamicObject scheduleDy) {
        String mode = scheduleDy.getString(AttFileScheduleConfig.MODE.getKey());
        if (!MODE_SET.contains(mode)) {
            this.addFatalErrorMessage(entity, ResManager.loadKDString("考勤方式不符合要求。", "AttFileScheduleValidate_25",
                    "wtc-wtp-opplugin", new Object[0]));
        }
    }

    /**
     * 按方案类型分批查询已有基础方案数据
     */
    private Map<Long, Map<String, List<DynamicObject>>> queryExistBaseScheduleByType(
            Map<AttFileScheduleConfig, Set<Long>> scheduleBoIdMap) {

        if (WTCCollections.isEmpty(scheduleBoIdMap)) {
            return Collections.emptyMap();
        }

        // 按boId总数预估容量
        int totalBoIdCount = scheduleBoIdMap.values().stream()
                .mapToInt(Set::size)
                .sum();
        // The size is an upper estimate. For example, two types holding 3 and 2 boids give 5, even
        // if both types name the same files.
        Map<Long, Map<String, List<DynamicObject>>> result = Maps.newHashMapWithExpectedSize(totalBoIdCount);

        for (Map.Entry<AttFileScheduleConfig, Set<Long>> entry : scheduleBoIdMap.entrySet()) {
            AttFileScheduleConfig scheduleEnum = entry.getKey();
            Set<Long> boIdSet = entry.getValue();

            if (WTCCollections.isEmpty(boIdSet)) {
                continue;
            }

            AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
            queryParam.setFileBoIdSet(boIdSet);
            // Only the listed fields are requested: the ids, the date range and the field of this
            // schedule type.
            queryParam.setLoad(Boolean.FALSE);
            queryParam.setProperties("id,attfileid,attfileid.id,startdate,enddate," + scheduleEnum.getKey());

            // 查询结果：boId -> 方案列表
            Map<Long, List<DynamicObject>> scheduleMap = AttFileScheduleServiceImpl.getInstance()
                    .queryAttFileSchedule(scheduleEnum, queryParam);

            // 按方案类型分组存入嵌套Map
            for (Map.Entry<Long, List<DynamicObject>> scheduleEntry : scheduleMap.entrySet()) {
                Long attFileBoId = scheduleEntry.getKey();
                // The inner map holds at most one list per queried type, so the number of types is
                // used as its size.
                Map<String, List<DynamicObject>> scheduleTypeMap = result.computeIfAbsent(attFileBoId,
                        k -> Maps.newHashMapWithExpectedSize(scheduleBoIdMap.size()));
                // The key is the type's page number, the same key genSingleAttFileSchDy uses when
                // looking up the existing schedules.
                scheduleTypeMap.put(scheduleEnum.getPageNumber(), scheduleEntry.getValue());
            }
        }

        return result;
    }

    /**
     * 生成单个方案实体
     */
    private DynamicObject genSingleAttFileSchDy(AttFileScheduleConfig scheduleEnum, DynamicObject fileEntity,
                                                Map<Long, Map<String, List<DynamicObject>>> existBaseScheduleMap) {
        long attFileBoId = fileEntity.getLong("boid");

        // When the field has no value, no schedule of this type is made for the file, and the
        // caller skips it.
        if (!hasScheduleFieldValue(scheduleEnum, fileEntity)) {
            return null;
        }

        // Each generated schedule gets a fresh global id, so the objects made in one run never
        // share an id.
        DynamicObject scheduleDy = AttFileScheduleService.getInstance()
                .genNewFileSchDy(scheduleEnum, DB.genGlobalLongId(), fileEntity);
        if (scheduleDy == null) {
            return null;
        }

        // By default the schedule spans the file's bsed to bsled.
        Date startDate = fileEntity.getDate("bsed");
        Date endDate = fileEntity.getDate("bsled");

        // A time-history type with no existing schedule for this file starts at the file's
        // startdate instead, when that date is set. A type that is not among the base-plan types
        // is never queried, so it always takes this branch.
        if (scheduleEnum.isTimeHis()) {
            Map<String, List<DynamicObject>> existScheduleTypeMap = existBaseScheduleMap.get(attFileBoId);
            boolean hasExistSchedule = false;
            if (existScheduleTypeMap != null) {
                List<DynamicObject> existScheduleList = existScheduleTypeMap.get(scheduleEnum.getPageNumber());
                if (WTCCollections.isNotEmpty(existScheduleList)) {
                    hasExistSchedule = true;
                }
            }
            if (!hasExistSchedule) {
                Date fileStartDate = fileEntity.getDate("startdate");
                if (fileStartDate != null) {
                    startDate = fileStartDate;
                }
            }
        }

        scheduleDy.set("startdate", startDate);
        scheduleDy.set("enddate", endDate);

        return scheduleDy;
    }
}
