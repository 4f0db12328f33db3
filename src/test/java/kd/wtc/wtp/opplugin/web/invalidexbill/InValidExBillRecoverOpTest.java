/*
 * Runs the recover operation on invalidated exception-bill records from an example file and checks
 * that a record whose bill cannot be re-audited drops out. Records 41, 42, 43 and 45 succeed,
 * while 44 yields the only info, at Error level, saying that data 812 does not exist.
 */
package kd.wtc.wtp.opplugin.web.invalidexbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.example.ScenarioRunner;

class InValidExBillRecoverOpTest {

    @Test
    void recoverDropsRecordsWhoseBillCannotBeReAudited() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/invalidexbill-recover.json")), OperateOption.create());
        assertEquals(List.of(41L, 42L, 43L, 45L), result.getSuccessPkIds());
        assertEquals(1, result.getAllErrorOrValidateInfo().size());
        // The cast expects the single info to be an OperateErrorInfo, which carries the level
        // compared below.
        OperateErrorInfo error = (OperateErrorInfo) result.getAllErrorOrValidateInfo().get(0);
        assertEquals(44L, error.getPkValue());
        assertEquals(ErrorLevel.Error, error.getLevel());
        assertEquals("数据不存在：812", error.getMessage());
    }
}
