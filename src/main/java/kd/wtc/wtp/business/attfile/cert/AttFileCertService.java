/*
 * Decides which employees take up a certificate when attendance files are added. Only employees who
 * have no non-discarded attendance file yet count; the result lists their ids in file order and
 * skips files with no employee. Used by the add-certificate validator.
 */
package kd.wtc.wtp.business.attfile.cert;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;

/**
 * 考勤档案证书：新增考勤人员才占用证书
 */
public final class AttFileCertService {

    private AttFileCertService() {
    }

    /**
     * 需要占用证书的员工id：还没有（未废弃）考勤档案的员工
     */
    public static List<Long> getAddCertDealId(List<DynamicObject> attFiles) {
        Set<Long> employeeIds = attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")).collect(Collectors.toSet());
        Set<Long> hasFileEmployeeIds = new HashSet<>(AttFileCheckService.getInstance().geFileBoToEmployeeMap(employeeIds).values());
        return attFiles.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"))
                .filter(id -> id != 0L && !hasFileEmployeeIds.contains(id)).collect(Collectors.toList());
    }
}
