/*
 * Static helpers for the operation tests. They run a scenario through ScenarioRunner, given as a
 * file under examples, as raw JSON text, or as a parsed JSONObject that a test can edit first;
 * every form is passed to the runner as text. They also flatten an OperationResult's error and
 * validation infos into plain strings, prefixed with the pk value or the data entity index, or
 * grouped by that index. Finally, they list the primary keys DataStore holds for an entity.
 */
package kd.wtc.wtp.opplugin.web;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.example.ScenarioRunner;
import kd.bos.orm.DataStore;

/**
 * 测试公用方法：运行示例场景，读取错误信息与存储的数据
 */
public final class OpTestSupport {

    /**
     * A private constructor, since only static members are offered.
     */
    private OpTestSupport() {
    }

    /** Runs a scenario: the file examples/&lt;scenario&gt; when it ends with .json, else the text itself. */
    public static OperationResult run(String scenario) throws IOException {
        // The suffix alone decides: any string not ending in .json is taken as scenario JSON. The
        // path is resolved against the working directory.
        String text = scenario.endsWith(".json") ? Files.readString(Path.of("examples", scenario)) : scenario;
        return ScenarioRunner.run(text, OperateOption.create());
    }

    /** Reads examples/&lt;file&gt; as a scenario that a test may change before it runs. */
    public static JSONObject scenario(String file) throws IOException {
        // OrderedField keeps the file's key order, so toJSONString after edits writes the keys in
        // the same order.
        return JSON.parseObject(Files.readString(Path.of("examples", file)), Feature.OrderedField);
    }

    public static OperationResult run(JSONObject scenario) {
        // Each call gets a fresh option. Callers that must read variables after the run use the
        // two-argument form with their own option.
        return run(scenario, OperateOption.create());
    }

    public static OperationResult run(JSONObject scenario, OperateOption option) {
        return ScenarioRunner.run(scenario.toJSONString(), option);
    }

    /** Runs examples/&lt;name&gt;.json. */
    public static OperationResult example(String name) throws IOException {
        // example("x") runs examples/x.json.
        return run(name + ".json");
    }

    public static List<String> messages(OperationResult result) {
        // Messages keep the order in which getAllErrorOrValidateInfo returns them.
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    /** Each message as "pk:message". */
    public static List<String> pkMessages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(i -> i.getPkValue() + ":" + i.getMessage()).collect(Collectors.toList());
    }

    /** Each message as "row:message". */
    public static List<String> rowMessages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(i -> i.getDataEntityIndex() + ":" + i.getMessage())
                .collect(Collectors.toList());
    }

    public static Map<Integer, List<String>> messagesByRow(OperationResult result) {
        // A row with no messages is absent from the map, so get returns null for it. Within a row,
        // messages keep their order.
        return result.getAllErrorOrValidateInfo().stream().collect(Collectors.groupingBy(IOperateInfo::getDataEntityIndex,
                Collectors.mapping(IOperateInfo::getMessage, Collectors.toList())));
    }

    public static List<Object> storedIds(String entity) {
        // The ids follow the order of DataStore.rows.
        return DataStore.rows(entity).stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }
}
