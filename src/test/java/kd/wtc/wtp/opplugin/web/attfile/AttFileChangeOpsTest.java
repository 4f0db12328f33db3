/*
 * Runs the modify, organization adjust, revise and batch-revise operations on attendance files
 * against JSON scenarios, then reads the resulting rows back from DataStore. Variant tests load a
 * base scenario, edit its "stored" tables, "data" rows, "pks" or "variables" in place, and run it
 * through the shared run helper. The file and rows helpers read state only after a run. Row
 * messages are compared as "index:text" strings, where the index is the position of the row in
 * "data", so each assertion fixes both which row failed and why.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.rowMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.scenario;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

/** 考勤档案修改、基础信息异动、修订、批量修订 */
class AttFileChangeOpsTest {

    /**
     * Loads one wtp_attfilebase row by id; tests pass both file ids and version ids such as 9111
     * or a current row's sourcevid.
     */
    private static DynamicObject file(long id) {
        return DataStore.load("wtp_attfilebase", id);
    }

    /**
     * Collects every row of the given entity whose attfileid equals the id, keeping the store's
     * order, which the list assertions depend on.
     */
    private static List<DynamicObject> rows(String entity, long fileBoId) {
        return DataStore.rows(entity).stream().filter(dy -> dy.getLong("attfileid") == fileBoId).collect(Collectors.toList());
    }

    @Test
    void modifyAddsVersionsCutsTheTimeLineAndSyncsTheRoster() throws IOException {
        // The option is kept in a variable so that messages the operation writes back into it,
        // such as schedule_Msg, can be read afterwards.
        OperateOption option = OperateOption.create();
        OperationResult result = ScenarioRunner.run(scenario("attfile-modify.json").toJSONString(), option);
        // Only the third data row is rejected as discarded; the other rows still go through.
        assertEquals(List.of("2:档案已废弃，无法操作。"), rowMessages(result));
        assertEquals("李四未设置班制，不生成排班。", option.getVariableValue("schedule_Msg"));
        DynamicObject current = file(9101);
        // The new version is found through the current row's sourcevid, not by a fixed id.
        DynamicObject version = file(current.getLong("sourcevid"));
        assertEquals("2026-03-01", version.getString("bsed"));
        assertEquals(602L, version.getLong("workschedule"));
        // The previous version ends on the day before the new start: 2026-03-01 minus one day is
        // 2026-02-28.
        assertEquals("2026-02-28", file(9111).getString("bsled"));
        List<DynamicObject> ws = rows("wtp_attfilews", 9101);
        // The schedule time line is cut at the new start: schedule 601 runs to 2026-02-28 and
        // schedule 602 runs from 2026-03-01 to the open end 2999-12-31.
        assertEquals(List.of("2026-01-01~2026-02-28:601", "2026-03-01~2999-12-31:602"), ws.stream()
                .map(dy -> dy.getString("startdate") + "~" + dy.getString("enddate") + ":" + dy.getLong("workschedule")).collect(Collectors.toList()));
        // 非基础方案（卡号、考勤方式）不查已有排班，与没有排班的方案一样从档案开始日期排起
        assertEquals("2026-01-01", rows("wtp_attfileperiod", 9102).get(0).getString("startdate"));
        assertEquals("2026-01-01", rows("wtp_attfilemode", 9102).get(0).getString("startdate"));
        // The roster plan for file 9101 holds the same two slices as wtp_attfilews.
        assertEquals(List.of("2026-01-01~2026-02-28:601", "2026-03-01~2999-12-31:602"), DataStore.rows("wts_rosterplan").stream()
                .filter(dy -> dy.getLong("attfileboid") == 9101L)
                .map(dy -> dy.getString("startdate") + "~" + dy.getString("enddate") + ":" + dy.getLong("workschedule")).collect(Collectors.toList()));
        // The earliest date on the attendance info of file 9102 follows that file's new start
        // date.
        assertEquals("2026-03-01", DataStore.rows("wtp_attinfo").stream().filter(dy -> dy.getLong("attfile") == 9102L)
                .findFirst().get().getString("qtearliestdate"));
        // The rejected discarded file keeps status "-1" and gets no mode rows, so a failing row
        // writes nothing.
        assertEquals("-1", file(9103).getString("usablestatus"));
        assertTrue(rows("wtp_attfilemode", 9103).isEmpty());
    }

