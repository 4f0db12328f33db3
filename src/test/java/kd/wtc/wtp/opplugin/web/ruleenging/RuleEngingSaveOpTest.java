/*
 * Checks how formula-plan operations keep the rule-engine policy in brm_policy and the plan
 * associations in wtp_ruleassociation in step. Scenarios pass variables such as modeltypeforwf,
 * setruleway, entryrulelist and WTCHisSaveOp_insertVersionPkIds. The tests read the associations
 * back as planid/policyid/ruleset strings. They cover save with a new policy, result checks for
 * the exception scene, confirmchange of a source version, an enabled wtp_ruleengingset, and audit
 * or enable copying associations.
 */
package kd.wtc.wtp.opplugin.web.ruleenging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

class RuleEngingSaveOpTest {

    /**
     * Renders each association as planid/policyid/ruleset in store order.
     */
    private static List<String> associations() {
        return DataStore.rows("wtp_ruleassociation").stream()
                .map(row -> row.getLong("planid") + "/" + row.getLong("policyid") + "/" + row.getString("ruleset"))
                .collect(Collectors.toList());
    }

    @Test
    void savesPolicyAndAssociationsForPlanAndInsertedVersion() throws IOException {
        OperationResult result = ScenarioRunner.run(Files.readString(Path.of("examples/ruleenging-save.json")), OperateOption.create());
        // One rule takes effect after the plan, so exactly one message is expected, yet a policy
        // is still written.
        assertEquals(List.of("返回结果中规则“夜班公式规则”的最早生效日期应早于或等于计算方案的生效日期。"),
                result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList()));
        DynamicObject policy = DataStore.rows("brm_policy").get(0);
        long policyId = policy.getLong("id");
        // Plan 12 keeps ruleset 1 with policy 0, while 11 and 13 both point at the new policy with
        // ruleset 2.
        assertEquals(List.of("12/0/1", "11/" + policyId + "/2", "13/" + policyId + "/2"), associations());
        JSONArray rules = JSON.parseArray(policy.getString("entryrulelist"));
        // The rule orders are stored as 100 and 200, the first business-unit entry as the integer
        // 100, and the policy number starts with the plan entity name.
        assertEquals(List.of(100, 200), List.of(rules.getJSONObject(0).get("ruleorder"), rules.getJSONObject(1).get("ruleorder")));
        assertEquals(Integer.valueOf(100), JSON.parseArray(policy.getString("entrybulist")).getJSONObject(0).get("entitybu"));
        assertTrue(policy.getString("number").startsWith("wtp_formulaplan_"));
    }

    @Test
    void exceptionSceneNeedsExRuleInEnabledEntriesAndDefaultResult() {
        // R1 is disabled and has no filter result, while R2 is enabled and returns a wtp_exrule
        // result. The filterresult JSON is nested three string levels deep, hence the long escape
        // runs.
        String rules = "{\\\"scene\\\":1010,\\\"defaultresultap\\\":true,\\\"entryrulelist\\\":[{\\\"rulename\\\":\\\"R1\\\",\\\"ruleenable\\\":false},"
                + "{\\\"rulename\\\":\\\"R2\\\",\\\"ruleenable\\\":true,\\\"filterresult\\\":\\\"{\\\\\\\"resultList\\\\\\\":[{\\\\\\\"param\\\\\\\":\\\\\\\"wtp_exrule\\\\\\\",\\\\\\\"value\\\\\\\":\\\\\\\"5\\\\\\\"}]}\\\"}]}";
        String data = "[{\"id\":1,\"setruleway\":\"2\",\"bsed\":\"2024-01-01\"}]";
        OperationResult missingDefault = ScenarioRunner.run("{\"entity\":\"wtp_formulaplan\",\"operation\":\"save\",\"variables\":{\"modeltypeforwf\":\"bill\","
                + "\"setruleway\":\"2\",\"entryrulelist\":\"" + rules + "\"},\"data\":" + data + "}", OperateOption.create());
        // While R1 is disabled, the first message is about the default result.
        assertEquals("请设置默认结果。", missingDefault.getAllErrorOrValidateInfo().get(0).getMessage());
        // Replacing false with true enables R1, and its missing exception rule is then reported
        // first.
        OperationResult missingRule = ScenarioRunner.run("{\"entity\":\"wtp_formulaplan\",\"operation\":\"save\",\"variables\":{\"modeltypeforwf\":\"bill\","
                + "\"setruleway\":\"2\",\"entryrulelist\":\"" + rules.replace("false", "true") + "\"},\"data\":" + data + "}", OperateOption.create());
        assertEquals("R1的返回结果，异常规则必填。", missingRule.getAllErrorOrValidateInfo().get(0).getMessage());
        // Neither failed save leaves a policy behind.
        assertTrue(DataStore.rows("brm_policy").isEmpty());
    }

    @Test
    void confirmChangeOfSourceVersionCarriesPolicyToBusinessObjectAndNewVersions() {
        // Confirmchange on version 21 of business object 20 copies 21's association (policy 5,
        // ruleset 2) to 20 and to 22.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_formulaplan\",\"operation\":\"confirmchange\","
                + "\"variables\":{\"modeltypeforwf\":\"list\",\"WTCHisSaveOp_insertVersionPkIds\":\"22\"},\"stored\":{"
                + "\"wtp_formulaplan\":[{\"id\":20,\"boid\":20,\"sourcevid\":21},{\"id\":21,\"boid\":20}],"
                + "\"wtp_ruleassociation\":[{\"id\":1,\"planid\":20,\"policyid\":4,\"ruleset\":\"1\"},{\"id\":2,\"planid\":21,\"policyid\":5,\"ruleset\":\"2\"}]},"
                + "\"pks\":[21]}", OperateOption.create());
        assertTrue(result.isSuccess());
        assertEquals(List.of("20/5/2", "21/5/2", "22/5/2"), associations());
    }

    @Test
    void enabledRuleEngineSetResetsAssociationOfPlanInEffectOnly() {
        // Both plans use setruleway 2 and the engine set is enabled. Plan 30 starts on 2024-01-01
        // and is reset from ruleset 2 to 1, keeping policy 4. Plan 31 starts on 2999-01-01 and
        // keeps 5/2.
        OperationResult result = ScenarioRunner.run("{\"entity\":\"wtp_formulaplan\",\"operation\":\"save\",\"variables\":{\"modeltypeforwf\":\"list\"},"
                + "\"stored\":{\"wtp_ruleengingset\":[{\"id\":1,\"enable\":true}],\"wtp_ruleassociation\":["
                + "{\"id\":1,\"planid\":30,\"policyid\":4,\"ruleset\":\"2\"},{\"id\":2,\"planid\":31,\"policyid\":5,\"ruleset\":\"2\"}]},"
                + "\"data\":[{\"id\":30,\"boid\":30,\"setruleway\":\"2\",\"datastatus\":\"1\",\"bsed\":\"2024-01-01\"},"
                + "{\"id\":31,\"boid\":31,\"setruleway\":\"2\",\"datastatus\":\"1\",\"bsed\":\"2999-01-01\"}]}", OperateOption.create());
        assertTrue(result.isSuccess());
        assertEquals(List.of("30/4/1", "31/5/2"), associations());
    }

    @Test
    void auditAndEnableOfAnAuditedPlanCopyItsAssociationToInsertedVersions() {
        // Each case pairs an operation key with the stored status of plan 11: audit with C, enable
        // with C, and enable with B.
        for (String[] keyAndStatus : new String[][]{{"audit", "C"}, {"enable", "C"}, {"enable", "B"}}) {
            ScenarioRunner.run("{\"entity\":\"wtp_formulaplan\",\"operation\":\"" + keyAndStatus[0] + "\",\"variables\":{"
                    + "\"modeltypeforwf\":\"list\",\"WTCHisSaveOp_insertVersionPkIds\":\"13\"},\"stored\":{\"wtp_formulaplan\":[{\"id\":11,"
                    + "\"boid\":11,\"status\":\"" + keyAndStatus[1] + "\"}],\"wtp_ruleassociation\":[{\"id\":1,\"planid\":11,\"policyid\":5,"
                    + "\"ruleset\":\"2\"}]},\"pks\":[11]}", OperateOption.create());
            // With status C, 11's association is copied to 13; with status B it is not. The joined
            // key and status label the failing case.
            assertEquals("B".equals(keyAndStatus[1]) ? List.of("11/5/2") : List.of("11/5/2", "13/5/2"), associations(),
                    String.join("/", keyAndStatus));
        }
    }
}
