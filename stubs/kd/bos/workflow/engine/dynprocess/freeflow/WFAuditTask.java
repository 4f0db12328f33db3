// Stand-in for the workflow engine's audit task node and its task listeners.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

public class WFAuditTask extends WFFlowElement {

    private final List<WFListener> taskListeners;

    public WFAuditTask(String number, List<WFListener> taskListeners) {
        super(number);
        this.taskListeners = taskListeners;
    }

    public List<WFListener> getTaskListeners() {
        return taskListeners;
    }
}
