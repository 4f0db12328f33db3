// Stand-in for the HR rule engine's single condition: its name, parameter, operator and the
// value as shown to the user.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {

    private String name;
    private String param;
    private String operators;
    private String displayValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
