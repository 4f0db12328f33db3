// Stand-in for the workflow engine's task: its id and process definition.
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private final long id;
    private final long processDefinitionId;

    public TaskInfo(long id, long processDefinitionId) {
        this.id = id;
        this.processDefinitionId = processDefinitionId;
    }

    public long getId() {
        return id;
    }

    public long getProcessDefinitionId() {
        return processDefinitionId;
    }
}
