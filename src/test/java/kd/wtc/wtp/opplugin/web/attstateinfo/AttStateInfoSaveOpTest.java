/*
 * Checks the attendance state save operation. Besides the state rows, it writes re-accounting
 * configurations, history snapshots per attendance file and rebuilt per-person period rows. The
 * first scenario is read from an example file, and the second is inline JSON whose state has no
 * re-accounting time.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class AttStateInfoSaveOpTest {

    /**
     * Reads one field of every stored row of an entity as strings, in store order, so the
     * assertions compare row order as well as values.
     */
    private static List<String> column(String entity, String key) {
        return DataStore.rows(entity).stream().map(r -> r.getString(key)).collect(Collectors.toList());
    }

    @Test
    void saveWritesConfigsSnapshotsAndRebuildsPersonPeriods() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/attstateinfo-save.json")), OperateOption.create());
        // Row 83 fails because its re-accounting time is not later than the lock end 2024-01-31,
        // and row 84 fails because no attendance file is chosen.
        assertEquals(List.of("83:允许重新核算时间需晚于锁定截止日期2024-01-31。", "84:请选择考勤档案。"), result.getAllErrorOrValidateInfo()
                .stream().map(i -> i.getPkValue() + ":" + i.getMessage()).collect(Collectors.toList()));
        assertEquals(List.of("2024-02-01", "2024-01-10"), column("wtp_attinfoconf", "allowreaccounttime"));
        assertEquals(List.of("301", "302"), column("wtp_attinfoconfhis", "fileboid"));
        // Four period rows are rebuilt, two per file, and each pair takes the allowreaccounttime
        // of its configuration: 2024-02-01, then 2024-01-10.
        assertEquals(List.of("2024-01-15", "2024-02-01", "2024-01-01", "2024-02-01"), column("wtp_perattperiod", "perbegindate"));
        assertEquals(List.of("2024-02-01", "2024-02-01", "2024-01-10", "2024-01-10"), column("wtp_perattperiod", "allowreaccounttime"));
    }

    @Test
    void stateWithoutReAccountTimeChangesNoConfig() {
        ScenarioRunner.run("{\"entity\":\"wtp_attstateinfo\",\"operation\":\"save\",\"stored\":{\"wtp_attstateinfo\":[{\"id\":1}]},"
                + "\"data\":[{\"id\":1,\"fileboid\":301}]}", OperateOption.create());
        assertEquals(List.of("301"), column("wtp_attstateinfo", "fileboid"));
        // Without a re-accounting time the state row is still saved, but no configuration or
        // period rows are created.
        assertTrue(DataStore.rows("wtp_attinfoconf").isEmpty() && DataStore.rows("wtp_perattperiod").isEmpty());
    }
}
