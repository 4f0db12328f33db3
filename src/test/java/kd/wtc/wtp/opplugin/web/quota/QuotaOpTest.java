/*
 * Checks save and business operations on quota entities: types, carry-down, generation configs,
 * SHR transfer sync, in-conversion, overdraw, use config, and line-detail discard and enable. Most
 * tests load an example file and assert ordered messages plus the surviving ids. Inline-JSON tests
 * pin edge cases such as carry-down mode B, equivalent condition expressions and in-conversion
 * periods. The generation-config tests build their conditions through cond, which nests escaped
 * JSON inside a string field.
 */
package kd.wtc.wtp.opplugin.web.quota;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.example;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.messages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.storedIds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class QuotaOpTest {

    @Test
    void typeRequiresFixedGenerationForSpecialType() throws IOException {
        // Special types must use fixed generation, and ids 31 and 32 are expected to be stored
        // after save.
        assertEquals(List.of("特殊定额类型的生成方式必须为固定生成。"), messages(example("quota-type")));
        assertEquals(List.of(31L, 32L), storedIds("wtp_qttype"));
    }

    @Test
    void carryDownChecksDelayValuesAndDistinctItems() throws IOException {
        // Carry-down rows are checked for positive delay values and for the settlement and carry
        // items being different; only the second message names its row's code.
        assertEquals(List.of("“转移有效期终点延迟(天)”需大于0。", "编码CD03的定额结转配置，“结算时长”、“结转时长”不能为同一个考勤项目。"),
                messages(example("quota-carrydown")));
        assertEquals(List.of(41L, 42L), storedIds("wtp_qtcarrydown"));
    }

    @Test
    void carryDownModeBNeedsDelaysButNoLimitAndSkipsUnsetItems() {
        // In mode B with both delays switched on, the start delay value 0 fails while the end
        // value 2 passes, and nothing else is reported for this row.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_qtcarrydown\",\"operation\":\"save\",\"data\":[" +
                "{\"id\":1,\"number\":\"B1\",\"cdmode\":\"B\",\"cdsdelay\":\"1\",\"cdsdelayvalue\":0,\"cdedelay\":\"1\",\"cdedelayvalue\":2}]}",
                OperateOption.create());
        assertEquals(List.of("“结转起点延迟(天)”需大于0。"), messages(result));
    }

    @Test
    void genConfigFindsEquivalentConditionsAndSharedItems() throws IOException {
        // GC03 yields a duplicate-rule message for a condition with an OR group, then one for
        // entry #2 using the same item as usable and result, then one for an unrestricted
        // condition.
        assertEquals(List.of(
                "编码GC03的定额生成配置下，场景条件：当前场景条件下(性别 = \"男\" or 性别 = \"女\") and 司龄 > \"5\"，年假额度已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。",
                "编码GC03的定额生成配置，其中分录#2，“可用值”、“结果值”不能为同一个考勤项目。",
                "编码GC03的定额生成配置下，场景条件：当前场景条件下不限，调休额度已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。"),
                messages(example("quota-genconfig")));
        assertEquals(List.of(51L, 52L), storedIds("wtp_qtgenconfig"));
    }

    @Test
    void genConfigTreatsReorderedOrBranchesAsEqualButNotSubsets() {
        // a and b are the same OR of conditions a and b in a different order, c joins the two with
        // AND, and onlyA uses condition a alone.
        String a = cond("[{\\\"name\\\":\\\"a\\\",\\\"logical\\\":\\\"or\\\"},{\\\"name\\\":\\\"b\\\"}]");
        String b = cond("[{\\\"name\\\":\\\"b\\\",\\\"logical\\\":\\\"or\\\"},{\\\"name\\\":\\\"a\\\"}]");
        String c = cond("[{\\\"name\\\":\\\"a\\\",\\\"logical\\\":\\\"and\\\"},{\\\"name\\\":\\\"b\\\"}]");
        String onlyA = cond("[{\\\"name\\\":\\\"a\\\"}]");
        // All four entries share these items and attendance item 7, so only the condition decides
        // whether two entries count as the same rule.
        String items = "\"enjoyattitem\":{\"id\":1},\"usableattitem\":{\"id\":2},\"resultattitem\":{\"id\":3},\"maxattitem\":{\"id\":4}";
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_qtgenconfig\",\"operation\":\"save\"," +
                "\"stored\":{\"wtp_qttype\":[{\"id\":9,\"gentype\":\"B\"}],\"wtbd_attitem\":[{\"id\":7,\"name\":\"额度\"}]}," +
                "\"data\":[{\"id\":1,\"number\":\"G\",\"qttype\":{\"id\":9},\"entryentity\":[" +
                "{\"seq\":1,\"attitem\":{\"id\":7},\"conditionfilter\":\"" + a + "\"," + items + "}," +
                "{\"seq\":2,\"attitem\":{\"id\":7},\"conditionfilter\":\"" + c + "\"," + items + "}," +
                "{\"seq\":3,\"attitem\":{\"id\":7},\"conditionfilter\":\"" + onlyA + "\"," + items + "}," +
                "{\"seq\":4,\"attitem\":{\"id\":7},\"conditionfilter\":\"" + b + "\"," + items + "}]}]}",
                OperateOption.create());
        // Only one duplicate is reported: entry 4 (b or a) matches entry 1 (a or b), while the AND
        // version and the single-condition subset do not. The condition text is rendered from each
        // param and displayValue.
        assertEquals(List.of("编码G的定额生成配置下，场景条件：当前场景条件下x = \"1\" or y = \"2\"，额度已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。"),
                messages(result));
    }

    /**
     * Builds a conditionfilter value with condition a (x = 1), condition b (y = 2) and the given
     * expression list. The quotes are escaped twice over because this JSON sits inside a JSON
     * string inside a Java literal.
     */
    private static String cond(String expresses) {
        return "{\\\"conditionList\\\":[{\\\"name\\\":\\\"a\\\",\\\"param\\\":\\\"x\\\",\\\"operators\\\":\\\"=\\\",\\\"displayValue\\\":\\\"1\\\"}," +
                "{\\\"name\\\":\\\"b\\\",\\\"param\\\":\\\"y\\\",\\\"operators\\\":\\\"=\\\",\\\"displayValue\\\":\\\"2\\\"}]," +
                "\\\"conditionExpressList\\\":" + expresses + "}";
    }

    @Test
    void shrTransSyncLinksOnJobFileVersionAndMovesStartDates() throws IOException {
        // Employee E003's line is reported because its attendance file is empty.
        assertEquals(List.of("员工编号：E003，定额明细开始时间：2026-01-01，定额明细结束时间：2026-12-31，考勤档案为空。"),
                messages(example("quota-shrtrans-sync")));
        DynamicObject first = DataStore.load("wtp_qtlinedetail", 701L);
        assertEquals(List.of(602L, 601L, "2025-03-01", "2025-03-01"), List.of(first.getLong("attfileid"),
                first.getLong("attfilebo"), first.getString("genstartdate"), first.getString("usestartdate")));
        DynamicObject second = DataStore.load("wtp_qtlinedetail", 702L);
        assertEquals(List.of("2026-03-01", "2026-04-01"), List.of(second.getString("genstartdate"), second.getString("usestartdate")));
        assertEquals(List.of(701L, 702L), storedIds("wtp_qtlinedetail"));
    }

    @Test
    void shrTransChecksOnlyImportedLinesAndOnlyForMigration() throws IOException {
        // The SHR-2 sourcesyskey entry is removed from the example text before both runs below.
        String text = Files.readString(Path.of("examples", "quota-shrtrans-sync.json"), StandardCharsets.UTF_8)
                .replace("\"sourcesyskey\": \"SHR-2\", ", "");
        // Running the same data as migrationValidate reports only data entity index 2.
        OperationResult validate = ScenarioRunner.run(text.replace("syncData", "migrationValidate"), OperateOption.create());
        assertEquals(List.of(2), validate.getAllErrorOrValidateInfo().stream()
                .map(IOperateInfo::getDataEntityIndex).collect(Collectors.toList()));
        OperationResult plainSave = ScenarioRunner.run(text.replace("hrinvokerparam#operate", "other"), OperateOption.create());
        assertTrue(plainSave.isSuccess());
        assertNull(DataStore.load("wtp_qtlinedetail", 703L).get("attfilebo"));
    }

    @Test
    void inConversionChecksMethodValuesAndPeriods() throws IOException {
        // The three messages cover a proportion that is not positive, periods 1 and 2 overlapping,
        // and period 3 not starting before its end.
        assertEquals(List.of("“比例”需大于0。", "转入时段第1行与第2行时间重叠。", "转入时段第3行：开始时间需早于结束时间。"),
                messages(example("quota-inconversion")));
        assertEquals(List.of(61L, 62L), storedIds("wtp_qtinconversion"));
    }

    @Test
    void inConversionByPeriodNeedsAnEntryAndFactorMethodAFactor() {
        // Method A has no factor and type B has no period entries, while proportion 5 raises no
        // message.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_qtinconversion\",\"operation\":\"save\",\"data\":[" +
                "{\"id\":1,\"convermethod\":\"A\",\"convertype\":\"B\",\"proportion\":5}]}", OperateOption.create());
        assertEquals(List.of("“转入系数”需大于0。", "按时段转入时，请至少添加一行转入时段。"), messages(result));
    }

    @Test
    void overdrawLimitsUsedAndRemainingToTheQuota() throws IOException {
        // OD03's used plus remaining overdraw exceeds its quota, and another row has a quota that
        // is not positive.
        assertEquals(List.of("编码OD03的透支配置，“已使用透支额”与“剩余透支”之和不能大于“透支额度”。", "“透支额度”需大于0。"),
                messages(example("quota-overdraw")));
        assertEquals(List.of(71L, 72L), storedIds("wtp_qtoverdraw"));
    }

    @Test
    void useConfigNeedsPositiveDelayDaysWhenDelayIsOn() throws IOException {
        // Each delay that is switched on needs a positive day count, and the start and end delays
        // are reported separately.
        assertEquals(List.of("“使用时间起点延迟(天)”需大于0。", "“使用时间终点延迟(天)”需大于0。"), messages(example("quota-useconfig")));
        assertEquals(List.of(81L, 82L), storedIds("wtp_qtuseconfig"));
    }

    @Test
    void lineDetailDiscardInvalidatesParentalLeaveRecordsOnly() throws IOException {
        // Discard must succeed. The statuses that follow are read in store order, and qtenable
        // below expects the opposite values for both entities.
        assertTrue(example("quota-linedetail-discard").isSuccess());
        assertEquals(List.of("1", "1", "0"), statuses("wtp_qtlinedetail", "busstatus"));
        assertEquals(List.of("2", "2", "1", "1"), statuses("wtp_parentalleavegrantrecord", "status"));
    }

    @Test
    void lineDetailQtEnablePublishesParentalLeaveRecordsOnly() throws IOException {
        assertTrue(example("quota-linedetail-qtenable").isSuccess());
        assertEquals(List.of("0", "0", "1"), statuses("wtp_qtlinedetail", "busstatus"));
        assertEquals(List.of("1", "1", "2", "2"), statuses("wtp_parentalleavegrantrecord", "status"));
    }

    /**
     * Reads one field of every stored row as strings, in store order.
     */
    private static List<String> statuses(String entity, String field) {
        return DataStore.rows(entity).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }
}
