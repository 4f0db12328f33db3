/*
 * Fails each attendance file whose employee has a file that another operation or task has locked
 * in the file lock cache (AttFileSyncService), naming the task that holds the lock.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案并发锁校验
 */
public class AttFileSynValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Runs the base validation before the lock lookup.
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Collects each employee only once, so several files for the same employee lead to a
        // single lookup.
        Set<Long> employeeIds = Arrays.stream(dataEntities)
                .map(data -> WTCDynamicObjectUtils.getBaseDataId(data.getDataEntity(), "employee")).collect(Collectors.toSet());
        // 员工的已有档案及本次档案自身
        Map<Long, Long> boToEmployeeMap = AttFileCheckService.getInstance().geFileBoToEmployeeMap(employeeIds);
        // Files that already have a business id (boid) are added under their own employee, so a
        // file is covered even if the employee lookup did not return it; boid 0 is skipped.
        Arrays.stream(dataEntities).filter(data -> data.getDataEntity().getLong("boid") != 0L).forEach(data -> boToEmployeeMap
                .put(data.getDataEntity().getLong("boid"), WTCDynamicObjectUtils.getBaseDataId(data.getDataEntity(), "employee")));
        // The result maps a locked file's business id to the name of the task that holds it;
        // unlocked files are absent.
        Map<Long, String> lockedMap = AttFileSyncService.getInstance().getLockedFileMap(boToEmployeeMap.keySet());
        // Re-keys the locks by employee; when one employee has several locked files, the merge
        // keeps the first task name found.
        Map<Long, String> employeeLockMap = lockedMap.entrySet().stream()
                .collect(Collectors.toMap(entry -> boToEmployeeMap.get(entry.getKey()), Map.Entry::getValue, (a, b) -> a));
        // Every file of an employee with any locked file fails, even if that particular file is
        // not the locked one.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String taskName = employeeLockMap.get(WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "employee"));
            if (taskName != null) {
                addFatalErrorMessage(dataEntity, AttFileKDString.fileLockedByTask(taskName));
            }
        }
    }
}
