// Replacement for the sibling base-services application's metadata generator: checks a generation
// parameter and generates the entity's metadata (the form of src/main/resources/metadata files),
// registered in memory with EntityMetadataCache so that the entity can be read and used at once.
package kd.wtc.wtbs.business.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.meta.MetadataParamCheckResult;

public class MetadataGenerateService {

    private static final Set<String> TYPES = Set.of("text", "combo", "date", "long", "int", "decimal", "boolean", "ref");

    public MetadataParamCheckResult checkBeforeGenerate(MetadataGenParam param) {
        List<String> errors = new ArrayList<>();
        if (EntityMetadataCache.exists(param.getNumber())) {
            errors.add(ResManager.loadKDString("实体编码“{0}”已被占用。", "MetadataGenerateService_0", "wtc-wtbs-business", param.getNumber()));
        }
        Set<String> keys = new HashSet<>();
        for (JSONObject field : param.getFields()) {
            String key = field.getString("key");
            if (key == null || !key.matches("[a-z][a-z0-9_]*")) {
                errors.add(ResManager.loadKDString("字段标识“{0}”只能由小写字母、数字和下划线组成，并以字母开头。", "MetadataGenerateService_1", "wtc-wtbs-business", key));
            } else if (!keys.add(key)) {
                errors.add(ResManager.loadKDString("字段标识“{0}”重复。", "MetadataGenerateService_2", "wtc-wtbs-business", key));
            }
            String type = field.getString("type");
            if (!TYPES.contains(type) || "ref".equals(type) && field.getString("entity") == null) {
                errors.add(ResManager.loadKDString("字段“{0}”的类型无效。", "MetadataGenerateService_3", "wtc-wtbs-business", key));
            }
        }
        return new MetadataParamCheckResult(errors);
    }

    public MetadataGenResult generate(MetadataGenParam param) {
        MetadataParamCheckResult checkResult = checkBeforeGenerate(param);
        if (!checkResult.isPassed()) {
            return new MetadataGenResult(false, checkResult.getErrors());
        }
        JSONObject fields = new JSONObject(new LinkedHashMap<>());
        for (JSONObject field : param.getFields()) {
            JSONObject def = new JSONObject();
            def.put("name", field.getString("name"));
            def.put("type", field.getString("type"));
            def.put("entity", field.getString("entity"));
            fields.put(field.getString("key"), def);
        }
        JSONObject metadata = new JSONObject();
        metadata.put("name", param.getNumber());
        metadata.put("caption", param.getName());
        metadata.put("fields", fields);
        EntityMetadataCache.register(param.getNumber(), metadata);
        return new MetadataGenResult(true, new ArrayList<>());
    }
}
