/*
 * Stand-in for the HR base layer's data service of one entity, over the in-memory store
 * (MemoryStore). Rows are stored and loaded as copies; save inserts or replaces by id.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.table(entityName).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(MemoryStore::copy)
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        // The field list is ignored here, so whole rows come back; the platform's query loads only
        // the listed fields.
        return loadDynamicObjectArray(filters);
    }

    public void save(Collection<DynamicObject> rows) {
        Map<Long, DynamicObject> table = MemoryStore.table(entityName);
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", DB.genGlobalLongId());
            }
            table.put(row.getLong("id"), MemoryStore.copy(row));
        }
    }

    public void updateDatas(DynamicObject[] rows) {
        save(Arrays.asList(rows));
    }

    public void deleteByFilter(QFilter[] filters) {
        Arrays.stream(loadDynamicObjectArray(filters)).forEach(row -> MemoryStore.table(entityName).remove(row.getLong("id")));
    }
}
