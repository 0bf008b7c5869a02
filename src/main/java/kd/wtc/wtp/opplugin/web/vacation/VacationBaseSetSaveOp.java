/*
 * Save operation that loads the fields its validator reads, registers VacationBaseSetValidate,
 * and, just before the transaction, clears personinfo on every entity whose ischeckpersoninfo is
 * off.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationBaseSetValidate;

/**
 * @描述 保存时校验
 */
public class VacationBaseSetSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Adds the wtp_vabasesetbreast entry and its fields, plus the ahead, repair,
        // holiday-length and person-info fields, so they are loaded for validation and for the
        // step before the transaction.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("wtp_vabasesetbreast");
        fieldKeys.add("babynum");
        fieldKeys.add("offtimeperday");
        fieldKeys.add("offtimeunit");
        fieldKeys.add("isahead");
        fieldKeys.add("aheadperiod");
        fieldKeys.add("maxaheadtime_real");
        fieldKeys.add("isaheadmax");
        fieldKeys.add("aheadmaxunit");
        fieldKeys.add("aheadmaxval");
        fieldKeys.add("isrepair");
        fieldKeys.add("repairperiod");
        fieldKeys.add("maxrepairtime_real");
        fieldKeys.add("isallowoverlap");
        fieldKeys.add("minholidaytime");
        fieldKeys.add("maxholidaytime");
        fieldKeys.add("personinfo");
        fieldKeys.add("ischeckpersoninfo");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new VacationBaseSetValidate());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs ex){
        super.beforeExecuteOperationTransaction(ex);
        DynamicObject[] dys = ex.getDataEntities();
        for (DynamicObject dy : dys) {
            // With ischeckpersoninfo false, any personinfo value is set to null here, so it is not
            // stored with the record.
            boolean checkPersonInfo = dy.getBoolean("ischeckpersoninfo");
            if (!checkPersonInfo) {
                dy.set("personinfo", null);
            }
        }
    }
}
