// Stand-in for the sibling base-services application's metadata generation parameter: the entity
// number and name, and its fields, each a JSON object with key, name, type and (for ref) entity.
package kd.wtc.wtbs.common.meta;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class MetadataGenParam {

    private final String number;
    private final String name;
    private final List<JSONObject> fields = new ArrayList<>();

    public MetadataGenParam(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public List<JSONObject> getFields() {
        return fields;
    }
}
