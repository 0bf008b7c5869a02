/*
 * Stand-in for the host platform's JSON serialization, handed on to fastjson; a row prints as its
 * values.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(DynamicObjectJsonConverter.toJson(value));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
