/*
 * Runs save, submit and audit on attendance periods (wtp_attperiod) through ScenarioRunner. The
 * tests check validation messages, derived header fields, the history tables and the queued period
 * jobs. Messages are compared as "pk:text" strings from pkMessages. This lets one run check
 * several records, each failing for its own reasons.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.pkMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class AttPeriodSaveOpTest {

    @Test
    void submitDerivesHeaderFieldsAndKeepsHistory() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/attperiod-save.json")), OperateOption.create());
        // All six checks fail on record 62 together, so validation collects every error on a
        // record rather than stopping at the first.
        assertEquals(List.of("62:第1行“期间编码”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。",
                "62:P2025：考勤期间第1,2行期间名称重复\"一月\"。", "62:第1行与第2行的期间日期重叠，请修改。",
                "62:一月的截止时间需早于下个期间的截止时间，请调整。", "62:截止日期需要保持单调递增，请修改。",
                "62:第2行的所属年份、所属月份与日期归属规则不符，请修改。"), pkMessages(result));
        DynamicObject saved = DataStore.load("wtp_attperiod", 61L);
        // Record 61 gets period count 2, status "B", first period date 2024-01-01 and a derived
        // entry name.
        assertEquals(List.of(2, "B", "2024-01-01", "2024年1月"), List.of(saved.getInt("periodnumber"), saved.getString("status"),
                saved.getString("firstperioddate"), saved.getString("attperiodentry.periodname")));
        // Submitting writes one history header with two entry history rows pointing at record 61.
        assertEquals(1, DataStore.rows("wtp_attperiodhis").size());
        assertEquals(List.of(61L, 61L), DataStore.rows("wtp_attperiodentryhis").stream().map(r -> r.getLong("attperiod")).collect(Collectors.toList()));
        // Save and submit queue no period job.
        assertTrue(DataStore.rows("wtp_perattperiodjob").isEmpty());
    }

    @Test
    void auditQueuesPeriodJobOnlyForValidPeriods() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/attperiod-audit.json")), OperateOption.create());
        // Record 63 fails for missing required entry fields.
        assertEquals(List.of("63:请按要求填写“开始日期”、“结束日期”、“日期归属规则”、“所属年份”、“所属月份”。"), pkMessages(result));
        // Only the valid record 61 gets a period job.
        assertEquals(List.of(61L), DataStore.rows("wtp_perattperiodjob").stream().map(r -> r.getLong("attperiodid")).collect(Collectors.toList()));
        assertEquals(1, DataStore.load("wtp_attperiod", 61L).getInt("periodnumber"));
    }

    @Test
    void deadlineMustBeAfterPeriodEnd() {
        // The first entry's deadline 2024-01-31 equals its end date 2024-01-31, which is not later
        // and so is rejected.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_attperiod\",\"operation\":\"save\",\"data\":[{\"id\":1,\"isdeadline\":true,"
                + "\"attperiodentry\":[{\"seq\":1,\"periodname\":\"一月\",\"begindate\":\"2024-01-01\",\"enddate\":\"2024-01-31\",\"mhsa\":\"1\","
                + "\"ascriptionyear\":\"2024\",\"ascriptionmonth\":\"1\",\"entrydeadline\":\"2024-01-31\"},{\"seq\":2,\"periodname\":\"二月\","
                + "\"begindate\":\"2024-02-01\",\"enddate\":\"2024-02-29\",\"mhsa\":\"1\",\"ascriptionyear\":\"2024\",\"ascriptionmonth\":\"2\"}]}]}",
                OperateOption.create());
        assertEquals(List.of("1:一月的截止时间需晚于当前期间的结束时间，请调整。"), pkMessages(result));
    }

    @Test
    void listOperationSkipsValidationAndTransactionSteps() {
        OperateOption option = OperateOption.create();
        // The isfromlist option makes the submit skip validation and transaction steps.
        option.setVariableValue("isfromlist", "true");
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_attperiod\",\"operation\":\"submit\",\"data\":[{\"id\":1,\"status\":\"A\"}]}", option);
        assertTrue(result.isSuccess());
        // The status stays "A" and no history is written.
        assertEquals("A", DataStore.load("wtp_attperiod", 1L).getString("status"));
        assertTrue(DataStore.rows("wtp_attperiodhis").isEmpty());
    }
}
