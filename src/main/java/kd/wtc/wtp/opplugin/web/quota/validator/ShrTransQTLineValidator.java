/*
 * Checks imported quota detail lines against attendance files and fills in their file links. It
 * queries every attendance file for the employee numbers found on lines that carry a sourcesyskey,
 * then groups the results by employee number. For each such line, getAttfileByInterscetion picks
 * the on-job file version whose bsed–bsled period meets the line's generation period, and also that
 * version's business-object record. A line missing either record is failed. Otherwise both are set
 * on the line, and the generation and use start dates may be moved to the business object's start
 * date. When the operate variable is "syncData", qtLineSave then saves the lines that passed, in
 * batches, and reports save failures on the same entities.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class ShrTransQTLineValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(ShrTransQTLineValidator.class);
    /**
     * Maximum number of lines passed to one save call in qtLineSave; for example, 2500 lines give
     * calls of 1000, 1000 and 500.
     */
    private static final int BATCH_SIZE = 1000;

    @Override
    public void validate() {
        super.validate();
        // An empty or null array ends validation here, so neither the file lookup nor the syncData
        // save runs.
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            LOG.info("ShrTransQTLineValidator dataEntities is null");
            return;
        }
        LOG.info("ShrTransQTLineValidator size:{}", dataEntities.length);
        //过滤数据，只获取迁移进来的数据。
        List<ExtendedDataEntity> extendedDataEntityList = Arrays.stream(dataEntities)
                .filter(extendedDataEntity -> WTCStringUtils.isNotEmpty(
                        extendedDataEntity.getDataEntity().getString("sourcesyskey")))
                .collect(Collectors.toList());
        // Only lines with a non-empty sourcesyskey supply employee numbers for the file query and
        // are checked below; other lines are left as they are.
        List<DynamicObject> qtLDys = extendedDataEntityList.stream().map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        //根据员工编号查询所有档案信息
        List<DynamicObject> employeeLst = qtLDys.stream()
                .map(dynamicObject -> dynamicObject.getDynamicObject("employeeid"))
                .filter(Objects::nonNull).collect(Collectors.toList());
        // Duplicate employee numbers can appear when one employee has several lines; they only
        // repeat values inside the "in" filter.
        List<String> empnumbers = employeeLst.stream()
                .map(dynamicObject -> dynamicObject.getString("empnumber")).collect(Collectors.toList());
        // Besides the base properties, the query loads usablestatus and the employee fields;
        // employee.empnumber is the key used for grouping just below.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(
                WTCStringUtils.joinStr(AttFileQueryParam.baseProperties,
                        ",usablestatus,", "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"),
                new QFilter("empnumber", "in", empnumbers));
        attFileQueryParam.setBeCurrent(null);
        List<DynamicObject> attFilesByEmpnumbers = AttFileQueryServiceImpl.getInstance()
                .queryAttFiles(attFileQueryParam);
        // Each employee number maps to all of its file versions, so each line's lookup below reads
        // from memory instead of querying again.
        Map<String, List<DynamicObject>> attFilesGroupByEmpnum = attFilesByEmpnumbers.stream()
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("employee.empnumber")));

        SimpleDateFormat userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        for (ExtendedDataEntity dataEntity : extendedDataEntityList) {
            DynamicObject qtLineDy = dataEntity.getDataEntity();
            String empNum = qtLineDy.getString("employeeid.empnumber");
            Date genStartDate = qtLineDy.getDate("genstartdate");
            Date genEndDate = qtLineDy.getDate("genenddate");
            Date useStartDate = qtLineDy.getDate("usestartdate");
            Date useEndDate = qtLineDy.getDate("useenddate");
            //获取交集考勤信息
            DynamicObject attFileBo = getAttfileByInterscetion(attFilesGroupByEmpnum, empNum, genStartDate, genEndDate,
                    true);
            // Both calls use the same generation period: one returns the chosen file version
            // itself, the other returns the record whose id is that version's boid.
            DynamicObject attFile = getAttfileByInterscetion(attFilesGroupByEmpnum, empNum, genStartDate, genEndDate,
                    false);
            // The error message carries the employee number and both generation dates in the
            // user's date format; continue leaves the line's fields untouched.
            if (attFile == null || attFileBo == null) {
                addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("员工编号：%s，定额明细开始时间：%s，定额明细结束时间：%s，考勤档案为空。"
                        , "ShrTransQTLineValidator_0", "wtc-wtp-opplugin", new Object[0]), empNum, WTCDateUtils.date2Str(genStartDate,
                        userSimpleDateFormat), WTCDateUtils.date2Str(genEndDate, userSimpleDateFormat)));
                continue;
            }
            qtLineDy.set("attfilebo", attFileBo);
            qtLineDy.set("attfileid", attFile);

            // 如果考勤档案BO的开始时间在定额明细的生效开始/结束时间内，则生效开始时间置为考勤档案BO的开始时间。
            if (WTCDateUtils.betweenDate(attFileBo.getDate("startdate"), genStartDate, genEndDate)
                    && genEndDate.after(attFileBo.getDate("startdate"))) {
                // For example, if the business object starts partway through the generation
                // period, the period is shortened to begin on that day. If it started before
                // genStartDate, betweenDate fails and the date stays. The after check also rules
                // out a start that falls on genEndDate itself.
                qtLineDy.set("genstartdate", attFileBo.getDate("startdate"));
            }
            // 如果考勤档案BO的开始时间在定额明细的使用开始/结束时间内，则使用开始时间置为考勤档案BO的开始时间。
            if (WTCDateUtils.betweenDate(attFileBo.getDate("startdate"), useStartDate, useEndDate)
                    && useEndDate.after(attFileBo.getDate("startdate"))) {
                // Same adjustment as above, applied to the use period with useStartDate and
                // useEndDate.
                qtLineDy.set("usestartdate", attFileBo.getDate("startdate"));
            }
        }

        // Any value other than "syncData", including a missing one, makes this a validation-only
        // pass with no save.
        Map<String, String> variables = getOption().getVariables();
        String operate = variables.getOrDefault("hrinvokerparam#operate", null);
        LOG.info("休假迁移操作:{}。", operate);
        boolean isTransSyncData = "syncData".equals(operate);
        if (isTransSyncData) {
            // Entities already marked as failed, by super.validate or by the errors added above,
            // are left out, so only lines that passed are saved.
            List<ExtendedDataEntity> successEnty = Arrays.stream(dataEntities)
                    .filter(enty -> !getFalseDataEntities().contains(enty)).collect(Collectors.toList());
            qtLineSave(successEnty);
        }

    }

    /**
     * Saves the given lines in BATCH_SIZE slices and then reports each failure against its own
     * entity.
     */
    private void qtLineSave(List<ExtendedDataEntity> entys) {
        SimpleDateFormat userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();

        List<DynamicObject> dys = entys.stream().map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        int totalSize = dys.size();
        Map<Long, String> failMap = new HashMap<>();
        for (int start = 0; start < totalSize; start += BATCH_SIZE) {
            int end = Math.min(start + BATCH_SIZE, totalSize);
            List<DynamicObject> subList = dys.subList(start, end);
            // A fresh option is built per batch with the rights and data-permission checks
            // switched off for the save.
            OperateOption operateOption = OperateOption.create();
            //跳过权限校验
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            // A batch that fails does not stop the later batches; handlerOpResult turns each
            // result into a map of failed ids to reasons, and these are gathered in failMap.
            OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("save",
                    subList.toArray(new DynamicObject[0]), operateOption);
            failMap.putAll(SHRTransferCommonService.handlerOpResult(operationResult).getFailMap());
        }

        // Failures are matched back to entities by their id; the message uses the generation dates
        // as they stand after any adjustment in validate.
        for (ExtendedDataEntity entity : entys) {
            DynamicObject dy = entity.getDataEntity();
            long entyId = dy.getLong("id");
            if (failMap.containsKey(entyId)) {
                String empNum = dy.getString("employeeid.empnumber");
                Date genStartDate = dy.getDate("genstartdate");
                Date genEndDate = dy.getDate("genenddate");
                addErrorMessage(entity, WTCStringUtils.format(ResManager.loadKDString("员工编号：%s，定额明细开始时间：%s，定额明细结束时间：%s，定额明细保存失败，%s"
                        , "ShrTransQTLineValidator_1", "wtc-wtp-opplugin", new Object[0]), empNum,
                        WTCDateUtils.date2Str(genStartDate, userSimpleDateFormat),
                        WTCDateUtils.date2Str(genEndDate, userSimpleDateFormat), failMap.get(entyId)));
            }
        }
    }

    /**
     * Returns null when the employee has no files. Otherwise it keeps the versions whose atttag
     * equals PD_ON_JOB and whose bsed–bsled period meets startDate–endDate, sorted by bsled
     * ascending, so the last one ends latest. For example, if two versions meet the period, the
     * one ending later is chosen.
     */
    private DynamicObject getAttfileByInterscetion(Map<String, List<DynamicObject>> attFilesGroupByEmpnum,
            String empNum, Date startDate, Date endDate, boolean isBo) {
        if (attFilesGroupByEmpnum.get(empNum) == null || attFilesGroupByEmpnum.get(empNum).size() == 0) {
            return null;
        }

        List<DynamicObject> attfiles = attFilesGroupByEmpnum.get(empNum);
        List<DynamicObject> dys = attfiles.stream()
                .filter(dy -> dy.getLong("atttag") == PreDataAttend.PD_ON_JOB.longValue()).collect(
                Collectors.toList())
                .stream()
                .filter(dy -> WTCDateUtils.hasIntersectionLCRC(startDate, endDate, dy.getDate("bsed"), dy.getDate("bsled")))
                .sorted(Comparator.comparing(dy -> dy.getDate("bsled")))
                .collect(Collectors.toList());
        if (!isBo) {
            return dys.size() > 0 ? dys.get(dys.size() - 1) : null;
        }
        // The business-object record is looked up by id among all of the employee's files, not
        // only the on-job ones that were filtered above.
        long boid = dys.size() > 0 ? dys.get(dys.size() - 1).getLong("boid") : 0L;
        List<DynamicObject> boDys = attfiles.stream().filter(dy -> dy.getLong("id") == boid).collect(Collectors.toList());
        return boDys.size() > 0 ? boDys.get(0) : null;
    }
}
