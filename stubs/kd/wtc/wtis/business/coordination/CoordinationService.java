/*
 * Stand-in for the integration service (app wtis) ICoordinationService: loads the stored
 * wtis_coordinationlog rows with the given ids.
 */
package kd.wtc.wtis.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CoordinationService {

    public DynamicObject[] load(List<Long> ids) {
        return new HRBaseServiceHelper("wtis_coordinationlog").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
