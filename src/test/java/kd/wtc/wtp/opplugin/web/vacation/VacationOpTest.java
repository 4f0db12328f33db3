/*
 * Saves the vacation base-set, change-set and rule entities, through the named examples or one
 * inline scenario, and checks the messages in order and the stored rows. The base-set tests check
 * that switched-off options have their data cleared on save.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.example;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

public class VacationOpTest {

    @Test
    void baseSetClearsSwitchedOffDataAndChecksBreastEntryAndDurations() throws IOException {
        OperationResult result = example("vacation-baseset");
        assertEquals(List.of("请填写“哺乳假配置分录”第2行：“本次胞胎数”、“单位”。", "“最大休假时长”必须大于等于“最小休假时长”。"), messages(result));
        // Row 11 loses personinfo, its prevatypeentry rows and checkquotashort, but keeps one
        // vatypeentry row.
        DynamicObject special = DataStore.load("wtp_vabaseset", 11L);
        assertNull(special.get("personinfo"));
        assertTrue(special.getDynamicObjectCollection("prevatypeentry").isEmpty());
        assertFalse(special.getBoolean("checkquotashort"));
        assertEquals(1, special.getDynamicObjectCollection("vatypeentry").size());
        // Row 12 keeps personinfo "工龄", but isallowoverlap is false and vatypeentry is emptied,
        // while row 13 is not stored.
        DynamicObject normal = DataStore.load("wtp_vabaseset", 12L);
        assertFalse(normal.getBoolean("isallowoverlap"));
        assertTrue(normal.getDynamicObjectCollection("vatypeentry").isEmpty());
        assertEquals("工龄", normal.getString("personinfo"));
        assertNull(DataStore.load("wtp_vabaseset", 13L));
    }

    @Test
    void baseSetRejectsPrerequisiteForLactationOnlyWhenSwitchedOn() {
        // Both rows share one lactation entry line and one prerequisite-vacation line, and differ
        // only in enablepreva.
        String entry = "\"wtp_vabasesetbreast\":[{\"babynum\":1,\"offtimeperday\":1.0,\"offtimeunit\":\"H\"}],\"prevatypeentry\":[{\"prevatype\":{\"id\":5}}]";
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_vabaseset\",\"operation\":\"save\",\"data\":[" +
                "{\"id\":1,\"isspecialholiday\":true,\"specialdaytype\":\"A\",\"enablepreva\":true," + entry + "}," +
                "{\"id\":2,\"isspecialholiday\":true,\"specialdaytype\":\"A\",\"enablepreva\":false," + entry + "}]}", OperateOption.create());
        // Only row 1, with enablepreva true, is rejected.
        assertEquals(List.of("哺乳假不允许配置前置假。"), messages(result));
        // Row 2 has enablepreva false, so it is stored with its prerequisite rows cleared instead
        // of rejected.
        assertTrue(DataStore.load("wtp_vabaseset", 2L).getDynamicObjectCollection("prevatypeentry").isEmpty());
    }

    @Test
    void changeSetRejectsRepeatedChangeTypeOfSameSource() throws IOException {
        OperationResult result = example("vacation-changeset");
        assertEquals(List.of("第2行：异动类型“1030_S”重复。"), messages(result));
        assertEquals(2, DataStore.rows("wtp_vacationchangeset").size());
    }

    @Test
    void ruleNeedsDeductRuleForQuotaAndUniqueVacationTypes() throws IOException {
        OperationResult result = example("vacation-rule");
        assertEquals(List.of("第1行：额度类休假请填写“抵扣规则”。", "第2行：休假类型“事假”重复。"), messages(result));
        // The first stored vacation-rule row has id 31.
        assertEquals(31L, DataStore.rows("wtp_vacationrule").get(0).getLong("id"));
    }
}
