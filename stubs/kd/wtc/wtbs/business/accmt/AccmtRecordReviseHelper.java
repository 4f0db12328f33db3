// Stand-in for the sibling base-services application's accumulation-record revision: marks the
// stored accumulation records (wtbs_accmtrecord) of each event's employee from its date on as to be
// revised, and logs the event (wtbs_accmtreviselog).
package kd.wtc.wtbs.business.accmt;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;

public class AccmtRecordReviseHelper {

    public static void batchReviseAfterEventHappen(List<AccmtRecordReviseEvent> events) {
        HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("wtbs_accmtrecord");
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("wtbs_accmtreviselog");
        for (AccmtRecordReviseEvent event : events) {
            DynamicObject[] records = recordHelper.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("employee.id", "=", event.getEmployeeId()),
                    new QFilter("recorddate", ">=", event.getReviseStartDate())});
            for (DynamicObject record : records) {
                record.set("revisestatus", "1");
                recordHelper.updateOne(record);
            }
            DynamicObject log = logHelper.generateEmptyDynamicObject();
            log.set("attfileboid", event.getAttFileBoId());
            log.set("employee", event.getEmployeeId());
            log.set("revisestartdate", event.getReviseStartDate());
            log.set("eventtype", event.getEventType());
            log.set("records", records.length);
            log.set("createtime", new Date());
            logHelper.saveOne(log);
        }
    }
}
