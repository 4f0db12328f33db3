// Stand-in for the workflow engine's task: its process definition.
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private final long processDefinitionId;

    public TaskInfo(long processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public long getProcessDefinitionId() {
        return processDefinitionId;
    }
}
