/*
 * Checks that saving attendance-confirm rules copies the targetCondition variable into the
 * targetcondition field only for the base model. In the first test the option is read after the
 * run, and each saved rule's field must equal it. In the second test, the modeltypeforwf variable
 * is "list", and the field stays null even though a targetCondition is supplied.
 */
package kd.wtc.wtp.opplugin.web.attconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class AttConfirmRuleOpTest {

    @Test
    void baseModelStoresTargetConditionOnEveryRule() throws IOException {
        OperateOption option = OperateOption.create();
        assertTrue(ScenarioRunner.run(Files.readString(Path.of("examples/attconfirm-rule-save.json")), option).isSuccess());
        // The same option object was passed to the run, so it holds the variable as the operation
        // left it.
        String condition = option.getVariableValue("targetCondition");
        assertEquals(condition, DataStore.load("wtp_attconfirmrule", 111L).getString("targetcondition"));
        assertEquals(condition, DataStore.load("wtp_attconfirmrule", 112L).getString("targetcondition"));
    }

    @Test
    void otherModelLeavesTargetConditionAlone() {
        // The scenario is inline JSON rather than an examples file, which puts the model type and
        // condition into the variables.
        assertTrue(ScenarioRunner.run("{\"entity\":\"wtp_attconfirmrule\",\"operation\":\"save\",\"variables\":"
                + "{\"modeltypeforwf\":\"list\",\"targetCondition\":\"{}\"},\"data\":[{\"id\":1,\"name\":\"R\"}]}", OperateOption.create()).isSuccess());
        assertNull(DataStore.load("wtp_attconfirmrule", 1L).get("targetcondition"));
    }
}
