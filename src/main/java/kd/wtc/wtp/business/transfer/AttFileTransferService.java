package kd.wtc.wtp.business.transfer;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤档案迁移/同步数据处理
 */
public final class AttFileTransferService {

    private AttFileTransferService() {
    }

    /**
     * 迁移数据只带员工工号（empnumber）时按工号补上员工；新增时生效日期取开始日期
     *
     * @param isAdd 是否新增档案
     */
    public static void handlerAttFile(DynamicObject[] attFiles, boolean isAdd) {
        Set<String> empNumbers = Arrays.stream(attFiles).filter(dy -> dy.getDynamicObject("employee") == null)
                .map(dy -> dy.getString("empnumber")).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toSet());
        Map<String, DynamicObject> employeeMap = Arrays.stream(new HRBaseServiceHelper("hrpi_employee")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("empnumber", "in", empNumbers)}))
                .collect(Collectors.toMap(dy -> dy.getString("empnumber"), Function.identity(), (a, b) -> a));
        for (DynamicObject attFile : attFiles) {
            if (attFile.getDynamicObject("employee") == null && employeeMap.containsKey(attFile.getString("empnumber"))) {
                attFile.set("employee", employeeMap.get(attFile.getString("empnumber")));
            }
            if (isAdd && attFile.getDate("startdate") != null) {
                attFile.set("bsed", attFile.getDate("startdate"));
            }
        }
    }
}
