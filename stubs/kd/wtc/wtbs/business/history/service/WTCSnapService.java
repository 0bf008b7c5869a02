/*
 * Stand-in for the attendance base module's snapshot history: each row's values are saved as a
 * new row of the history entity, with its own new id and boid = the source row's id.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCSnapService {

    public static void snapHisSave(MainEntityType hisType, HRBaseServiceHelper hisHelper, List<DynamicObject> rows) {
        hisHelper.save(rows.stream().map(row -> {
            DynamicObject his = MemoryStore.copyInto(row, new DynamicObject(hisType));
            his.set("id", DB.genGlobalLongId());
            his.set("boid", row.getLong("id"));
            return his;
        }).collect(Collectors.toList()));
    }
}
