/*
 * Pushes saved wtp_managescope records into attendance person data from inside the operation
 * transaction. The validator hook adds no validator. It only logs the first record as JSON when
 * debug logging is on.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * 人员数据同步到考勤依赖数据
 * wtp_managescope
 *
 */
public class AttCmPeMpSynOp extends HRDataBaseOp {
    /**
     * The logger is obtained for AttEmpPosOrgRelSynOp.class, so these lines appear under that
     * logger name, as does the message text below.
     */
    private static final Log LOG = LogFactory.getLog(AttEmpPosOrgRelSynOp.class);
    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        DynamicObject[] dataEntities = eventArgs.getDataEntities();
        if (dataEntities != null) {
            DynamicObject dataEntity = dataEntities[0];
            // The isDebugEnabled guard skips serializing the whole entity to JSON when debug
            // output is off.
            if (dataEntity != null && LOG.isDebugEnabled()) {
                LOG.debug("AttEmpPosOrgRelSynOp onAddValidators wtp_managescope {}", SerializationUtils.toJsonString(dataEntity));
            }
        }
    }

    /**
     * 在事务内将数据同步到考勤人员数据
     * 
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        // The entity key tells the shared service which source type these records are. The call
        // runs within the operation's transaction.
        AttPersonOpService.getInstance().synOpAttPersonData(dynamicObjects, "wtp_managescope");
    }
}
