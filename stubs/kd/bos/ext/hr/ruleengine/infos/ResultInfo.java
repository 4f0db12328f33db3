// Stand-in for the HR rule engine's result item: the result parameter and the value it returns.
package kd.bos.ext.hr.ruleengine.infos;

public class ResultInfo {

    private String param;
    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
