/*
 * Stand-in for the attendance base module's snapshot save plug-in: in the transaction, each row's
 * history goes to the entity's history entity <entity>his.
 */
package kd.wtc.wtbs.opplugin.web.his;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;

public class WTCSnapSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] rows = args.getDataEntities();
        if (rows.length == 0) {
            return;
        }
        String hisEntity = rows[0].getDataEntityType().getName() + "his";
        WTCSnapService.snapHisSave(MetadataServiceHelper.getDataEntityType(hisEntity), new HRBaseServiceHelper(hisEntity), Arrays.asList(rows));
    }
}
