// Stand-in for the sibling base-services application's accumulation-record revise event: an
// employee's accumulation records must be revised from a date on, because of a file change.
package kd.wtc.wtbs.common.model;

import java.util.Date;

public class AccmtRecordReviseEvent {

    private final long attFileBoId;
    private final long employeeId;
    private final Date reviseStartDate;
    private final String eventType;

    public AccmtRecordReviseEvent(long attFileBoId, long employeeId, Date reviseStartDate, String eventType) {
        this.attFileBoId = attFileBoId;
        this.employeeId = employeeId;
        this.reviseStartDate = reviseStartDate;
        this.eventType = eventType;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public Date getReviseStartDate() {
        return reviseStartDate;
    }

    public String getEventType() {
        return eventType;
    }
}
