// Stand-in for the sibling base-services application's assignment queries: the employees'
// organisation relations (hrpi_empposorgrel) in the store, grouped by employee id.
package kd.wtc.wtbs.business.person;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCAssignmentQuerySupport {

    public static Map<Long, List<DynamicObject>> queryJobDetailsMapByEmployeeBoIds(JobDetailsQuery query) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(
                new QFilter[]{new QFilter("employee.id", "in", query.getEmployeeIds()), query.getFilter()});
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("employee.id")));
    }
}
