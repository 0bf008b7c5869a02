/*
 * Deletes attendance period snapshots through WTCSnapDeleteOp and adds PeriodValidator unless the
 * operation option carries a "delete" variable.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.wtc.wtbs.opplugin.web.his.WTCSnapDeleteOp;
import kd.wtc.wtp.opplugin.web.attperiod.validator.PeriodValidator;

/**
 * 考勤期间-删除
 *
 */
public class AttPeriodDeleteOp extends WTCSnapDeleteOp {


    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        if (!operateOption.containsVariable("delete")) {
            evt.addValidator(new PeriodValidator());
        }
    }


}
