/*
 * Checks attendance-file records before they are saved and adds a fatal error to each record that
 * fails. It works only on records not already marked as failed. validate() gets a map of save data
 * keyed by relationship id, either from the serialized "fileCoreDataVo" option or by loading it.
 * It then fills default effective dates, loads the referenced attendance periods in one query, and
 * runs the card check and the batch add-file check. validatorHelper gives new records ids, asks
 * the schedule service about shift-period overlaps, and then reports each record's errors. The
 * defaulted bsed feeds both the period check and the overlap probe, so the defaulting step must
 * come first.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.business.attfile.dto.CheckAddAttFileParam;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileCoreDataVo;
import kd.wtc.wtp.common.model.file.FileSaveDto;

public class AttFileBaseSaveValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(AttFileBaseSaveValidator.class);

    /**
     * Save data keyed by Long relationship id and passed to checkAddAttFile. It is filled from the
     * option variable, or loaded in validate() only when it is still null.
     */
    private Map<Long, FileSaveDto> depempToFileCoreDataVo;

    @Override
    public void validate() {
        super.validate();
        // Uses only records that super.validate() and earlier validators have not already marked
        // as failed. An empty result ends validation.
        ExtendedDataEntity[] dataEntities = this.getValidateSuccessData().toArray(new ExtendedDataEntity[0]);
        if(dataEntities.length == 0) {
            return;
        }
        // Only the first record is used, and only for the info log below.
        ExtendedDataEntity dataEntity = dataEntities[0];

        Map<String, String> variables = this.getOption().getVariables();
        if (variables.containsKey("fileCoreDataVo")) {
            String variableValue = this.getOption().getVariableValue("fileCoreDataVo");
            // An empty variable gives null. The map then stays unset and is loaded from the
            // empposorgrel ids below.
            FileCoreDataVo fileCoreDataVo = StringUtils.isEmpty(variableValue) ? null : SerializationUtils.fromJsonString(variableValue, FileCoreDataVo.class);
            if (fileCoreDataVo != null) {
                this.depempToFileCoreDataVo = fileCoreDataVo.getEmpPosOrgRelToFileCoreDataVo();
            }
        }

        if (LOG.isInfoEnabled() && null != dataEntity.getDataEntity()) {
            AttFileFormUtils.logAttFileField(dataEntity.getDataEntity(), "validate", LOG);
        }

        if (this.depempToFileCoreDataVo == null) {
            // Takes one id per record, in record order. Duplicate ids are not removed.
            List<Long> empPosOrgRelIdList = Arrays.stream(dataEntities).map(data -> data.getDataEntity().getLong("empposorgrel.id")).collect(Collectors.toList());
            this.depempToFileCoreDataVo = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(empPosOrgRelIdList);
        }

        //设置默认值
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        // Defaults bsed to startdate and bsled to the history maximum end date. This must happen
        // before the period and overlap checks, which both read bsed.
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject fileEntity = dataEntities[i].getDataEntity();
            if (null == fileEntity.getDate("bsed")) {
                fileEntity.set("bsed", fileEntity.getDate("startdate"));
            }
            if (null == fileEntity.getDate("bsled")) {
                fileEntity.set("bsled",maxEndDate);
            }
        }

        //批量取出考勤期间对象
        Set<Long> periodSets = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("period.id")).collect(Collectors.toSet());
        HRBaseServiceHelper attPeriodHelper = new HRBaseServiceHelper("wtp_attperiod");
        // If the query returns a duplicate id, the first object is kept. A record with period id 0
        // finds nothing here, but checkAttPeriod skips id 0.
        Map<Long, DynamicObject> periodMap = Arrays.stream(attPeriodHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", periodSets)}
        )).collect(Collectors.toMap(
                dy -> dy.getLong("id"),
                Function.identity(),
                (v1, v2) -> v1
        ));

        List<DynamicObject> fileDyList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        //部分字段校验
        Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // Error messages come back keyed by the record's position as a string, so the first
        // record's message sits under "0". That is why the lookup below uses
        // String.valueOf(index).
        AttFileFormUtils.checkCard(fileDyList, cardCheckErrMap, true, true);
        for (int index = 0; index < dataEntities.length; index++) {
            ExtendedDataEntity entity = dataEntities[index];
            //校验失败时添加错误信息
            if (WTCMaps.isNotEmpty(cardCheckErrMap)) {
                String errMsg = cardCheckErrMap.get(String.valueOf(index));
                if (WTCStringUtils.isNotEmpty(errMsg)) {
                    addFatalErrorMessage(entity, errMsg);
                }
            }

        }

        Map<String, Object> cusMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> optionMap = this.getOption().getVariables();
        cusMap.put("sourcetype", optionMap.get("sourcetype"));
        cusMap.put("fromcoordination", optionMap.get("fromcoordination"));

        // The returned error sets are keyed by the Integer position of each record in fileDyList.
        // validatorHelper reads them by that same position.
        Map<Integer, Set<String>> stringSetMap = AttFileCheckService.getInstance().checkAddAttFile(CheckAddAttFileParam.of(this.depempToFileCoreDataVo, fileDyList, true));
        validatorHelper(periodMap, stringSetMap);
    }

    private void validatorHelper(Map<Long, DynamicObject> periodMap, Map<Integer, Set<String>> errSetMap){
        // Takes the success list again rather than reusing the caller's array.
        ExtendedDataEntity[] dataEntities = this.getValidateSuccessData().toArray(new ExtendedDataEntity[0]);
        Set<Long> employeeIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("employee.id")).collect(Collectors.toSet());
        int size = employeeIds.size();
        List<Map<String, Object>> queryParam = Lists.newArrayListWithExpectedSize(size);
        List<DynamicObject> fileDyList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // Must run before ids are read below, so that new records carry generated ids. Those ids
        // become both boid and the keys of checkWsMap.
        setId(fileDyList);
        Map<Long, DynamicObject> checkWsMap = Maps.newHashMapWithExpectedSize(fileDyList.size());
        DynamicObjectType wsEntityType = EntityMetadataCache.getDataEntityType(AttFileScheduleConfig.WS.getPageNumber());
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (int i = 0; i < fileDyList.size(); i++) {
            DynamicObject fileCheckDy = fileDyList.get(i);
            long temBoId = fileCheckDy.getLong("id");
            // boid is made equal to id, because the overlap result is looked up by boid in
            // checkWSSIfOverlap.
            fileCheckDy.set("boid",temBoId);
            // Builds a WS-type probe object that runs from the record's bsed to the maximum end
            // date and carries the selected WS id. It describes the schedule the save would
            // create.
            DynamicObject wsSchDy = (DynamicObject) wsEntityType.createInstance();
            wsSchDy.set("startdate",fileCheckDy.getDate("bsed"));
            wsSchDy.set("enddate",maxEndDate);
            wsSchDy.set(AttFileScheduleConfig.WS.getKey(),
                    WTCDynamicObjectUtils.getBaseDataId(fileCheckDy, AttFileScheduleConfig.WS.getKey()));
            checkWsMap.put(temBoId,wsSchDy);
        }
        if (!checkWsMap.isEmpty()) {
            // One file per employee id; when an employee has several records, the first one wins.
            Map<Long, DynamicObject> checkFileMap = fileDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("employee.id"),
                    Function.identity(), (v1, v2) -> v1));
            // When there are no records, queryParam stays the empty list created above.
            queryParam = AttFileCheckService.getInstance().getWsOverlapQueryParam(employeeIds, checkWsMap, checkFileMap);
        }
        // The result is keyed by boid + "_" + WS id, with true meaning the periods overlap.
        Map<String, Boolean> shiftIfOverlapReturnMap = (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap",
                new Object[]{queryParam});

        if (LOG.isDebugEnabled()) {
            LOG.debug("errSetMap : {}; dataEntities size : {}; dataEntities personId : {}",
                    JSON.toJSONString(errSetMap),
                    dataEntities.length,
                    JSON.toJSONString(Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("employee_id")).collect(Collectors.toList())
                    )
            );
        }
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity entity = dataEntities[i];
            DynamicObject checkDataEntity = entity.getDataEntity();
            if (null != errSetMap && !errSetMap.isEmpty()) {
                Set<String> errSet = errSetMap.get(i);
                if (!CollectionUtils.isEmpty(errSet)) {
                    errSet.remove("showNewConfirm"); // showNewConfirm 不作为错误信息显示
                    for (String errMsg : errSet) {
                        addFatalErrorMessage(entity, errMsg);
                    }
                }
            }
            // 校验卡号
            checkCard(checkDataEntity, entity);
            // 校验所选考勤周期的考勤期间生效日期是否小于本次生效日期
            checkAttPeriod(checkDataEntity, periodMap, entity);
            // 校验调整后、调整前的班制周期是否重叠
            checkWSSIfOverlap(entity, checkDataEntity, shiftIfOverlapReturnMap);
        }
    }

    /**
     * Gives ids from ID.genLongIds only to records whose id is 0, assigned in list order. Records
     * that already have an id keep it.
     */
    private static void setId(List<DynamicObject> fileDyList) {
        List<DynamicObject> idZeroList = fileDyList.stream().filter(dy -> dy.getLong("id") == 0L).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(idZeroList)) {
            long[] temBoIds = ID.genLongIds(idZeroList.size());
            for (int i = 0; i < idZeroList.size(); i++) {
                idZeroList.get(i).set("id", temBoIds[i]);
            }
        }
    }

    /**
     * 卡号校验
     * @param checkDataEntity 档案
     * @param entity 档案扩展类
     */
    private void checkCard(DynamicObject checkDataEntity, ExtendedDataEntity entity) {
        if (checkDataEntity.getLong("employee.id") == 0L) {
            checkDataEntity.set("employee", checkDataEntity.getLong("employee.id"));
        }
        String card = checkDataEntity.getString("card");
        String mode = checkDataEntity.getString("mode");
        // Whether a card is required depends on the record's mode. A non-empty message means the
        // check failed.
        String cardMsg = DataBaseValidatorService.checkCard(
                card,
                AttFileFormUtils.getCardIsMustInput(mode));
        if (HRStringUtils.isNotEmpty(cardMsg)) {
            addFatalErrorMessage(entity, cardMsg);
        }
    }

    /**
     * 校验所选考勤周期的考勤期间生效日期是否小于本次生效日期
     * @param checkDataEntity 本次保存的档案数据
     * @param entity 本次保存的档案扩展类数据
     * @param periodMap key=考勤期间ID，value=考勤期间
     */
    private void checkAttPeriod(DynamicObject checkDataEntity, Map<Long, DynamicObject> periodMap, ExtendedDataEntity entity) {
        Date begin = checkDataEntity.getDate("bsed");
        long periodId = checkDataEntity.getLong("period.id");
        // Records with no period selected skip this check, and so do records whose period is not in
        // the map loaded in validate(): AttFileRulePlanValidator reports a missing period.
        if (periodId != 0L && periodMap.containsKey(periodId)) {
            DynamicObject dynamicObject = periodMap.get(periodId);
            DynamicObjectCollection attPeriodEntryList = dynamicObject.getDynamicObjectCollection("attperiodentry");
            if (CollectionUtils.isEmpty(attPeriodEntryList)) {
                addFatalErrorMessage(entity, ResManager.loadKDString(
                        "不能选择考勤期间为空的考勤周期。",
                        "AttFileBaseSaveValidator_1", "wtc-wtp-opplugin"));
                return;
            }
            // Sorts the entries of the loaded period in place, by begindate ascending, so entry 0
            // is the earliest.
            attPeriodEntryList.sort(Comparator.comparing(entry -> entry.getDate("begindate")));
            Date attPeriodEntryDate = attPeriodEntryList.get(0).getDate("begindate");
            // For example, if the earliest entry begins on day 10 and bsed is day 5, the message
            // gives day 10 twice, then day 5, then day 9. Days 5 through 9 are then reported as
            // having no attendance result.
            if (attPeriodEntryDate.getTime() > begin.getTime()) {
                String message = ResManager.loadKDString(
                        "所选考勤周期最早的考勤期间开始日期为%1$s，本次输入的开始日期早于%2$s，会导致%3$s至%4$s期间无法出考勤结果，请先去维护考勤周期。",
                        "AttFileBaseSaveValidator_4", "wtc-wtp-opplugin"
                );
                Date attPeriodEntryDateLess = HRDateTimeUtils.addDay(attPeriodEntryDate, -1L);
                String formatAttPeriodEntryDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attPeriodEntryDate);
                String formatAttFileDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(begin);
                String attPeriodEntryDateLessStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attPeriodEntryDateLess);
                message = String.format(
                        Locale.ROOT,
                        message,
                        formatAttPeriodEntryDate,
                        formatAttPeriodEntryDate,
                        formatAttFileDate,
                        attPeriodEntryDateLessStr);
                addFatalErrorMessage(entity, message);
            }
        }
    }

    /**
     * 校验调整后、调整前的班制周期是否重叠
     *
     * @param entity 实体扩展类
     * @param attFile 已保存或者新生成的档案
     * @param shiftIfOverlapReturnMap key = 档案boid+"_"+调整后班制周期，重叠即返回true
     */
    private void checkWSSIfOverlap(ExtendedDataEntity entity, DynamicObject attFile, Map<String, Boolean> shiftIfOverlapReturnMap) {
        // Runs only when a WS is selected. With boid 1001 and WS id 7, the lookup key is "1001_7".
        // A true result reports the day before bsed together with bsed.
        long wsId = WTCDynamicObjectUtils.getBaseDataId(attFile, AttFileScheduleConfig.WS.getKey());
        if (wsId != 0) {
            long fileBoId = attFile.getLong("boid");
            Boolean ifOverlap = shiftIfOverlapReturnMap.get(fileBoId + "_" + wsId);
            if (ifOverlap != null && ifOverlap) {
                Date bsedDate = attFile.getDate("bsed");
                String bsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsedDate);
                Date beforeBsedDate = HRDateTimeUtils.addDay(bsedDate, -1L);
                String beforeBsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(beforeBsedDate);
                addFatalErrorMessage(entity, AttFileKDString.getShiftPeriodOverlapTips(beforeBsedDateStr, bsedDateStr));
            }
        }
    }

    /**
     * Returns a modifiable copy of all data entities minus the false ones. removeAll therefore
     * never touches the framework's own array.
     */
    private List<ExtendedDataEntity> getValidateSuccessData() {
        List<ExtendedDataEntity> successList = WTCCollections.modifiableList(this.getDataEntities());
        List<ExtendedDataEntity> falseDataEntities = this.getFalseDataEntities();
        if (WTCCollections.isNotEmpty(falseDataEntities)) {
            successList.removeAll(falseDataEntities);
        }
        return successList;
    }
}
