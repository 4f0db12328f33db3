/*
 * Checks the save validations of the exception configuration and its push rule against example
 * files, asserting the row-tagged messages and the ids left in the store.
 */
package kd.wtc.wtp.opplugin.web.ex;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExOpTest {

    @Test
    void configureNeedsPeriodFilterOnlyForAttributesThatAreNotPreset() throws Exception {
        // Of the three configuration rows only row 3 is reported, and ids 1 to 3 are all expected
        // in the store afterwards.
        assertEquals(List.of("3:请按要求填写“期间过滤项”。"), rowMessages(run("ex-configure.json")));
        assertEquals(List.of(1L, 2L, 3L), storedIds("wtp_exconfigure"));
    }

    @Test
    void pushRuleRowNeedsRecipientOrRecipientPlugin() throws Exception {
        // The message names entry row 2 inside rule 1, and id 1 is still expected among the stored
        // push rules.
        assertEquals(List.of("1:推送设置第2行：请填写“接收人”或“接收人插件”。"), rowMessages(run("ex-pushrule.json")));
        assertEquals(List.of(1L), storedIds("wtp_expushrule"));
    }
}
