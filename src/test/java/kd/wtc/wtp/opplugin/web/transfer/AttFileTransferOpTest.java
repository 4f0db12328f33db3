/*
 * Runs the attendance-file and schedule transfer scenarios through ScenarioRunner and groups the
 * result's messages by row with messagesByRow. The tests then check those messages and the rows
 * written to wtp_attfilebase, wtp_attfilews and wts_rosterplan. The second test edits the loaded
 * scenario JSON before running it.
 */
package kd.wtc.wtp.opplugin.web.transfer;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.messagesByRow;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.scenario;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class AttFileTransferOpTest {

    @Test
    void fileTransferChecksRowsAndSavesTheRestBehindTheLicenceCheck() throws IOException {
        // The scenario is loaded as a JSONObject and serialised back to text, because
        // ScenarioRunner takes a JSON string.
        Map<Integer, List<String>> messages = messagesByRow(ScenarioRunner.run(scenario("attfile-transfer.json").toJSONString(), OperateOption.create()));
        assertEquals(List.of("请选择员工。"), messages.get(1));
        assertEquals(List.of("该员工在2026-01-01至2999-12-31已有考勤档案，日期不能重叠。"), messages.get(2));
        // The licence failure is filed under key 0, apart from the data rows 1 and 2.
        assertEquals(List.of("许可证书校验未通过：无法连接许可服务，不能占用考勤人员证书。"), messages.get(0));
        // After the run, wtp_attfilebase holds exactly one row.
        assertEquals(1, DataStore.rows("wtp_attfilebase").size());
    }

    @Test
    void fileTransferWithoutSyncOnlyValidates() throws IOException {
        JSONObject scenario = scenario("attfile-transfer.json");
        // With its variables removed and only the first data row kept, the scenario must run
        // without any error.
        scenario.remove("variables");
        scenario.put("data", scenario.getJSONArray("data").subList(0, 1));
        assertTrue(ScenarioRunner.run(scenario.toJSONString(), OperateOption.create()).isSuccess());
        assertEquals(1, DataStore.rows("wtp_attfilebase").size());
    }

    @Test
    void scheduleTransferSavesValidRowsThroughTheSchedulePage() throws IOException {
        OperationResult result = ScenarioRunner.run(scenario("attfile-schedule-transfer.json").toJSONString(), OperateOption.create());
        Map<Integer, List<String>> messages = messagesByRow(result);
        // Only the first message is checked for rows 2 and 4, so those rows may carry further
        // messages.
        assertEquals("请填写班制。", messages.get(2).get(0));
        assertEquals(List.of("所选班制不存在或已禁用。"), messages.get(3));
        assertEquals("生效日期须在考勤档案的考勤期间（2026-01-01至2999-12-31）内。", messages.get(4).get(0));
        // Row 32001 is stored with end date 2999-12-31, while row 32004 is not stored.
        assertEquals("2999-12-31", DataStore.load("wtp_attfilews", 32001).getString("enddate"));
        assertNull(DataStore.load("wtp_attfilews", 32004));
        assertEquals(1, DataStore.rows("wts_rosterplan").size());
    }
}
