/*
 * Runs the save operation on attendance info records, either from an example JSON file or from
 * inline JSON. It checks which record survives, which fields are copied, and the rows written to
 * wtp_attinfolog.
 */
package kd.wtc.wtp.opplugin.web.attinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

class AttInfoSaveOpTest {

    @Test
    void saveTakesOverStoredRecordCopiesFileEmployeeAndKeepsLog() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/attinfo-save.json")), OperateOption.create());
        assertTrue(result.isSuccess());
        // Record 31 is removed, and record 901 holds the earliest date 2025-01-01.
        assertNull(DataStore.load("wtp_attinfo", 31L));
        assertEquals("2025-01-01", DataStore.load("wtp_attinfo", 901L).getString("qtearliestdate"));
        // Record 32 receives employee 8.
        assertEquals(8L, DataStore.load("wtp_attinfo", 32L).getLong("employee.id"));
        // Log rows are compared as datastatus:source in store order, so both the count and the
        // order of log entries are fixed.
        assertEquals(List.of("2:901", "1:901", "1:32"), DataStore.rows("wtp_attinfolog").stream()
                .map(r -> r.getString("datastatus") + ":" + r.getLong("source")).collect(Collectors.toList()));
    }

    @Test
    void storedRecordIsNotRenumbered() {
        // Two stored records share one file and employee, and the save sends record 2 again.
        ScenarioRunner.run("{\"entity\":\"wtp_attinfo\",\"operation\":\"save\",\"stored\":{\"wtp_attinfo\":["
                + "{\"id\":1,\"attfile\":{\"id\":5},\"employee\":{\"id\":7}},{\"id\":2,\"attfile\":{\"id\":5},\"employee\":{\"id\":7}}]},"
                + "\"data\":[{\"id\":2,\"attfile\":{\"id\":5},\"employee\":{\"id\":7}}]}", OperateOption.create());
        // Both ids stay 1 and 2 after the save.
        assertEquals(List.of(1L, 2L), DataStore.rows("wtp_attinfo").stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        // The first log row points at the saved record 2.
        assertEquals(2L, DataStore.rows("wtp_attinfolog").get(0).getLong("source"));
    }
}
