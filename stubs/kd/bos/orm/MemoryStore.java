/*
 * Stand-in for the host platform's database: one in-memory table of rows per entity, keyed by id.
 * Stored rows are copies and are never changed in place, so a snapshot of the tables restores the
 * store when an operation's transaction fails.
 */
package kd.bos.orm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class MemoryStore {

    private static Map<String, Map<Long, DynamicObject>> tables = new TreeMap<>();

    public static synchronized Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> tables() {
        return tables;
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new TreeMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    public static DynamicObject copy(DynamicObject row) {
        return copyInto(row, new DynamicObject(row.getDataEntityType()));
    }

    public static DynamicObject copyInto(DynamicObject from, DynamicObject to) {
        from.getValues().forEach((name, value) -> to.getValues().put(name, copyValue(value)));
        return to;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
            return rows;
        }
        return value;
    }
}
