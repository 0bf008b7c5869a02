/*
 * Part of the host platform stand-in: turns JSON into rows of an entity and rows into JSON values.
 * Objects are references, arrays of objects are entries (their rows carry the entry's type),
 * numbers with a point become BigDecimal, and every id is a Long.
 */
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Nested objects get a new EntityType named after their field, with no properties; arrays do too
 * unless the field is an EntryProp. An empty array becomes entry rows, an array holding anything
 * else becomes a plain list, and toJson writes dates as yyyy-MM-dd HH:mm:ss text.
 */
public class DynamicObjectJsonConverter {

    public static DynamicObject[] toRows(String entity, String jsonArray) {
        JSONArray array = JSON.parseArray(jsonArray);
        IDataEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        return array.stream().map(item -> toRow(type, (JSONObject) item)).toArray(DynamicObject[]::new);
    }

    private static DynamicObject toRow(IDataEntityType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        json.forEach((name, value) -> row.set(name, toValue(type, name, value)));
        return row;
    }

    private static Object toValue(IDataEntityType type, String name, Object value) {
        if (value instanceof JSONObject) {
            return toRow(new EntityType(name), (JSONObject) value);
        }
        if (value instanceof JSONArray && ((JSONArray) value).stream().allMatch(JSONObject.class::isInstance)) {
            IDataEntityProperty property = type.getProperties().get(name);
            IDataEntityType itemType = property instanceof EntryProp ? ((EntryProp) property).getItemType() : new EntityType(name);
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((JSONArray) value).forEach(item -> rows.add(toRow(itemType, (JSONObject) item)));
            return rows;
        }
        if (value instanceof Number && !(value instanceof BigDecimal) && value.toString().contains(".")) {
            return new BigDecimal(value.toString());
        }
        return value instanceof JSONArray ? new ArrayList<>((JSONArray) value) : value;
    }

    public static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> json = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((name, item) -> json.put(name, toJson(item)));
            return json;
        }
        if (value instanceof List) {
            List<Object> json = new ArrayList<>();
            ((List<?>) value).forEach(item -> json.add(toJson(item)));
            return json;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
