/*
 * Handles attendance files that come in through data transfer. It fills a missing employee from the
 * employee number, sets the effective date to the start date for new files, rejects files without
 * an employee or start date or overlapping the employee's existing files, and saves the data
 * through the normal save operation. Failures are kept per record id with their reasons.
 */
package kd.wtc.wtp.business.transfer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案迁移/同步数据处理
 */
public final class AttFileTransferService {

    /** 迁移失败的数据：key=迁移数据id，value=原因 */
    private final Map<Long, String> failMap = new HashMap<>(16);

    /**
     * Each instance owns its own failMap. attFileTransValidator and transferAttFile both write
     * into it, so calling both on one instance gathers validation and save failures per record id
     * in one place.
     */
    public AttFileTransferService() {
    }

    /**
     * Returns the map itself rather than a copy, so the caller sees entries added by later calls,
     * and any change the caller makes alters the service's state.
     */
    public Map<Long, String> getFailMap() {
        return failMap;
    }

    /**
     * 迁移数据只带员工工号（empnumber）时按工号补上员工；新增时生效日期取开始日期
     *
     * @param isAdd 是否新增档案
     */
    public static void handlerAttFile(DynamicObject[] attFiles, boolean isAdd) {
        // Only files with no employee contribute their empnumber, and blank numbers are dropped,
        // so the lookup covers just the numbers that need resolving. When every file already has
        // an employee, the query below still runs, with an empty set.
        Set<String> empNumbers = Arrays.stream(attFiles).filter(dy -> dy.getDynamicObject("employee") == null)
                .map(dy -> dy.getString("empnumber")).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toSet());
        // Loads hrpi_employee rows by number and indexes them by empnumber. When two rows share a
        // number, the merge function keeps the one loaded first.
        Map<String, DynamicObject> employeeMap = Arrays.stream(new HRBaseServiceHelper("hrpi_employee")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("empnumber", "in", empNumbers)}))
                .collect(Collectors.toMap(dy -> dy.getString("empnumber"), Function.identity(), (a, b) -> a));
        for (DynamicObject attFile : attFiles) {
            // An employee already on the file is never replaced, even when it disagrees with
            // empnumber. A number with no match leaves employee empty, which the validator later
            // reports as a missing employee.
            if (attFile.getDynamicObject("employee") == null && employeeMap.containsKey(attFile.getString("empnumber"))) {
                attFile.set("employee", employeeMap.get(attFile.getString("empnumber")));
            }
            // Only new files get bsed. A missing start date leaves bsed as it was.
            if (isAdd && attFile.getDate("startdate") != null) {
                attFile.set("bsed", attFile.getDate("startdate"));
            }
        }
    }

    /**
     * 校验迁移数据：员工（可按工号补上）、开始日期必填，且与员工已有档案的日期不能重叠
     */
    public void attFileTransValidator(DynamicObject[] attFiles) {
        // Runs the lookup by number before any employee id is read below. Without it, files that
        // carry only empnumber would fail the employee check. It also writes employee and bsed
        // into the caller's objects.
        handlerAttFile(attFiles, true);
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setEmployeeSetIds(Arrays.stream(attFiles).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet()));
        // Groups the stored files by employee, so each incoming file is compared only with files
        // of its own employee.
        Map<Long, List<DynamicObject>> existFileMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject attFile : attFiles) {
            long id = attFile.getLong("id");
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
            Date startDate = attFile.getDate("startdate");
            // Checks run in order: employee, then start date, then overlap. A file gets only the
            // first reason that applies, and put replaces any earlier reason stored under the same
            // id.
            if (employeeId == 0L) {
                failMap.put(id, AttFileKDString.employeeMustInput());
            } else if (startDate == null) {
                failMap.put(id, AttFileKDString.startDateMustInput());
            } else {
                // A missing end date counts as open-ended up to getMaxEndDate. Stored files get
                // the same treatment, so an open-ended stored file clashes with any incoming file
                // that starts on or after its start.
                Date endDate = attFile.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : attFile.getDate("enddate");
                // Stored files without a start date are ignored. Only the first clashing file in
                // query order is reported. For an open-ended stored file, an empty string is
                // passed as its end date.
                existFileMap.getOrDefault(employeeId, List.of()).stream().filter(dy -> dy.getDate("startdate") != null
                        && WTCDateUtils.hasIntersectionLCRC(startDate, endDate, dy.getDate("startdate"),
                        dy.getDate("enddate") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("enddate"))).findFirst()
                        .ifPresent(dy -> failMap.put(id, AttFileKDString.fileDateOverlap(format.format(dy.getDate("startdate")),
                                dy.getDate("enddate") == null ? "" : format.format(dy.getDate("enddate")))));
            }
        }
    }

    /** 迁移：按档案保存操作新增档案 */
    public void transferAttFile(OperateOption option, DynamicObject[] attFiles) {
        // Save failures are merged into the same failMap. A record that already holds a validation
        // reason gets the save message appended after a newline.
        saveByOperation("wtp_attfilebase", Arrays.asList(attFiles), option, failMap);
    }

    /**
     * 以保存操作写入迁移数据，失败的数据及原因记入 failMap（key=迁移数据id）
     */
    public static void saveByOperation(String entityName, List<DynamicObject> dataList, OperateOption option, Map<Long, String> failMap) {
        // ids follow dataList order, so an error's data entity index maps back to its record. For
        // example, index 2 gives the third record's id.
        List<Long> ids = dataList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        OperationResult result = OperationServiceHelper.executeOperate("save", entityName, dataList.toArray(new DynamicObject[0]), option);
        // Only OperateErrorInfo entries at Warning level are dropped; every other error or
        // validation info is recorded. Several messages for one record are joined with newlines.
        result.getAllErrorOrValidateInfo().stream().filter(info -> !(info instanceof OperateErrorInfo)
                        || ((OperateErrorInfo) info).getLevel() != ErrorLevel.Warning)
                .forEach(info -> failMap.merge(ids.get(info.getDataEntityIndex()), info.getMessage(), (a, b) -> a + "\n" + b));
        // When the whole operation fails with a message, each record not yet in failMap gets that
        // message. Records that already have their own errors keep them unchanged.
        if (!result.isSuccess() && result.getMessage() != null) {
            ids.forEach(id -> failMap.putIfAbsent(id, result.getMessage()));
        }
    }
}
