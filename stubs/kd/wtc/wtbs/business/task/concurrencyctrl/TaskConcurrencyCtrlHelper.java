// Stand-in for the sibling base-services application's task concurrency control: the running
// tasks are the rows of wtbs_taskconcurrencyctrl in the store (tasktype, key = the business key).
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class TaskConcurrencyCtrlHelper {

    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /** The running tasks of the given types that hold one of the keys. */
    public DynamicObject[] queryByTypesAndKeys(Set<String> taskTypes, List<Long> keys) {
        QFilter filter = new QFilter("tasktype", "in", taskTypes).and(new QFilter("key", "in", keys));
        return new HRBaseServiceHelper("wtbs_taskconcurrencyctrl").loadDynamicObjectArray(new QFilter[]{filter});
    }
}
