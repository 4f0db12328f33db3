/*
 * Checks the audit and confirm-effect operations on employee coordination verification bills. Both
 * audit tests start from the same example file. The second replaces the listener identifier in the
 * scenario text so that the process no longer has the confirm listener, and the stored dealresult
 * values then differ. Confirm-effect is checked by which bill ids fail and which succeed.
 */
package kd.wtc.wtp.opplugin.web.newcoordination;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

class EmpCoordVerifyBillOpTest {

    /**
     * Returns the raw scenario text so that a test can edit it before running it.
     */
    private static String audit() throws IOException {
        return Files.readString(Path.of("examples/empcoordverifbill-audit.json"));
    }

    private static List<String> dealResults() {
        return DataStore.rows("wtp_empcoordverifbill").stream().map(r -> r.getString("dealresult")).collect(Collectors.toList());
    }

    @Test
    void auditMakesBillsEffectiveWhenProcessHasConfirmListener() throws IOException {
        ScenarioRunner.run(audit(), OperateOption.create());
        // With the confirm listener, both bills end with dealresult 3.
        assertEquals(List.of("3", "3"), dealResults());
    }

    @Test
    void auditLeavesBillsWithoutConfirmListener() throws IOException {
        ScenarioRunner.run(audit().replace("hrcs.confirmeffectwithworkflow", "hrcs.other"), OperateOption.create());
        // Without the listener, the bills end with the values 2 and 1.
        assertEquals(List.of("2", "1"), dealResults());
    }

    @Test
    void confirmEffectRejectsMessageChangesAndProcessedBills() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/empcoordverifbill-confirmeffect.json")), OperateOption.create());
        // Bills 52 and 53 fail, in that order, and only 51 is reported as a success.
        assertEquals(List.of(52L, 53L), result.getAllErrorOrValidateInfo().stream().map(i -> i.getPkValue()).collect(Collectors.toList()));
        assertEquals(List.of(51L), result.getSuccessPkIds());
    }
}
