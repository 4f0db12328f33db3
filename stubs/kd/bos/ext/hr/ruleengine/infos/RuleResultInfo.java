// Stand-in for the HR rule engine's rule result: the result items that a rule returns.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleResultInfo {

    private List<ResultInfo> resultList = new ArrayList<>();

    public List<ResultInfo> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultInfo> resultList) {
        this.resultList = resultList == null ? new ArrayList<>() : resultList;
    }
}
