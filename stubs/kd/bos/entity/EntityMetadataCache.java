// Stand-in for the host platform's metadata cache: reads the entity metadata files that the
// project ships under src/main/resources/metadata/<entity>.json. An entity without a file gets
// a type with no declared fields.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

/**
 * Builds each entity type once from /metadata/<entity>.json on the classpath and caches it, while
 * register replaces any cached type. A missing file gives a type with no fields, and a read error
 * throws IllegalStateException. A field with items becomes a ComboProp, and an entry field gets an
 * EntryType built recursively from its nested fields.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, EntityMetadataCache::load);
    }

    /** Registers metadata generated at run time, read as if it were the entity's file. */
    public static void register(String entityName, JSONObject metadata) {
        MainEntityType type = new MainEntityType(entityName, metadata);
        addFields(type, metadata.getJSONObject("fields"));
        TYPES.put(entityName, type);
    }

    /** Whether the project ships a metadata file for the entity. */
    public static boolean exists(String entityName) {
        return EntityMetadataCache.class.getResource("/metadata/" + entityName + ".json") != null;
    }

    private static MainEntityType load(String entityName) {
        JSONObject metadata = new JSONObject();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityName + ".json")) {
            if (in != null) {
                metadata = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(entityName, e);
        }
        MainEntityType type = new MainEntityType(entityName, metadata);
        addFields(type, metadata.getJSONObject("fields"));
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            JSONObject field = fields.getJSONObject(key);
            DynamicProperty property = field.containsKey("items")
                    ? new ComboProp(key, field.getString("name"), field.getJSONObject("items"))
                    : new DynamicProperty(key, field.getString("name"), field.getString("type"), field.getString("entity"));
            property.setMustInput(field.getBooleanValue("mustinput"));
            if ("entry".equals(property.getType())) {
                EntryType entryType = new EntryType(key);
                addFields(entryType, field.getJSONObject("fields"));
                property.setItemType(entryType);
            }
            type.getProperties().add(property);
        }
    }
}
