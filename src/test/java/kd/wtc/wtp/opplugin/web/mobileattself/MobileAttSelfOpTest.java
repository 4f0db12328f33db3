package kd.wtc.wtp.opplugin.web.mobileattself;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class MobileAttSelfOpTest {

    private static List<String> exampleMessages(String name) throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples", name + ".json"), StandardCharsets.UTF_8),
                OperateOption.create());
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    private static List<Object> storedIds(String entity) {
        return DataStore.rows(entity).stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void perSumSourceNeedsDistinctItems() throws IOException {
        assertEquals(List.of("第2行：请填写“考勤项目”。", "第3行：考勤项目“出勤天数”重复。", "请至少添加一行考勤项目。"),
                exampleMessages("mobile-persumsource"));
        assertEquals(List.of(301L, 302L), storedIds("wtp_persumsource"));
    }

    @Test
    void quotaSourceItemsMustShareTheSourceUnit() throws IOException {
        assertEquals(List.of("第2行：考勤项目“调休可用”的单位与定额来源的单位不一致。"), exampleMessages("mobile-quotasource"));
        assertEquals(List.of(311L, 312L), storedIds("wtp_quotasource"));
    }

    @Test
    void quotaConfigNeedsOneRowPerSource() throws IOException {
        assertEquals(List.of("第2行：定额来源“年假余额”重复。", "第3行：请填写“定额来源”。"), exampleMessages("mobile-quotaconfig"));
        assertEquals(List.of(321L), storedIds("wtp_quotaconfig"));
    }
}
