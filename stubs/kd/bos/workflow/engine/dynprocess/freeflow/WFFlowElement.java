// Stand-in for the workflow engine's flow element of a process definition.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement {
}
