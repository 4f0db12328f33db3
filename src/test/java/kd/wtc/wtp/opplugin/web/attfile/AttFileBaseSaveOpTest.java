/*
 * Tests saving attendance files. A full run shows the licence validator refusing every row, so the
 * steps behind it are driven by hand on the rows that fail only that check. Those steps are the
 * other validators, then the before, begin, end and after transaction hooks, with DataStore.save
 * standing in for the platform's write. Other tests cover a lock held under another option, lock
 * release when the after step throws, and rebuilding per-period data. AttFileSyncService is a
 * shared singleton, so lock state must be released at the end.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import static kd.wtc.wtp.opplugin.web.OpTestSupport.messagesByRow;
import static kd.wtc.wtp.opplugin.web.OpTestSupport.scenario;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.example.ScenarioRunner;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseAddCertValidator;

class AttFileBaseSaveOpTest {

    /**
     * The licence message is expected as the last message of every row in the full-run tests.
     */
    private static final String LICENCE = "许可证书校验未通过：无法连接许可服务，不能占用考勤人员证书。";

    /**
     * Values are compared as strings, so a long 101 matches "101", and keys such as "employee.id"
     * work as used in periods.
     */
    private static List<DynamicObject> rows(String entity, String key, Object value) {
        return DataStore.rows(entity).stream().filter(dy -> String.valueOf(value).equals(dy.getString(key))).collect(Collectors.toList());
    }

    @Test
    void saveReportsEachValidatorsMessageAndTheLicenceRefusalForAllRows() throws IOException {
        OperationResult result = ScenarioRunner.run(scenario("attfile-save.json").toJSONString(), OperateOption.create());
        assertFalse(result.isSuccess());
        Map<Integer, List<String>> messages = messagesByRow(result);
        // Rows 0 and 1 fail only the licence check; the hand-driven test reuses exactly these two.
        assertEquals(List.of(LICENCE), messages.get(0));
        assertEquals(List.of(LICENCE), messages.get(1));
        assertEquals(List.of("请填写开始日期。", LICENCE), messages.get(2));
        assertEquals(List.of("2026-02-28的班次与2026-03-01新班制的班次时间重叠，请调整班制或生效日期。", LICENCE), messages.get(3));
        assertEquals(List.of("所选考勤周期不存在或已禁用。", LICENCE), messages.get(4));
        assertEquals(List.of("该员工已有生效中的考勤档案，不能新增今天之后生效的档案。", LICENCE), messages.get(5));
        // Only the beginning of row 6's first message is pinned.
        assertTrue(messages.get(6).get(0).startsWith("所选考勤周期最早的考勤期间开始日期为2026-01-01"));
        assertEquals(List.of("考勤卡号“C001”已被其他员工使用。", LICENCE), messages.get(7));
        assertEquals(2, DataStore.rows("wtp_attfilebase").size());
        // No per-period data is written when the save fails.
        assertTrue(DataStore.rows("wtp_perattperiod").isEmpty());
    }

    @Test
    void importMatchesTheEmployeesOrganisationRelation() throws IOException {
        OperateOption option = OperateOption.create();
        // Passing its own option lets the test read fileCoreDataVo after the run.
        OperationResult result = ScenarioRunner.run(scenario("attfile-save-import.json").toJSONString(), option);
        Map<Integer, List<String>> messages = messagesByRow(result);
        assertEquals(List.of(LICENCE), messages.get(0));
        assertEquals(List.of("员工在岗位“会计”下没有任职经历。", LICENCE), messages.get(1));
        assertEquals(List.of("员工在2026-01-01没有有效的任职。", LICENCE), messages.get(2));
        assertTrue(option.getVariableValue("fileCoreDataVo").contains("\"personName\":\"张三\""));
    }

    /** The licence check always refuses, so the steps behind it are driven here on the two good rows. */
    @Test
    void behindTheLicenceCheckTheSaveWritesFilesVersionsRosterAndPeriodData() throws IOException {
        JSONObject scenario = scenario("attfile-save.json");
        // subList(0, 2) keeps the two rows that fail only the licence check.
        scenario.put("data", scenario.getJSONArray("data").subList(0, 2));
        // fillStore loads the scenario's data into DataStore without running any operation.
        ScenarioRunner.fillStore(scenario);
        DynamicObject[] files = ScenarioRunner.toEntities("wtp_attfilebase", scenario.getJSONArray("data"));
        OperateOption option = OperateOption.create();
        AttFileBaseSaveOp op = new AttFileBaseSaveOp();
        // initialize must come first, because the validators and hooks below use the entity type
        // and the option it sets.
        op.initialize(EntityMetadataCache.getDataEntityType("wtp_attfilebase"), option, new OperationResult());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(files);
        op.onAddValidators(validatorArgs);
        ValidateContext context = new ValidateContext();
        // The indices 0 and 1 become the row indexes that error infos carry.
        ExtendedDataEntity[] extended = {new ExtendedDataEntity(files[0], 0), new ExtendedDataEntity(files[1], 1)};
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            // The licence validator is skipped because it refuses every row.
            if (!(validator instanceof AttFileBaseAddCertValidator)) {
                // Operate key, option, shared context and entities are set here before validate().
                validator.setOperateKey("save");
                validator.setOption(option);
                validator.setValidateContext(context);
                validator.setDataEntities(extended);
                validator.validate();
            }
        }
        // Every other validator must pass on these rows before the hooks run.
        assertTrue(context.getErrorInfos().isEmpty());
        // The hooks are called in platform order, with the write between the begin and end steps.
        op.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", files));
        op.beginOperationTransaction(new BeginOperationTransactionArgs("save", files));
        Arrays.stream(files).forEach(file -> DataStore.save("wtp_attfilebase", file));
        op.endOperationTransaction(new EndOperationTransactionArgs("save", files));
        op.afterExecuteOperationTransaction(new AfterOperationArgs("save", files));

        long boId = files[0].getLong("boid");
        List<DynamicObject> versions = rows("wtp_attfilebase", "boid", boId);
        // Saving produced two versions under one boid: the first is current and the second is not,
        // ending on 2999-12-31.
        assertEquals(2, versions.size());
        assertTrue(versions.get(0).getBoolean("iscurrentversion"));
        assertFalse(versions.get(1).getBoolean("iscurrentversion"));
        assertEquals("2999-12-31", versions.get(1).getString("enddate"));
        assertEquals(List.of("2026年1月:2026-01-01", "2026年2月:2026-02-01", "2026年3月:2026-03-01"), periods(101));
        // Employee 102's first period starts on 2026-02-10, not on the first of the month, unlike
        // employee 101's.
        assertEquals(List.of("2026年2月:2026-02-10", "2026年3月:2026-03-01"), periods(102));
        assertEquals(3, DataStore.rows("wts_rosterplan").size());
        assertEquals("2", option.getVariableValue("syncRosterCount"));
        assertEquals(2, DataStore.rows("wtbs_accmtreviselog").size());
        // After the after step, no fileRemoveBoId variable is left on the option.
        assertFalse(option.containsVariable("fileRemoveBoId"));
    }

    /**
     * Lists one employee's period rows as "name:begin date".
     */
    private static List<String> periods(long employeeId) {
        return rows("wtp_perattperiod", "employee.id", employeeId).stream()
                .map(dy -> dy.getString("periodname") + ":" + dy.getString("perbegindate")).collect(Collectors.toList());
    }

    @Test
    void aFileLockedByAnotherOperationFailsTheSynValidatorAndTheBeforeStep() throws IOException {
        JSONObject scenario = scenario("attfile-save.json");
        // subList(3, 4) keeps only row 3, for employee 赵六, whose existing file is 9001.
        scenario.put("data", scenario.getJSONArray("data").subList(3, 4));
        OperateOption other = OperateOption.create();
        // File 9001 is locked under a different option as an ongoing update, so this save sees it
        // as busy.
        AttFileSyncService.getInstance().cacheAttFileSynAndSetOp(other, Set.of(9001L), AttFileTaskCacheInfoEnum.ATT_FILE_UPDATE, "fileRemoveBoId");
        try {
            OperationResult result = ScenarioRunner.run(scenario.toJSONString(), OperateOption.create());
            // contains is used because the row carries other messages too.
            assertTrue(messagesByRow(result).get(0).contains("该员工的考勤档案正在执行“档案更新”，请稍后再试。"));
            AttFileBaseSaveOp op = new AttFileBaseSaveOp();
            OperateOption option = OperateOption.create();
            op.initialize(EntityMetadataCache.getDataEntityType("wtp_attfilebase"), option, new OperationResult());
            DynamicObject[] files = ScenarioRunner.toEntities("wtp_attfilebase", scenario.getJSONArray("data"));
            KDBizException ex = assertThrows(KDBizException.class, () -> op.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", files)));
            assertEquals("存在正被其他操作处理的考勤档案，请稍后再试。", ex.getMessage());
            // The refused before step leaves no fileRemoveBoId on its own option.
            assertFalse(option.containsVariable("fileRemoveBoId"));
        } finally {
            // The lock sits in the singleton service, so it is removed even when an assertion
            // fails.
            AttFileSyncService.getInstance().removeFileSynOpCache(other, "fileRemoveBoId");
        }
    }

    @Test
    void aRosterSyncFailingAfterTheTransactionStillReleasesTheFileLocks() throws IOException {
        JSONObject scenario = scenario("attfile-save.json");
        scenario.put("data", scenario.getJSONArray("data").subList(3, 4));
        ScenarioRunner.fillStore(scenario);
        // 赵六已有档案9001的排班计划没有结束日期，同步花名册时失败
        DynamicObject plan = DataStore.load("wts_rosterplan", 8001L);
        plan.set("enddate", null);
        // The edited plan is saved back so the operation reads the null end date.
        DataStore.save("wts_rosterplan", plan);
        DynamicObject[] files = ScenarioRunner.toEntities("wtp_attfilebase", scenario.getJSONArray("data"));
        OperateOption option = OperateOption.create();
        AttFileBaseSaveOp op = new AttFileBaseSaveOp();
        op.initialize(EntityMetadataCache.getDataEntityType("wtp_attfilebase"), option, new OperationResult());
        // The before step takes the lock on 9001, as the next assertion shows.
        op.beforeExecuteOperationTransaction(new BeforeOperationArgs("save", files));
        assertEquals(Set.of(9001L), AttFileSyncService.getInstance().getLockedFileMap(Set.of(9001L)).keySet());
        // The roster sync list is set directly on the option, since the begin and end steps are
        // not run here.
        option.setVariableValue("rosterSynDataList", "[{\"boid\":\"9001\",\"employee\":\"104\",\"workschedule\":\"601\","
                + "\"startdate\":\"2026-03-01\",\"enddate\":\"2999-12-31\"}]");
        assertThrows(KDBizException.class, () -> op.afterExecuteOperationTransaction(new AfterOperationArgs("save", files)));
        // Even though the after step threw, the lock on 9001 is gone.
        assertTrue(AttFileSyncService.getInstance().getLockedFileMap(Set.of(9001L)).isEmpty());
    }

    @Test
    void periodDataFollowsTheVersionsDatesAndDropsDiscardedFiles() throws IOException {
        JSONObject scenario = scenario("attfile-save.json");
        ScenarioRunner.fillStore(scenario);
        DynamicObject file = DataStore.load("wtp_attfilebase", 9001L);
        // Pointing file 9001 at period 501 and saving it gives the service a period to build from.
        file.set("period", DataStore.load("wtp_attperiod", 501L));
        DataStore.save("wtp_attfilebase", file);
        // The map goes from file boid 9001 to employee 104.
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(Map.of(9001L, 104L));
        assertEquals(List.of("2026年1月:2026-01-01", "2026年2月:2026-02-01"), periods(104));
        assertEquals("2026-02-28", rows("wtp_perattperiod", "periodname", "2026年2月").get(0).getString("perenddate"));
        // Setting usablestatus to "-1" makes the next rebuild remove all of the file's period rows
        // instead of keeping them.
        file.set("usablestatus", "-1");
        DataStore.save("wtp_attfilebase", file);
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(Map.of(9001L, 104L));
        assertTrue(DataStore.rows("wtp_perattperiod").isEmpty());
    }
}
