// Stand-in for the workflow engine's listener of a task node: its implementation text.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFListener {

    private final String implementation;

    public WFListener(String implementation) {
        this.implementation = implementation;
    }

    public String getImplementation() {
        return implementation;
    }
}
