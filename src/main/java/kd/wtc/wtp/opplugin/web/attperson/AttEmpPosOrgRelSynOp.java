/*
 * Pushes wtp_depempjob records into attendance person data within the operation transaction.
 * Before syncing, it fills a missing attendance person from the record's person field. The
 * validator hook adds no validator and only logs the first record as JSON at debug level.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * 人员任职信息同步到考勤人员数据
 * wtp_depempjob
 *
 */
public class AttEmpPosOrgRelSynOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(AttEmpPosOrgRelSynOp.class);
    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        DynamicObject[] dataEntities = eventArgs.getDataEntities();
        if (dataEntities != null) {
            DynamicObject dataEntity = dataEntities[0];
            // The debug guard avoids the cost of JSON serialization when debug output is off.
            if (dataEntity != null && LOG.isDebugEnabled()) {
                LOG.debug("AttEmpPosOrgRelSynOp onAddValidators wtp_depempjob {}", SerializationUtils.toJsonString(dataEntity));
            }
        }
    }

    /**
     * 在事务内将数据同步到考勤人员数据，缺少考勤人员时取人员补齐
     * 
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        // attperson is filled from person only when attperson is 0 and person is not. Example:
        // attperson 0 and person 1001 gives attperson 1001. Both at 0 leaves the record unchanged,
        // and a set attperson is never overwritten.
        for (DynamicObject dy : dynamicObjects){
            if(0L == WTCDynamicObjectUtils.getBaseDataId(dy, "attperson")
                    && 0L != WTCDynamicObjectUtils.getBaseDataId(dy, "person")){
                dy.set("attperson", WTCDynamicObjectUtils.getBaseDataId(dy, "person"));
            }
        }
        // The sync runs after the fill-in, so the service sees the completed attperson value.
        AttPersonOpService.getInstance().synOpAttPersonData(dynamicObjects, "wtp_depempjob");
    }
}