    @Test
    void modifyPutsCheckTipsOnTheirOwnFileBehindADiscardedOne() throws IOException {
        // Adds a second current file for the same employee starting 2026-06-01, so the modified
        // row overlaps it.
        JSONObject scenario = scenario("attfile-modify.json");
        // 李四另有一份2026-06-01起的档案，与修改后的档案日期重叠
        scenario.getJSONObject("stored").getJSONArray("wtp_attfilebase").add(JSON.parseObject("{\"id\":9104,\"boid\":9104,"
                + "\"iscurrentversion\":true,\"usablestatus\":\"0\",\"employee\":{\"id\":102},\"startdate\":\"2026-06-01\"}"));
        scenario.put("data", JSON.parseArray("[{\"id\":9103},{\"id\":9102,\"bsed\":\"2026-03-01\"}]"));
        OperationResult result = run(scenario);
        // The overlap tip is attached to index 1, its own row, even though index 0 is rejected
        // first.
        assertEquals(List.of("0:档案已废弃，无法操作。", "1:该员工在2026-06-01至2999-12-31已有考勤档案，日期不能重叠。"), rowMessages(result));
        // File 9102 still points to version 9112, so the rejected row created no new version.
        assertEquals(9112L, file(9102).getLong("sourcevid"));
    }

    @Test
    void modifyRejectsAnUnknownAttendanceMode() throws IOException {
        JSONObject scenario = scenario("attfile-modify.json");
        // Mode "9" is not an accepted attendance mode.
        scenario.put("data", JSON.parseArray("[{\"id\":9101,\"bsed\":\"2026-03-01\",\"mode\":\"9\"},{\"id\":9102,\"bsed\":\"2026-03-01\"}]"));
        OperationResult result = run(scenario);
        assertEquals(List.of("0:考勤方式不符合要求。"), rowMessages(result));
        // The rejected row keeps version 9111, while file 9102 in the same batch is still updated.
        assertEquals(9111L, file(9101).getLong("sourcevid"));
        assertEquals("2026-03-01", file(9102).getString("bsed"));
    }

