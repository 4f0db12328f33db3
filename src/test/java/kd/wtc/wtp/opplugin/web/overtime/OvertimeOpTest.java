/*
 * Checks the save validations for overtime base settings, plans, rules and the otsub entity.
 * Example files are mixed with inline JSON that builds exact edge cases. Messages are compared in
 * order without ids, and some tests also check the values written for numeric fields left empty.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.example;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class OvertimeOpTest {

    @Test
    void baseSetNeedsValuesOfSwitchedOnControlsAndZeroesEmptyNumbers() throws IOException {
        assertEquals(List.of("开启“提前申请控制”时，请填写完整。"), messages(example("ot-baseset")));
        DynamicObject saved = DataStore.load("wtp_otbaseset", 72L);
        // Empty count fields come back as the long 0L, while minottime comes back as the integer
        // 0, so these assertions also pin the stored types; afternum holds 2.
        assertEquals(0L, saved.get("advancenum"));
        assertEquals(0, saved.get("minottime"));
        assertEquals(2L, saved.get("afternum"));
    }

    @Test
    void planNeedsRuleUnlessByPolicyAndNoLaterRule() throws IOException {
        assertEquals(List.of("请选择加班规则。", "加班规则“标准加班规则”的最早生效日期应早于或等于当前数据生效日期。"), messages(example("ot-plan")));
        assertEquals(2, DataStore.rows("wtp_otplan").size());
    }

    @Test
    void ruleRejectsEmployeeChoiceOnPunchSourceAndLaterBaseSet() throws IOException {
        assertEquals(List.of("当加班时数来源为“打卡”时不能开启员工可自选补偿方式。", "加班基础设置的生效日期应早于或等于加班规则生效日期，请调整。"),
                messages(example("ot-rule")));
        assertEquals(1, DataStore.rows("wtp_otrule").size());
    }

    @Test
    void ruleChecksCompensationModesDetailDatesAndTextLength() {
        // 4001 characters is one more than the range [0,4000] reported for limitscope.
        String longText = "x".repeat(4001);
        // The single calculation entry enables employee choice and lists compensation mode 8
        // twice. Its first detail's item 7 starts on 2024-02-01, after the rule's bsed of
        // 2024-01-01.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_otrule\",\"operation\":\"save\",\"data\":[{\"id\":1,\"bsed\":\"2024-01-01\"," +
                "\"overworkcalentry\":[{\"isempchoice\":true,\"limitscope\":\"" + longText + "\",\"overworkcaldetail\":[" +
                "{\"otcompenmode\":{\"id\":8},\"subprj\":{\"id\":7,\"firstbsed\":\"2024-02-01\"}},{\"otcompenmode\":{\"id\":8}}]}]}]}",
                OperateOption.create());
        assertEquals(List.of("当为员工自选时,加班补偿方式不可重复。", "补休项目的生效日期应早于或等于加班规则生效日期，请调整。",
                "“加班时长计算规则”第1行，字段“限定条件”输入长度超出限定范围，限定范围为[0,4000]。"), messages(result));
    }

    @Test
    void subRejectsOverlappingRangesAndSavesTheOthers() throws IOException {
        assertEquals(List.of("第1行与第2行的时间段重叠。"), messages(example("ot-sub")));
        assertEquals(2, DataStore.rows("wtp_otsub").size());
        // 未填写的倍数与时长保存为0
        assertEquals(0L, DataStore.load("wtp_otsub", 92L).get("deducthours"));
    }

    @Test
    void subChecksRangeOrderAndDeductedHours() {
        // The deducted 3.0 exceeds the satisfied 2.0, and the entry starts at 50400, after its end
        // of 28800. The header message comes before the entry message.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_otsub\",\"operation\":\"save\",\"data\":[" +
                "{\"id\":1,\"satisfyhours\":2.0,\"deducthours\":3.0,\"entryentity\":[{\"starttime\":50400,\"endtime\":28800}]}]}",
                OperateOption.create());
        assertEquals(List.of("“扣除时长”不能大于“满足时长”。", "第1行：开始时间必须早于结束时间。"), messages(result));
    }
}
