/*
 * Checks the save validations of the increment/decrement configuration, rule and plan entities.
 * Example-file tests also assert how many rows are stored. The inline-JSON tests build exact edge
 * cases, and their messages are compared without ids in their exact order.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.example;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class IncrDecrOpTest {

    @Test
    void confRejectsTriggerItemThatIsTheCurrentItem() throws IOException {
        // The entry whose trigger item equals the current item is reported by row number, and two
        // configuration rows are expected in the store.
        assertEquals(List.of("第1行：触发项目不能与当前项目相同。"), messages(example("incrdecr-conf")));
        assertEquals(2, DataStore.rows("wtp_incrdecrconf").size());
    }

    @Test
    void confReportsMissingTypeNegativeLimitAndRepeatedItem() {
        // The five messages come from two rows. Row 1 has limit -1, trigger item 4 twice and an
        // empty third entry. Row 2 sets only the display trigger type and has no entries.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_incrdecrconf\",\"operation\":\"save\",\"data\":[" +
                "{\"id\":1,\"seriallimit\":-1,\"curattitem\":{\"id\":3},\"entryentity\":[{\"triggeritem\":{\"id\":4,\"name\":\"迟到\"}}," +
                "{\"triggeritem\":{\"id\":4,\"name\":\"迟到\"}},{}]},{\"id\":2,\"triggertypeshow\":\"日明细\"}]}", OperateOption.create());
        assertEquals(List.of("请填写“触发类型”。", "“连续次数限制”不能小于0。", "第2行：触发项目“迟到”重复添加。",
                "第3行：请填写“触发项目”。", "请至少添加一行触发项目。"), messages(result));
    }

    @Test
    void ruleRejectsConfigThatTakesEffectLater() throws IOException {
        assertEquals(List.of("增减配置“迟到计次”的生效日期应早于或等于当前数据生效日期。"), messages(example("incrdecr-rule")));
        assertEquals(2, DataStore.rows("wtp_incrdecrrule").size());
    }

    @Test
    void ruleReportsEmptyEntriesAloneAndRepeatsPerCollection() {
        // Row 1 has neither entry collection and gets only the emptiness message. In row 2, config
        // 5 repeats within the daily entries and is reported once, while its use in the period
        // entries counts separately. A single effective-date message follows.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_incrdecrrule\",\"operation\":\"save\",\"data\":[{\"id\":1}," +
                "{\"id\":2,\"daydetailentry\":[{\"dayincdecconfig\":{\"id\":5,\"name\":\"A\",\"firstbsed\":\"2024-01-01\"}}," +
                "{\"dayincdecconfig\":{\"id\":5,\"name\":\"A\",\"firstbsed\":\"2024-01-01\"}}]," +
                "\"periodentry\":[{\"periodincdecconfig\":{\"id\":5,\"name\":\"A\",\"firstbsed\":\"2024-01-01\"}}]}]}", OperateOption.create());
        assertEquals(List.of("请注意：“日明细增减”和“期间汇总增减”不能同时为空。", "A重复添加。", "请按要求填写“生效日期”。"), messages(result));
    }

    @Test
    void planNeedsRuleUnlessByPolicyAndNoLaterRule() throws IOException {
        assertEquals(List.of("请选择增减规则。", "增减规则“标准增减规则”的最早生效日期应早于或等于当前数据生效日期。"),
                messages(example("incrdecr-plan")));
        assertEquals(2, DataStore.rows("wtp_incrdecrplan").size());
    }
}