    @Test
    void modifyRejectsAWorkScheduleWhoseFirstShiftMeetsTheNightBefore() throws IOException {
        // Stores a roster plan on another file (boid 9199) of the same employee with schedule 602
        // through 2026-02-28, so the last shift before the new start meets the first shift after
        // it.
        JSONObject scenario = scenario("attfile-modify.json");
        // 张三2月在另一份档案上排的是夜班（次日07:00下班），3月1日起的早班06:00上班
        scenario.getJSONObject("stored").getJSONArray("wts_rosterplan").add(JSON.parseObject("{\"id\":8199,\"attfileboid\":9199,"
                + "\"employee\":{\"id\":101},\"workschedule\":{\"id\":602},\"startdate\":\"2026-02-01\",\"enddate\":\"2026-02-28\"}"));
        scenario.put("data", JSON.parseArray("[{\"id\":9101,\"bsed\":\"2026-03-01\"},{\"id\":9102,\"bsed\":\"2026-03-01\"}]"));
        OperationResult result = run(scenario);
        assertEquals(List.of("0:2026-02-28的班次与2026-03-01新班制的班次时间重叠，请调整班制或生效日期。"), rowMessages(result));
        // Only the original slice 9201 is left, so the rejected row added no schedule slice.
        assertEquals(List.of(9201L), rows("wtp_attfilews", 9101).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void adjustMovesOneFileToTheNewOrganization() throws IOException {
        // The message list is passed as the failure text, so a failed run shows the row messages.
        OperationResult result = run(scenario("attfile-adjust.json"));
        assertTrue(result.isSuccess(), rowMessages(result).toString());
        assertEquals(12L, file(9101).getLong("org"));
        // Both the current row and its version 9111 move to organization 12, while file 9102 stays
        // in 11.
        assertEquals(12L, file(9111).getLong("org"));
        assertEquals(11L, file(9102).getLong("org"));
        assertEquals(12L, DataStore.load("wtp_attstateinfo", 9301L).getLong("org"));
        // State info 9301 takes the new organization, while 9302 is left with no organization at
        // all.
        assertNull(DataStore.load("wtp_attstateinfo", 9302L).get("org"));
    }

    @Test
    void adjustRejectsTheSameOrganizationAndADiscardedFile() throws IOException {
        JSONObject scenario = scenario("attfile-adjust.json");
        scenario.put("data", JSON.parseArray("[{\"id\":9101,\"org\":{\"id\":11}}]"));
        // Moving a file to the organization it already has is rejected on its row.
        assertEquals(List.of("0:档案已属于所选的考勤管理组织。"), rowMessages(run(scenario)));
        assertEquals(List.of("0:考勤档案AF103已废弃，无法操作。"), rowMessages(run(scenario("attfile-adjust-discarded.json"))));
        // The discarded file stays in organization 11.
        assertEquals(11L, file(9103).getLong("org"));
    }

    @Test
    void adjustWithAVersionRefreshesPeriodsByDateAndRevisesTheVersion() throws IOException {
        OperationResult result = run(scenario("attfile-adjust-revise.json"));
        assertTrue(result.isSuccess(), rowMessages(result).toString());
        // Period rows are compared as companyvid/adminorgvid pairs in store order; the last row
        // keeps 0/0.
        assertEquals(List.of("4011/4021", "4012/4021", "4012/4022", "0/0"), DataStore.rows("wtp_perattperiod").stream()
                .map(dy -> dy.getLong("companyvid") + "/" + dy.getLong("adminorgvid")).collect(Collectors.toList()));
        assertEquals(202L, file(9111).getLong("empposorgrel"));
        // The adjust also revises the version's assignment relation (202) and the current row's
        // admin organization (402).
        assertEquals(402L, file(9101).getLong("adminorg"));
    }

    @Test
    void reviseMovesTheVersionStartWithItsNeighbourAndPlans() throws IOException {
        OperationResult result = run(scenario("attfile-revise.json"));
        assertTrue(result.isSuccess(), rowMessages(result).toString());
        // Revising moves the start of version 9112 to 2026-03-16, so neighbour 9111 now ends one
        // day earlier on 2026-03-15 and the current row follows.
        assertEquals("2026-03-15", file(9111).getString("bsled"));
        assertEquals("2026-03-16", file(9112).getString("bsed"));
        assertEquals("2026-03-16", file(9101).getString("bsed"));
        assertEquals("2026-03-15", DataStore.load("wtp_attfilews", 9201L).getString("enddate"));
        assertEquals("2026-03-16", DataStore.load("wtp_attfilews", 9202L).getString("startdate"));
        // Slice 9203 keeps its start of 2026-03-01; only slices 9201 and 9202 are moved.
        assertEquals("2026-03-01", DataStore.load("wtp_attfilews", 9203L).getString("startdate"));
    }

    @Test
    void reviseOfADiscardedFileChangesNothing() throws IOException {
        JSONObject scenario = scenario("attfile-revise.json");
        // Marks the first stored file as discarded before running, so the whole revise is refused.
        scenario.getJSONObject("stored").getJSONArray("wtp_attfilebase").getJSONObject(0).put("usablestatus", "-1");
        assertEquals(List.of("0:考勤档案AF101已废弃，无法操作。"), rowMessages(run(scenario)));
        assertEquals("2026-03-01", file(9112).getString("bsed"));
    }

    @Test
    void batchReviseCopiesTheAssignmentToTheChosenVersions() throws IOException {
        OperationResult result = run(scenario("attfile-batchrevise.json"));
        // Index 2 fails because the version has no matching assignment data; the other rows are
        // still revised.
        assertEquals(List.of("2:考勤档案版本所对应的任职经历数据不存在，请更新档案版本。"), rowMessages(result));
        // 姓名、工号修订全部历史版本，其他字段只修订当前行的来源版本
        assertEquals("张三丰", file(9110).getString("textname"));
        // Version 9110 gets admin organization 405 while 9111 holds 402 and is managed, so each
        // version gets its own values.
        assertEquals(405L, file(9110).getLong("adminorg"));
        assertEquals(402L, file(9111).getLong("adminorg"));
        assertTrue(file(9111).getBoolean("ismanaged"));
        assertEquals("E101A", file(9101).getString("empnumber"));
        // Version 9122 gets company 401 and is not managed.
        assertEquals(401L, file(9122).getLong("company"));
        assertFalse(file(9122).getBoolean("ismanaged"));
        // File 9103's name and company are pinned to make sure the batch leaves them as they are.
        assertEquals("王五", file(9103).getString("textname"));
        assertEquals(400L, file(9103).getLong("company"));
    }

    @Test
    void batchReviseChecksItsFieldsAndTheLockDate() throws IOException {
        JSONObject scenario = scenario("attfile-batchrevise.json");
        // Listing "mode" among revisefields makes the whole operation fail with one result message
        // instead of row messages.
        scenario.getJSONObject("variables").put("revisefields", "textname,mode");
        OperationResult result = run(scenario);
        assertEquals("操作参数不正确，请配置需要修订的字段。", result.getMessage());
        // The failed run did not apply the name revision.
        assertEquals("张三", file(9110).getString("textname"));
        // The scenario is reused: after a lock to 2026-01-01 on the first state info, only file
        // 9101 is revised.
        scenario.getJSONObject("stored").getJSONArray("wtp_attstateinfo").getJSONObject(0).put("lockto", "2026-01-01");
        scenario.put("pks", JSON.parseArray("[9101]"));
        scenario.getJSONObject("variables").put("revisefields", "company");
        // A company revision is refused while the file is locked.
        assertEquals(List.of("0:考勤档案已锁定至2026-01-01，请在考勤结算中将对应档案解锁后再修订数据。"), rowMessages(run(scenario)));
        scenario.getJSONObject("variables").put("revisefields", "textname");
        // Revising only textname passes the same lock, and the name is written.
        assertTrue(run(scenario).isSuccess());
        assertEquals("张三丰", file(9110).getString("textname"));
    }
}
