// Stand-in for the host platform's operation option: named string variables that the caller
// and the plug-ins of one operation share.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds named string variables in insertion order; the one-argument getVariableValue throws
 * IllegalArgumentException when the name is absent.
 */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public String getVariableValue(String name) {
        if (!variables.containsKey(name)) {
            throw new IllegalArgumentException("no option variable " + name);
        }
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public void removeVariable(String name) {
        variables.remove(name);
    }
}
