/*
 * Stand-in for the host platform's metadata service: reads an entity's type from
 * src/main/resources/metadata/<entity>.json (display names, entries, must-input fields and the
 * classes registered per operation). An entity with no file is a bare type of that name.
 */
package kd.bos.servicehelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class MetadataServiceHelper {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, MetadataServiceHelper::load);
    }

    private static MainEntityType load(String entity) {
        MainEntityType type = new MainEntityType(entity);
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + entity + ".json")) {
            if (in == null) {
                return type;
            }
            JSONObject json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            fill(type, json);
            JSONObject operations = json.getJSONObject("operations");
            if (operations != null) {
                operations.keySet().forEach(key -> type.getOperations().put(key, operations.getJSONArray(key).toJavaList(String.class)));
            }
            return type;
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + entity, e);
        }
    }

    private static void fill(EntityType type, JSONObject json) {
        JSONArray mustInput = json.getJSONArray("mustinput");
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            fields.keySet().forEach(name -> type.getProperties().add(
                    new FieldProp(name, fields.getString(name), mustInput != null && mustInput.contains(name))));
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            entries.keySet().forEach(name -> {
                EntityType itemType = new EntityType(name);
                fill(itemType, entries.getJSONObject(name));
                // An entry's display name here is always its key, whereas the platform takes it
                // from the entity's metadata.
                type.getProperties().add(new EntryProp(name, name, false, itemType));
            });
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
