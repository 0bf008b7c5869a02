/*
 * Pushes wtp_fertilityinfo records into attendance person data within the operation transaction.
 * The validator hook adds no validator. It only logs the first record's id at info level.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * 生育信息，同步到考勤人员数据
 *
 */
public class FertilityInfoSynOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(FertilityInfoSynOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        DynamicObject[] dataEntities = eventArgs.getDataEntities();
        // Returns early on a null or empty array before reading the first element.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        DynamicObject dataEntity = dataEntities[0];
        if (dataEntity != null && LOG.isInfoEnabled()) {
            // Only the id is logged, not the whole entity. The message text names wtp_trialperiod.
            Long id = dataEntity.getLong("id");
            LOG.info("TrialPeriodSynOp onAddValidators wtp_trialperiod {}", id);
        }
    }
    /**
     * wtp_fertilityinfo
     *
     * @param evt
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] dynamicObjects = evt.getDataEntities();
        // All records go to the shared service in one call, keyed by wtp_fertilityinfo.
        AttPersonOpService.getInstance().synOpAttPersonData(dynamicObjects, "wtp_fertilityinfo");
    }
}
