// Stand-in for the workflow engine's service, over tasks and process definitions kept in the
// store: wf_task rows (businesskey, assignee, procdefid) and wf_procdef rows whose "elements"
// entry holds the nodes (type "audittask" or another, with a "listeners" entry of implementation).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFListener;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    /** The id of the user's task on the bill, 0 when there is none. */
    public static long getTaskIdByBusinessKeyAndUserId(String businessKey, long userId) {
        DynamicObject task = HRBaseServiceHelper.create("wf_task").loadDynamicObject(new QFilter[]{
                new QFilter("businesskey", "=", businessKey), new QFilter("assignee", "=", userId)});
        return task == null ? 0L : task.getLong("id");
    }

    public static TaskInfo findTaskById(long taskId) {
        DynamicObject task = DataStore.load("wf_task", taskId);
        return task == null ? null : new TaskInfo(task.getLong("procdefid"));
    }

    public static List<WFFlowElement> getProcElementsByProcDefId(long procDefId) {
        List<WFFlowElement> elements = new ArrayList<>();
        DynamicObject procDef = DataStore.load("wf_procdef", procDefId);
        if (procDef == null) {
            return elements;
        }
        for (DynamicObject node : procDef.getDynamicObjectCollection("elements")) {
            if (!"audittask".equals(node.getString("type"))) {
                elements.add(new WFFlowElement());
                continue;
            }
            List<WFListener> listeners = new ArrayList<>();
            node.getDynamicObjectCollection("listeners").forEach(l -> listeners.add(new WFListener(l.getString("implementation"))));
            elements.add(new WFAuditTask(listeners));
        }
        return elements;
    }
}
