// Stand-in for the sibling base-services application's query of employees' organisation
// relations (job details).
package kd.wtc.wtbs.business.person;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class JobDetailsQuery {

    private final Set<Long> employeeIds;
    private QFilter filter;

    private JobDetailsQuery(Set<Long> employeeIds) {
        this.employeeIds = employeeIds;
    }

    public static JobDetailsQuery of(Set<Long> employeeIds) {
        return new JobDetailsQuery(employeeIds);
    }

    public Set<Long> getEmployeeIds() {
        return employeeIds;
    }

    /** The fields to load: the store returns whole rows, so they are accepted and not kept. */
    public void setSelectFields(String selectFields) {
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
