/*
 * Runs the trip change-set, config and plan save scenarios and checks the prefixed per-row
 * messages and the stored ids. The plan test also runs an inline scenario that preloads a
 * rule-association row. That run shows the plan's own rule way deciding whether a rule is needed.
 */
package kd.wtc.wtp.opplugin.web.tp;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;

public class TripMustInputOpTest {

    @Test
    void changeSetNeedsNameAndEveryTravelTypeWhenTypeChangeIsOn() throws Exception {
        OperationResult result = run("tp-changeset.json");
        // Position 3 is listed before position 2, so the assertion also fixes the order in which
        // the two checks report.
        assertEquals(List.of("3:请按要求填写“名称”。", "2:请按要求填写“可变更类型”。"), rowMessages(result));
        assertEquals(List.of(1L, 2L), storedIds("wtp_tripchangeset"));
    }

    @Test
    void configNamesEveryMissingFieldOfTheSwitchedOnGroupsInOneMessage() throws Exception {
        OperationResult result = run("tp-config.json");
        // Every missing field of the row is named in a single message, joined with "、", not one
        // message per field.
        assertEquals(List.of("2:请按要求填写“提前申请时长”、“延迟申请时长单位”。"), rowMessages(result));
        assertEquals(List.of(1L, 2L), storedIds("wtp_tripconfig"));
    }

    @Test
    void planFallsBackToTheAssociationOnlyWhenItsOwnRuleWayIsEmpty() throws Exception {
        OperationResult result = run("tp-plan.json");
        assertEquals(List.of("2:请按要求填写“出差规则”。", "3:请按要求填写“出差规则”。"), rowMessages(result));
        assertEquals(List.of(1L, 2L), storedIds("wtp_tripplan"));
        // 方案自身的方式为"1"时，关联表中的"2"不生效；自身为"2"时无需规则
        result = run("{\"entity\":\"wtp_tripplan\",\"operation\":\"save\",\"stored\":{\"wtp_ruleassociation\":"
            + "[{\"id\":91,\"planid\":1,\"ruleset\":\"2\"}]},\"data\":[{\"id\":1,\"number\":\"P1\",\"name\":\"a\","
            + "\"setruleway\":\"1\"},{\"id\":2,\"number\":\"P2\",\"name\":\"b\",\"setruleway\":\"2\"}]}");
        assertEquals(List.of("0:请按要求填写“出差规则”。"), rowMessages(result));
    }
}
