/*
 * Syncs person data rows (manage scope, employee jobs, fertility info) into wtp_attpersondata:
 * per row with an attendance person, one row keyed by (datasource = entity key, dataid = row id)
 * is inserted or updated with the attendance person and the modify time.
 */
package kd.wtc.wtp.business.attperson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤人员数据同步
 */
public class AttPersonOpService {

    /**
     * Single shared instance; the class keeps no per-call state, so all callers use this one.
     */
    private static final AttPersonOpService INSTANCE = new AttPersonOpService();

    private static final HRBaseServiceHelper ATT_PERSON_DATA_HELPER = new HRBaseServiceHelper("wtp_attpersondata");

    private AttPersonOpService() {
    }

    public static AttPersonOpService getInstance() {
        return INSTANCE;
    }

    /**
     * Rows whose attperson id is 0 are dropped; for the rest, one wtp_attpersondata row per
     * (entityKey, row id) is created or refreshed and all are saved in one call.
     */
    public void synOpAttPersonData(DynamicObject[] rows, String entityKey) {
        List<DynamicObject> personRows = Arrays.stream(rows)
                .filter(row -> WTCDynamicObjectUtils.getBaseDataId(row, "attperson") != 0L)
                .collect(Collectors.toList());
        // Returns early so no query runs with an empty in list when no row has an attendance
        // person.
        if (personRows.isEmpty()) {
            return;
        }
        List<Long> dataIds = personRows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        QFilter filter = new QFilter("datasource", "=", entityKey).and(new QFilter("dataid", "in", dataIds));
        // The merge function keeps the first stored row when two share a dataid; without it toMap
        // would throw IllegalStateException.
        Map<Long, DynamicObject> storedMap = Arrays.stream(ATT_PERSON_DATA_HELPER.loadDynamicObjectArray(new QFilter[]{filter}))
                .collect(Collectors.toMap(dy -> dy.getLong("dataid"), dy -> dy, (a, b) -> a));
        // One timestamp is taken for the whole batch, so every saved row gets the same modifytime.
        Date now = new Date();
        List<DynamicObject> saveList = new ArrayList<>(personRows.size());
        for (DynamicObject row : personRows) {
            DynamicObject data = storedMap.get(row.getLong("id"));
            // With stored ids {5} and rows 5 and 7, row 5 reuses its stored record while row 7
            // gets a new one keyed here; stored records keep their keys.
            if (data == null) {
                data = ATT_PERSON_DATA_HELPER.generateEmptyDynamicObject();
                data.set("datasource", entityKey);
                data.set("dataid", row.getLong("id"));
            }
            data.set("attperson", WTCDynamicObjectUtils.getBaseDataId(row, "attperson"));
            data.set("modifytime", now);
            saveList.add(data);
        }
        // New and loaded records go through the same updateDatas call.
        ATT_PERSON_DATA_HELPER.updateDatas(saveList.toArray(new DynamicObject[0]));
    }
}
