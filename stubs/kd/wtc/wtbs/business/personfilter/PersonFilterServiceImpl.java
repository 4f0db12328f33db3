// Stand-in for the sibling base-services application's person filter service: keeps the target
// (person filter) condition of a rule on the rule's stored row, field "targetcondition".
package kd.wtc.wtbs.business.personfilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class PersonFilterServiceImpl {

    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    public void updateConfig(String formId, String targetCondition, long id) {
        DynamicObject row = DataStore.load(formId, id);
        if (row != null) {
            row.set("targetcondition", targetCondition);
            DataStore.save(formId, row);
        }
    }
}
