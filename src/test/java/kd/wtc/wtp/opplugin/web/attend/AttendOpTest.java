/*
 * Runs two example scenarios, then checks the messages keyed by pk value and which ids DataStore
 * still holds. Records that receive a message are expected to be missing from the store.
 */
package kd.wtc.wtp.opplugin.web.attend;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.pkMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;

class AttendOpTest {

    @Test
    void conditionOfAllDayTypesIsCheckedByRuleEngine() throws IOException {
        OperationResult result = run("attend-condition-save.json");
        // The list order is part of the expectation. Record 84's several faults arrive joined by
        // "；" as one message, not as three.
        assertEquals(List.of("83:暂不支持“等于/...的下级”，请重新选择其他选项。",
                "84:条件c1：请填写值。；条件c1之后缺少“并且/或者”或括号不匹配。；括号不匹配。", "85:请设置条件。"), pkMessages(result));
        // Only 81 and 82, the records with no message, are in the store.
        assertEquals(List.of(81L, 82L), storedIds("wtp_attendconfigcondition"));
    }

    @Test
    void planNeedsRuleUnlessRuleEngineAndRuleNotLaterThanPlan() throws IOException {
        OperationResult result = run("attend-plan-submit.json");
        assertEquals(List.of("103:请选择考勤规则。", "104:考勤规则“弹性考勤规则”的最早生效日期应早于或等于当前数据生效日期。"),
                pkMessages(result));
        // Records 103 and 104 were refused, so only 101 and 102 remain.
        assertEquals(List.of(101L, 102L), storedIds("wtp_attendplan"));
    }
}
