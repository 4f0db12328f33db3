/*
 * Runs discard, resign rollback, and schedule save and delete on attendance files and their
 * date-sliced child tables (work schedule, period, supplement plan, card, mode), then checks
 * DataStore. Most tests run a JSON scenario with an OperateOption and group messages per data row
 * through messagesByRow. Variants edit the scenario's stored rows, data, pks, entity, operation or
 * variables before running. One test skips the run: it fills the store, then calls initialize and
 * beginOperationTransaction on AttFileResignRollBackOp directly. This reaches the transaction step
 * that a full run never gets to, because the licence check fails first.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.messagesByRow;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.scenario;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class AttFileDiscardScheduleOpTest {

    /**
     * Expected text when the licence check fails; the rollback run reports it on each row the
     * assertions check.
     */
    private static final String LICENCE = "许可证书校验未通过：无法连接许可服务，不能占用考勤人员证书。";

    /**
     * Loads a row by entity and id; tests use a null result to prove that a row was deleted or
     * never saved.
     */
    private static DynamicObject stored(String entity, long id) {
        return DataStore.load(entity, id);
    }

    @Test
    void discardMarksAllVersionsAndClearsStateOfLeftEmployees() throws IOException {
        OperationResult result = run(scenario("attfile-discard.json"), OperateOption.create());
        Map<Integer, List<String>> messages = messagesByRow(result);
        // Rows 1, 2 and 4 get messages; row 4 is blocked because attendance accounting is running.
        assertEquals(List.of(1, 2, 4), messages.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("考勤档案正在考勤核算，请等待任务结束后废弃。"), messages.get(4));
        // The version row 90011 is marked discarded as well as the file rows.
        assertEquals("-1", stored("wtp_attfilebase", 90011).getString("usablestatus"));
        assertEquals("-1", stored("wtp_attfilebase", 9004).getString("usablestatus"));
        // File 9003 was rejected, so it keeps usable status "0".
        assertEquals("0", stored("wtp_attfilebase", 9003).getString("usablestatus"));
        // The state info of the discarded employee is removed.
        assertNull(stored("wtp_attstateinfo", 7004));
    }

    @Test
    void discardFromCoordinationIgnoresTheLock() throws IOException {
        JSONObject scenario = scenario("attfile-discard.json");
        // Setting fromcoordination to "1" lets file 9003, rejected in the plain discard, be
        // discarded.
        scenario.put("variables", JSON.parseObject("{\"fromcoordination\": \"1\"}"));
        scenario.put("pks", JSON.parseArray("[9003]"));
        assertTrue(run(scenario, OperateOption.create()).isSuccess());
        assertEquals("-1", stored("wtp_attfilebase", 9003).getString("usablestatus"));
    }

    @Test
    void resignRollbackEndsAtTheLicenceCheck() throws IOException {
        OperationResult result = run(scenario("attfile-resignrollback.json"), OperateOption.create());
        assertFalse(result.isSuccess());
        Map<Integer, List<String>> messages = messagesByRow(result);
        assertEquals(List.of(LICENCE), messages.get(0));
        // Row 3 gets two messages: only the latest file "F9006" may be rolled back, followed by
        // the licence failure.
        assertEquals(List.of("只能对员工最新的考勤档案“F9006”离职回退。", LICENCE), messages.get(3));
        // The failed run leaves file 9001's end date at 2026-03-31.
        assertEquals("2026-03-31", stored("wtp_attfilebase", 9001).getString("enddate"));
    }

    @Test
    void resignRollbackTransactionRestoresFilesBehindTheCheck() throws IOException {
        JSONObject scenario = scenario("attfile-resignrollback.json");
        JSONObject store = scenario.getJSONObject("stored");
        // Gives stored file index 4 schedule 601 and adds a schedule slice for file 9001 ending
        // 2026-03-31, so the rollback has a slice to extend.
        store.getJSONArray("wtp_attfilebase").getJSONObject(4).put("workschedule", JSON.parseObject("{\"id\": 601}"));
        store.put("wtp_attfilews", JSON.parseArray("[{\"id\": 30001, \"attfileid\": {\"id\": 9001}, \"startdate\": \"2026-01-01\", \"enddate\": \"2026-03-31\"}]"));
        // The store must be filled before the op runs, because the op reads files from DataStore.
        ScenarioRunner.fillStore(scenario);
        AttFileResignRollBackOp op = new AttFileResignRollBackOp();
        OperationResult result = new OperationResult();
        // initialize must come before beginOperationTransaction, since it hands the op the entity
        // type, option and result it writes to.
        op.initialize(EntityMetadataCache.getDataEntityType("wtp_attfilebase"), OperateOption.create(), result);
        op.beginOperationTransaction(new BeginOperationTransactionArgs("resignrollback",
                new DynamicObject[]{stored("wtp_attfilebase", 9001), stored("wtp_attfilebase", 9006)}));
        // An employee with no schedule gets a custom-data note that only the file was rolled back.
        assertEquals("张三未设置班制，仅回退了考勤档案，请手动安排排班。", result.getCustomData().get("rollbackFileOnly"));
        assertEquals(1010L, stored("wtp_attfilebase", 9001).getLong("atttag"));
        // File 9006's end reopens to 2999-12-31, and slice 30001 follows it.
        assertEquals("2999-12-31", stored("wtp_attfilebase", 9006).getString("enddate"));
        assertEquals("2999-12-31", stored("wtp_attfilews", 30001).getString("enddate"));
        // The roster plan is moved to file boid 9006.
        assertEquals(9006L, DataStore.rows("wts_rosterplan").get(0).getLong("attfileboid"));
    }

    @Test
    void scheduleSaveChecksRowsAndCutsTheSlices() throws IOException {
        OperationResult result = run(scenario("attfile-schedule.json"), OperateOption.create());
        Map<Integer, List<String>> messages = messagesByRow(result);
        // Row 3 names a schedule that is missing or disabled, and row 2 hits a sealed file.
        assertEquals(List.of("所选班制不存在或已禁用。"), messages.get(3));
        assertTrue(messages.get(2).get(0).startsWith("考勤档案“F9003”已封存"));
        // Saving a later slice cuts the existing slice 30001 to end on 2026-02-28.
        assertEquals("2026-02-28", stored("wtp_attfilews", 30001).getString("enddate"));
        // The new slice 31001 is tied to version 90011.
        assertEquals(90011L, stored("wtp_attfilews", 31001).getLong("attfilevid"));
        // A rejected row such as 31003 is never stored.
        assertNull(stored("wtp_attfilews", 31003));
        // Row 6 fails because the 2025-12-31 shift overlaps the first shift of 2026-01-01.
        assertEquals(List.of("2025-12-31的班次与2026-01-01新班制的班次时间重叠，请调整班制或生效日期。"), messages.get(6));
        assertEquals(3, DataStore.rows("wts_rosterplan").size());
    }

    @Test
    void scheduleSaveOfTwoSlicesOnOneDayRollsBack() throws IOException {
        JSONObject scenario = scenario("attfile-schedule.json");
        // One new slice starting 2026-01-01 clashes with slice 30001 on the same start date.
        scenario.put("data", JSON.parseArray("[{\"id\": 31001, \"attfileid\": {\"id\": 9001}, \"workschedule\": {\"id\": 602}, \"startdate\": \"2026-01-01\"}]"));
        OperationResult result = run(scenario, OperateOption.create());
        // A duplicate start date fails the whole operation, not just one row.
        assertEquals("考勤档案“F9001”有多条排班在2026-01-01生效。", result.getMessage());
        assertNull(stored("wtp_attfilews", 31001));
        // Nothing is kept: 31001 is absent and 30001 keeps its open end 2999-12-31.
        assertEquals("2999-12-31", stored("wtp_attfilews", 30001).getString("enddate"));
    }

    @Test
    void scheduleDeleteKeepsFrozenRowsAndExtendsTheSliceBefore() throws IOException {
        JSONObject scenario = scenario("attfile-schedule.json");
        JSONArray ws = scenario.getJSONObject("stored").getJSONArray("wtp_attfilews");
        // Splits the time line into 30001 up to 2026-02-28 and 30002 from 2026-03-01, so deleting
        // 30002 must reopen 30001.
        ws.getJSONObject(0).put("enddate", "2026-02-28");
        ws.add(JSON.parseObject("{\"id\": 30002, \"attfileid\": {\"id\": 9001}, \"workschedule\": {\"id\": 602}, \"startdate\": \"2026-03-01\", \"enddate\": \"2999-12-31\"}"));
        scenario.put("operation", "delete");
        scenario.remove("data");
        // The delete reads ids from pks, which is why "data" is removed.
        scenario.put("pks", JSON.parseArray("[30002, 30003]"));
        OperationResult result = run(scenario, OperateOption.create());
        // Deleting 30003 is refused because its file is sealed from 2026-01-01 to 2026-01-31.
        assertEquals(List.of("考勤档案“F9003”已封存（2026-01-01至2026-01-31），不能变更封存期内的排班。"), messagesByRow(result).get(1));
        assertNull(stored("wtp_attfilews", 30002));
        // Removing 30002 extends 30001 back to 2999-12-31.
        assertEquals("2999-12-31", stored("wtp_attfilews", 30001).getString("enddate"));
        // File 9001 keeps one roster plan row, from 2026-03-01 with schedule 601.
        assertEquals(List.of("2026-03-01:601"), DataStore.rows("wts_rosterplan").stream().filter(dy -> dy.getLong("attfileboid") == 9001L)
                .map(dy -> dy.getString("startdate") + ":" + dy.getLong("workschedule")).collect(Collectors.toList()));
        // The refused row 30003 is still stored.
        assertTrue(stored("wtp_attfilews", 30003) != null);
    }

    @Test
    void periodScheduleNotFromFileStartIsReportedInTheOption() throws IOException {
        JSONObject scenario = scenario("attfile-schedule.json");
        // The same scenario is pointed at the period table, with stored period 501 and an existing
        // row starting 2026-02-01.
        scenario.put("entity", "wtp_attfileperiod");
        scenario.getJSONObject("stored").put("wtp_attperiod", JSON.parseArray("[{\"id\": 501, \"name\": \"自然月\", \"enable\": \"1\"}]"));
        scenario.getJSONObject("stored").put("wtp_attfileperiod", JSON.parseArray(
                "[{\"id\": 33001, \"attfileid\": {\"id\": 9001}, \"period\": {\"id\": 501}, \"startdate\": \"2026-02-01\", \"enddate\": \"2999-12-31\"}]"));
        scenario.put("data", JSON.parseArray("[{\"id\": 33002, \"attfileid\": {\"id\": 9001}, \"period\": {\"id\": 501}, \"startdate\": \"2026-03-01\"}]"));
        OperateOption option = OperateOption.create();
        assertTrue(run(scenario, option).isSuccess());
        // The save succeeds but writes errMsg into the option, because periods leave a gap from
        // 2026-01-01 and must be continuous.
        assertEquals("考勤档案“F9001”自2026-01-01起没有考勤周期安排，考勤周期须连续。", option.getVariableValue("errMsg"));
        // The new row from 2026-03-01 cuts the existing period row to 2026-02-28.
        assertEquals("2026-02-28", stored("wtp_attfileperiod", 33001).getString("enddate"));
    }

    @Test
    void rulePlanRowsMustNotOverlapAndAreClippedToTheFile() throws IOException {
        JSONObject scenario = scenario("attfile-schedule.json");
        scenario.put("entity", "wtp_attfilesupple");
        scenario.getJSONObject("stored").put("wtp_suppleplan", JSON.parseArray("[{\"id\": 801, \"name\": \"补卡方案\"}]"));
        // Rows 34001 (to 2026-06-30) and 34002 (from 2026-06-01) overlap within the imported data
        // itself.
        scenario.put("data", JSON.parseArray("[{\"id\": 34001, \"attfileid\": {\"id\": 9001}, \"suppleplan\": {\"id\": 801}, \"startdate\": \"2026-01-01\", \"enddate\": \"2026-06-30\"},"
                + "{\"id\": 34002, \"attfileid\": {\"id\": 9001}, \"suppleplan\": {\"id\": 801}, \"startdate\": \"2026-06-01\"},"
                + "{\"id\": 34003, \"attfileid\": {\"id\": 9006}, \"suppleplan\": {\"id\": 801}, \"startdate\": \"2026-02-01\"}]"));
        OperationResult result = run(scenario, OperateOption.create());
        assertEquals(List.of("与导入数据的生效日期范围“2026-06-01至2999-12-31”发生重叠，数据之间不允许重叠，请修正。"), messagesByRow(result).get(0));
        // Only row 0 is rejected and not stored; 34002 gets the open end 2999-12-31.
        assertNull(stored("wtp_attfilesupple", 34001));
        assertEquals("2999-12-31", stored("wtp_attfilesupple", 34002).getString("enddate"));
        // The row for file 9006 gets the end date 2026-12-31 instead of the open end, clipped to
        // that file.
        assertEquals("2026-12-31", stored("wtp_attfilesupple", 34003).getString("enddate"));
    }

    @Test
    void cardRowsRejectCardsOfOtherEmployees() throws IOException {
        JSONObject scenario = scenario("attfile-schedule.json");
        scenario.put("entity", "wtp_attfilecard");
        // Stored file index 6 holds card C005, so assigning C005 to file 9007 clashes with another
        // employee.
        scenario.getJSONObject("stored").getJSONArray("wtp_attfilebase").getJSONObject(6).put("card", "C005");
        scenario.getJSONObject("stored").put("wtp_attfilecard", JSON.parseArray(
                "[{\"id\": 35001, \"attfileid\": {\"id\": 9001}, \"card\": \"C001\", \"startdate\": \"2026-01-01\", \"enddate\": \"2999-12-31\"}]"));
        scenario.put("data", JSON.parseArray("[{\"id\": 35002, \"attfileid\": {\"id\": 9001}, \"card\": \"C009\", \"startdate\": \"2026-03-01\"},"
                + "{\"id\": 35003, \"attfileid\": {\"id\": 9007}, \"card\": \"C005\", \"startdate\": \"2026-01-01\"}]"));
        Map<Integer, List<String>> messages = messagesByRow(run(scenario, OperateOption.create()));
        // Only row 1 fails; card C009 for file 9001 is accepted.
        assertEquals(Set.of(1), messages.keySet());
        assertEquals(List.of("考勤卡号“C005”已被其他员工使用。"), messages.get(1));
        // The new card row from 2026-03-01 cuts the old card row to 2026-02-28.
        assertEquals("2026-02-28", stored("wtp_attfilecard", 35001).getString("enddate"));
    }

    @Test
    void modeImportOfNewRowsRejectsFilesAlreadySetAndUnknownModes() throws IOException {
        JSONObject scenario = scenario("attfile-schedule.json");
        scenario.put("entity", "wtp_attfilemode");
        // The variables mark the data as an import of new rows, which forbids files that already
        // have a mode row.
        scenario.put("variables", JSON.parseObject("{\"importtag_of_datasource\": \"true\", \"importtype\": \"new\"}"));
        scenario.getJSONObject("stored").put("wtp_attfilemode", JSON.parseArray(
                "[{\"id\": 36001, \"attfileid\": {\"id\": 9001}, \"mode\": \"1\", \"startdate\": \"2026-01-01\", \"enddate\": \"2999-12-31\"}]"));
        scenario.put("data", JSON.parseArray("[{\"id\": 36002, \"attfileid\": {\"id\": 9001}, \"mode\": \"2\", \"startdate\": \"2026-03-01\"},"
                + "{\"id\": 36003, \"attfileid\": {\"id\": 9007}, \"mode\": \"9\", \"startdate\": \"2026-01-01\"},"
                + "{\"id\": 36004, \"attfileid\": {\"id\": 9006}, \"mode\": \"0\", \"startdate\": \"2026-01-01\"}]"));
        Map<Integer, List<String>> messages = messagesByRow(run(scenario, OperateOption.create()));
        // File 9001 already has mode row 36001, so its new row must use an update import.
        assertEquals(List.of("考勤档案“F9001”已设置过该排班，请使用更新导入。"), messages.get(0));
        assertEquals(List.of("考勤方式不符合要求。"), messages.get(1));
        // Row 2 with mode "0" on file 9006 is saved.
        assertEquals("0", stored("wtp_attfilemode", 36004).getString("mode"));
    }
}
