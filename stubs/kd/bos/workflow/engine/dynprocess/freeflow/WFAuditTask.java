// Stand-in for the workflow engine's audit task node and its task listeners.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

public class WFAuditTask extends WFFlowElement {

    private final List<WFListener> taskListeners;

    public WFAuditTask(List<WFListener> taskListeners) {
        this.taskListeners = taskListeners;
    }

    public List<WFListener> getTaskListeners() {
        return taskListeners;
    }
}
