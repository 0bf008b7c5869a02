/*
 * Validates attendance periods before they are saved: a period needs at least one entry row, each
 * row must not begin after its own end date, and each row must begin after the previous row's end
 * date. Every failing row adds its own error to the period.
 */
package kd.wtc.wtp.opplugin.web.attperiod.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 考勤期间保存校验：分录不能为空，日期不能颠倒或重叠
 *
 */
public class AttPeriodValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        if (dataEntities == null) {
            return;
        }
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObjectCollection entries = data.getDataEntity().getDynamicObjectCollection("attperiodentry");
            if (entries.isEmpty()) {
                this.addFatalErrorMessage(data, ResManager.loadKDString("考勤期间分录不能为空。",
                        "AttPeriodValidator_0", "wtc-wtp-opplugin"));
                continue;
            }
            Date previousEnd = null;
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject entry = entries.get(i);
                Date begin = entry.getDate("begindate");
                Date end = entry.getDate("enddate");
                if (begin != null && end != null && begin.after(end)) {
                    this.addFatalErrorMessage(data, ResManager.loadKDString("第{0}行开始日期不能晚于结束日期。",
                            "AttPeriodValidator_1", "wtc-wtp-opplugin", i + 1));
                }
                if (begin != null && previousEnd != null && !begin.after(previousEnd)) {
                    this.addFatalErrorMessage(data, ResManager.loadKDString("第{0}行开始日期须晚于上一行的结束日期。",
                            "AttPeriodValidator_2", "wtc-wtp-opplugin", i + 1));
                }
                previousEnd = end;
            }
        }
    }
}
