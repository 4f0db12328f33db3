// Stand-in for the host platform's JSON serialization helpers, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * Each method hands its work straight to a fastjson JSON call.
 */
public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String text, Class<?> type) {
        return (List<T>) JSON.parseArray(text, type);
    }
}
