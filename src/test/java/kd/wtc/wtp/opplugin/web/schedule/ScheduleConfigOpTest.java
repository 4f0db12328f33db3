/*
 * Runs save scenarios for wtp_scheduleconfig through the shared helpers and checks the per-row
 * messages and the ids left in the store; each message is prefixed with the row's zero-based
 * position in data.
 */
package kd.wtc.wtp.opplugin.web.schedule;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScheduleConfigOpTest {

    @Test
    void pageMustExistAndInheritTheTemplateOfItsType() throws Exception {
        assertEquals(List.of("2:编码为wtp_nontimeschepage的元数据继承的模板不正确，请调整。", "3:编码为wtp_nosuchpage的元数据不存在。"),
            rowMessages(run("schedule-config.json")));
        assertEquals(List.of(1L, 2L), storedIds("wtp_scheduleconfig"));
    }

    @Test
    void otherTypesSkipOnlyTheTemplateCheck() throws Exception {
        // Both rows use type "3": the first points at an existing page and draws no message, so
        // the template check is not applied; the second, at position 1, still fails the existence
        // check.
        assertEquals(List.of("1:编码为wtp_nosuchpage的元数据不存在。"), rowMessages(run("{\"entity\":\"wtp_scheduleconfig\","
            + "\"operation\":\"save\",\"data\":[{\"id\":1,\"type\":\"3\",\"schedulepage\":\"wtp_scheduleconfig\"},"
            + "{\"id\":2,\"type\":\"3\",\"schedulepage\":\"wtp_nosuchpage\"}]}")));
    }
}
