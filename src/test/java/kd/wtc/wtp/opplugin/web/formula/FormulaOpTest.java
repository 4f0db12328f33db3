/*
 * Checks the save validations for formula plans, formula rules and formula sets, mostly from
 * example files and once from inline JSON. Each test compares the full ordered list of id-prefixed
 * messages, so the checks that fire and their order both matter. The tests then inspect which rows
 * or reference values were persisted.
 */
package kd.wtc.wtp.opplugin.web.formula;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.pkMessages;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class FormulaOpTest {

    @Test
    void planNeedsRuleUnlessRuleEngineAndRuleNotLaterThanPlan() throws IOException {
        OperationResult result = run("formula-plan-save.json");
        assertEquals(List.of("13:请选择公式规则。", "14:公式规则“夜班公式规则”的最早生效日期应早于或等于当前数据生效日期。"), pkMessages(result));
        // Plans 13 and 14 fail, so only 11 and 12 remain in the plan table, in that order.
        assertEquals(List.of(11L, 12L), DataStore.rows("wtp_formulaplan").stream().map(row -> row.getPkValue()).collect(Collectors.toList()));
    }

    @Test
    void ruleChecksStepsDatesAndAccumulationStep() throws IOException {
        OperationResult result = run("formula-rule-save.json");
        assertEquals(List.of("32:“年度累计加班”公式配置使用了累计项目，只能在日明细步骤中执行，请修改。",
                "33:关联核算步骤“新核算步骤”的最早生效日期应早于或等于当前数据生效日期。",
                "34:存在未填写“关联核算步骤”的分录。"), pkMessages(result));
        // Rule 31 passes and must be stored exactly once.
        assertEquals(1, DataStore.rows("wtp_formularule").stream().filter(row -> row.getLong("id") == 31L).count());
    }

    @Test
    void setChecksExpressionParamsAccumulationAndCopiesResultItem() throws IOException {
        OperationResult result = run("formula-set-save.json");
        // The expected order groups the messages by check rather than by id: 65, 67 and 64 first,
        // then 66, then 63.
        assertEquals(List.of("65:请填写公式。", "67:公式不能引用自身的考勤项目“计划工时”，请修改。",
                "64:公式引用的参数“FM$B$wtbd_attitem$79”不存在或已删除，请修改。",
                "66:公式配置的考勤项目为非累计项目，RESULT后面不能配累计项目，请修改。",
                "63:公式配置使用了累计项目，只能在日明细步骤中执行，请修改。"), pkMessages(result));
        // Set 62 ends with result item 72 filled in on save, while failing set 63 is left without
        // a result item.
        assertEquals(72L, DataStore.load("wtp_formulaset", 62L).getLong("resultitem.id"));
        assertNull(DataStore.load("wtp_formulaset", 63L).get("resultitem"));
    }

    @Test
    void accumulationResultMustBeTheItemsOwnCode() throws IOException {
        // Row 1 is on accumulation item 72, but its RESULT references 74, so it fails. Row 2 is on
        // item 74 and references 74, so it passes. RESULT may follow a newline or come before
        // other statements, and the spacing around = varies.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_formulaset\",\"operation\":\"save\",\"stored\":{\"wtbd_attitem\":"
                + "[{\"id\":72,\"isaccumulation\":true},{\"id\":74,\"isaccumulation\":true}]},\"data\":["
                + "{\"id\":1,\"attitem\":{\"id\":72},\"uniquecodeexp\":\"A=1;\\nRESULT = FM$B$wtbd_attitem$accmt$74\"},"
                + "{\"id\":2,\"attitem\":{\"id\":74},\"uniquecodeexp\":\"RESULT=FM$B$wtbd_attitem$accmt$74 ;B=2\"}]}", OperateOption.create());
        assertEquals(List.of("1:公式配置的考勤项目为累计项目，RESULT后面必须使用累计项目且必须和考勤项目中的累计项目一致，请修改。"), pkMessages(result));
    }
}
