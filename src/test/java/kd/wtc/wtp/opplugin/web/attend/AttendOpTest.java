package kd.wtc.wtp.opplugin.web.attend;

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

class AttendOpTest {

    private static OperationResult run(String scenario) throws IOException {
        String text = scenario.endsWith(".json") ? Files.readString(Path.of("examples", scenario)) : scenario;
        return ScenarioRunner.run(text, OperateOption.create());
    }

    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream()
                .map(info -> info.getPkValue() + ":" + info.getMessage()).collect(Collectors.toList());
    }

    private static List<Object> storedIds(String entity) {
        return DataStore.rows(entity).stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void conditionOfAllDayTypesIsCheckedByRuleEngine() throws IOException {
        OperationResult result = run("attend-condition-save.json");
        assertEquals(List.of("83:暂不支持“等于/...的下级”，请重新选择其他选项。",
                "84:条件c1：请填写值。；条件c1之后缺少“并且/或者”或括号不匹配。；括号不匹配。", "85:请设置条件。"), messages(result));
        assertEquals(List.of(81L, 82L), storedIds("wtp_attendconfigcondition"));
    }

    @Test
    void conditionReportsBadJsonUnknownAndUnusedConditions() throws IOException {
        String cond = "{\\\"conditionList\\\":[{\\\"name\\\":\\\"c1\\\",\\\"param\\\":\\\"a\\\",\\\"operators\\\":\\\"is null\\\"},"
                + "{\\\"name\\\":\\\"c1\\\",\\\"operators\\\":\\\"=\\\",\\\"value\\\":\\\"1\\\"}],\\\"conditionExpressList\\\":[{\\\"name\\\":\\\"c9\\\"}]}";
        OperationResult result = run("{\"entity\":\"wtp_attendconfigcondition\",\"operation\":\"save\",\"data\":["
                + "{\"id\":1,\"attenddays\":\"A\",\"shiftconditionjson_tag\":\"" + cond + "\"},"
                + "{\"id\":2,\"attenddays\":\"A\",\"shiftconditionjson_tag\":\"[1,2\"}]}");
        assertEquals("1:条件c1：名称为空或重复。；条件c1：请选择字段和比较符。；表达式引用了不存在的条件c9。；条件c1未用在表达式中。",
                messages(result).get(0));
        assertTrue(messages(result).get(1).startsWith("2:条件格式不正确："));
    }

    @Test
    void planNeedsRuleUnlessRuleEngineAndRuleNotLaterThanPlan() throws IOException {
        OperationResult result = run("attend-plan-submit.json");
        assertEquals(List.of("103:请选择考勤规则。", "104:考勤规则“弹性考勤规则”的最早生效日期应早于或等于当前数据生效日期。"),
                messages(result));
        assertEquals(List.of(101L, 102L), storedIds("wtp_attendplan"));
    }
}
