// The example, the host's part: reads a scenario file, fills the stand-in's store, runs one
// operation through OperationServiceHelper.executeOperate and prints what came of it.
// Usage: mvn -q compile exec:java -Dexec.args=examples/<scenario>.json
package kd.bos.example;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ScenarioRunner {

    public static void main(String[] args) throws IOException {
        OperateOption option = OperateOption.create();
        OperationResult result = run(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8), option);
        print(result, option, System.out);
    }

    /** Fills the store from the scenario and runs its operation with the scenario's variables. */
    public static OperationResult run(String scenarioText, OperateOption option) {
        JSONObject scenario = JSON.parseObject(scenarioText, Feature.OrderedField);
        JSONObject variables = scenario.getJSONObject("variables");
        if (variables != null) {
            variables.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
        }
        String entity = scenario.getString("entity");
        String operation = scenario.getString("operation");
        fillStore(scenario);
        return scenario.containsKey("pks")
                ? OperationServiceHelper.executeOperate(operation, entity, scenario.getJSONArray("pks").toArray(), option)
                : OperationServiceHelper.executeOperate(operation, entity, toEntities(entity, scenario.getJSONArray("data")), option);
    }

    /** Empties the store and writes the scenario's "stored" rows. */
    public static void fillStore(JSONObject scenario) {
        DataStore.clear();
        JSONObject stored = scenario.getJSONObject("stored");
        if (stored != null) {
            for (String entity : stored.keySet()) {
                for (DynamicObject row : toEntities(entity, stored.getJSONArray(entity))) {
                    DataStore.save(entity, row);
                }
            }
        }
    }

    public static DynamicObject[] toEntities(String entity, JSONArray rows) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> entities = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            entities.add(toEntity(entity, type, rows.getJSONObject(i)));
        }
        return entities.toArray(new DynamicObject[0]);
    }

    private static DynamicObject toEntity(String entity, DynamicObjectType type, JSONObject json) {
        DynamicObject stored = entity == null || !json.containsKey("id") ? null : DataStore.load(entity, json.get("id"));
        DynamicObject row = stored != null ? stored : new DynamicObject(type);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            DynamicProperty property = type.getProperty(field.getKey());
            String fieldType = property == null ? "" : property.getType();
            Object value = field.getValue();
            if (value instanceof JSONObject) {
                String refEntity = property == null ? null : property.getRefEntity();
                DynamicObjectType refType = refEntity == null ? new DynamicObjectType(field.getKey())
                        : EntityMetadataCache.getDataEntityType(refEntity);
                value = toEntity(refEntity, refType, (JSONObject) value);
            } else if (value instanceof JSONArray && (((JSONArray) value).isEmpty() || ((JSONArray) value).get(0) instanceof JSONObject)) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(field.getKey());
                entries.clear();
                for (int i = 0; i < ((JSONArray) value).size(); i++) {
                    DynamicObject entry = toEntity(null, entries.getDynamicObjectType(), ((JSONArray) value).getJSONObject(i));
                    if (entry.get("seq") == null) {
                        // The platform numbers entry rows 1, 2, ... in their order.
                        entry.set("seq", i + 1);
                    }
                    entries.add(entry);
                }
                continue;
            } else if (value instanceof String && "date".equals(fieldType)) {
                value = parseDate((String) value);
            } else if (value instanceof Number && "decimal".equals(fieldType)) {
                value = new BigDecimal(value.toString());
            } else if (value instanceof Integer && !"int".equals(fieldType)) {
                value = ((Integer) value).longValue();
            }
            row.set(field.getKey(), value);
        }
        return row;
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static void print(OperationResult result, OperateOption option, PrintStream out) {
        out.println("success: " + result.isSuccess());
        if (result.getMessage() != null) {
            out.println("message: " + result.getMessage());
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            String level = info instanceof OperateErrorInfo ? String.valueOf(((OperateErrorInfo) info).getLevel()) : "Info";
            out.println("error: row " + info.getDataEntityIndex() + ", pk " + info.getPkValue() + ", " + level + ": " + info.getMessage());
        }
        out.println("variables: " + JSON.toJSONString(option.getVariables()));
        out.println("customData: " + JSON.toJSONString(result.getCustomData()));
        for (String entity : DataStore.entities()) {
            out.println("stored " + entity + ":");
            for (DynamicObject row : DataStore.rows(entity)) {
                out.println("  " + JSON.toJSONString(toMap(row, 2), SerializerFeature.WriteMapNullValue));
            }
        }
    }

    private static Object toMap(DynamicObject row, int depth) {
        if (depth < 0) {
            return row.getPkValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        row.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(entry -> rows.add(toMap(entry, depth)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = toMap((DynamicObject) value, depth - 1);
            } else if (value instanceof Date) {
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value).replace(" 00:00:00", "");
            }
            map.put(key, value);
        });
        return map;
    }
}
