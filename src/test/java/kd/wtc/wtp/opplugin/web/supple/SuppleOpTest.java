/*
 * Saves scenarios for the supplementary-card entities (count limit, plan, rule and time limit) and
 * checks three things: the validation messages, the rows that were stored, and the fields that the
 * save clears or resets on the stored rows. Each test builds its data inline and reads the results
 * back through DataStore, so it checks both what was rejected and how the accepted rows were
 * normalised.
 */
package kd.wtc.wtp.opplugin.web.supple;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.messages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class SuppleOpTest {

    /**
     * The data text is spliced in unescaped, so it must already be a JSON array; a fresh
     * OperateOption is used for every run, so no variables carry over between saves.
     */
    private static OperationResult save(String entity, String data) {
        return ScenarioRunner.run("{\"entity\":\"" + entity + "\",\"operation\":\"save\",\"data\":" + data + "}",
                OperateOption.create());
    }

    @Test
    void countLimitKeepsHeaderForTypeAAndEntriesForTypeB() {
        OperationResult result = save("wtp_supplecountlimit", "[" +
                "{\"id\":1,\"limittype\":\"A\",\"countsco\":\"M\",\"count\":3,\"attitem\":{\"id\":5},\"allowabove\":\"0\"," +
                "\"abovecount\":2,\"entryentity\":[{\"reason\":{\"id\":6},\"enticountsco\":\"M\",\"enticount\":1}]}," +
                "{\"id\":2,\"limittype\":\"B\",\"countsco\":\"M\",\"count\":3,\"entryentity\":[" +
                "{\"reason\":{\"id\":6},\"enticountsco\":\"M\",\"enticount\":2,\"entiallowabove\":\"1\",\"entiabovecount\":1,\"entiaboveattitem\":{\"id\":7}}," +
                "{\"reason\":{\"id\":6},\"enticountsco\":\"M\",\"enticount\":2,\"entiallowabove\":\"0\",\"entiabovecount\":1,\"entiaboveattitem\":{\"id\":7}}]}]");
        // The messages are passed as the failure text, so a rejected save shows why it failed.
        assertTrue(result.isSuccess(), messages(result).toString());
        DynamicObject typeA = DataStore.load("wtp_supplecountlimit", 1L);
        // Row 1 has limittype "A" and allowabove "0": its abovecount 2 is stored as 0, and its
        // entry row is dropped.
        assertEquals(0, typeA.getInt("abovecount"));
        assertTrue(typeA.getDynamicObjectCollection("entryentity").isEmpty());
        DynamicObject typeB = DataStore.load("wtp_supplecountlimit", 2L);
        // Row 2 has limittype "B": the header countsco is cleared, and only entries whose
        // entiallowabove is "1" keep entiabovecount (1 stays 1, and with "0" it becomes 0).
        assertNull(typeB.get("countsco"));
        assertEquals(1, typeB.getDynamicObjectCollection("entryentity").get(0).getInt("entiabovecount"));
        assertEquals(0, typeB.getDynamicObjectCollection("entryentity").get(1).getInt("entiabovecount"));
    }

    @Test
    void countLimitValidatorNamesMissingHeaderAndEntryFields() {
        OperationResult result = save("wtp_supplecountlimit", "[" +
                "{\"id\":1,\"limittype\":\"A\",\"count\":3,\"attitem\":{\"id\":5},\"allowabove\":\"1\"}," +
                "{\"id\":2,\"limittype\":\"B\",\"entryentity\":[{\"reason\":{\"id\":6},\"enticount\":2}]}," +
                "{\"id\":3,\"limittype\":\"B\"}]");
        assertFalse(result.isSuccess());
        // Row 1 (A, allowabove "1", no countsco) gives the first two messages, row 2's entry
        // without enticountsco gives the third, numbered from 1, and row 3 (B, no entries) gives
        // the last.
        assertEquals(List.of("请填写“次数范围”。", "请填写“超出考勤项目”。", "第1行：请填写“次数范围”。", "请至少添加一行数据。"),
                messages(result));
        // All three rows fail, so nothing reaches the table.
        assertTrue(DataStore.rows("wtp_supplecountlimit").isEmpty());
    }

    @Test
    void planRequiresRuleUnlessRuleWayIsTwo() {
        OperationResult result = save("wtp_suppleplan", "[" +
                "{\"id\":1,\"setruleway\":\"2\",\"ruletype\":\"2\",\"rule\":{\"id\":9}}," +
                "{\"id\":2,\"setruleway\":\"1\",\"ruletype\":\"1\",\"rule\":{\"id\":9}}," +
                "{\"id\":3,\"ruletype\":\"1\"}," +
                // 规则设置方式改了而规则类型还是旧值：按将要保存的方式校验
                "{\"id\":4,\"setruleway\":\"2\",\"ruletype\":\"1\"}," +
                "{\"id\":5,\"setruleway\":\"1\",\"ruletype\":\"2\"}]");
        // Ids 3 and 5 sit at positions 2 and 4; id 4 has setruleway "2" and needs no rule even
        // though its stale ruletype is "1".
        assertEquals(List.of("2:请选择补卡规则。", "4:请选择补卡规则。"), rowMessages(result));
        // The stale ruletype of id 4 is stored as "2", following setruleway.
        assertEquals("2", DataStore.load("wtp_suppleplan", 4L).getString("ruletype"));
        // With setruleway "2" the rule of id 1 is cleared, while id 2 with "1" keeps rule 9.
        assertNull(DataStore.load("wtp_suppleplan", 1L).get("rule"));
        assertEquals(9L, DataStore.load("wtp_suppleplan", 2L).getLong("rule"));
    }

    @Test
    void ruleRequiresEntriesAndDropsExTypesWhenNotOnlyExSupple() {
        OperationResult result = save("wtp_supplerule", "[" +
                "{\"id\":1,\"onlyexsupple\":false,\"reasonnotmust\":true,\"extypeentry\":[{\"extype\":\"A\"}]}," +
                "{\"id\":2,\"onlyexsupple\":true,\"reasonnotmust\":false}]");
        // Both messages are expected in this order, while row 1 is still stored.
        assertEquals(List.of("请至少添加一行补卡异常类型。", "请至少添加一行数据。"), messages(result));
        // Row 1 has onlyexsupple false, so its one extype row is removed on save.
        assertTrue(DataStore.load("wtp_supplerule", 1L).getDynamicObjectCollection("extypeentry").isEmpty());
    }

    @Test
    void timeLimitRequiresDayTypeForScopeFAndDefaultsOthers() {
        OperationResult result = save("wtp_suppletimelimit", "[" +
                "{\"id\":1,\"timescope\":\"A\",\"advdaysco\":5,\"daytype\":\"B\"}," +
                "{\"id\":2,\"timescope\":\"F\",\"advdaysco\":5}]");
        // Only row 2 (timescope "F" with no daytype) is rejected.
        assertEquals(List.of("请填写“提前天数类型”。"), messages(result));
        DynamicObject saved = DataStore.load("wtp_suppletimelimit", 1L);
        // For timescope "A", daytype "B" is stored as "A" and advdaysco 5 is stored as 0.
        assertEquals("A", saved.getString("daytype"));
        assertEquals(0, saved.getInt("advdaysco"));
    }
}
