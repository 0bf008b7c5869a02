/*
 * Stand-in for the attendance base module's snapshot delete plug-in: in the transaction, the
 * history rows (<entity>his) of the deleted rows go too.
 */
package kd.wtc.wtbs.opplugin.web.his;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class WTCSnapDeleteOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] rows = args.getDataEntities();
        if (rows.length == 0) {
            return;
        }
        Object[] ids = Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
        new HRBaseServiceHelper(rows[0].getDataEntityType().getName() + "his")
                .deleteByFilter(new QFilter[]{new QFilter("boid", "in", ids)});
    }
}
