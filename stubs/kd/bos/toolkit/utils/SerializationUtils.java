// Stand-in for the host platform's JSON serialization helpers (fastjson underneath).
package kd.bos.toolkit.utils;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
