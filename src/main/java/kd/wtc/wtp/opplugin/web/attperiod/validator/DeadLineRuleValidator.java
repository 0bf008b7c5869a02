/*
 * Validates cutoff rule records before the operation runs. It looks up relations once, using only
 * the first record in the batch. It then checks every record three ways: whether that relation
 * list is non-empty, whether the float value check returns a message, and whether any deadline
 * entry's cutoff date is rejected. Errors accumulate per record, so one record can carry up to
 * three fatal messages.
 */
package kd.wtc.wtp.opplugin.web.attperiod.validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.common.kdstring.PeriodDeadLineRuleKDString;

import org.apache.commons.lang.StringUtils;

/**
 * 校验周期规则：已有关联时报错，并校验浮动值与各分录的截止日期
 *
 */
public class DeadLineRuleValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        if (dataEntities == null || dataEntities.length <= 0){
            return;
        }
        // The relation lookup is built from dataEntities[0] alone, and its one result is reused
        // for every record in the loop. If it is non-empty, each record in the batch gets its own
        // period-name error.
        List<DynamicObject> deadLineRel = PeriodServiceHelper.getInstance().getDeadLineRel(Collections.singletonList(dataEntities[0]
                .getDataEntity()));
        Arrays.stream(dataEntities).forEach(data -> {
            DynamicObject dy = data.getDataEntity();
            if(WTCCollections.isNotEmpty(deadLineRel) ){
                String name = dy.getDynamicObject("period").getString("name");
                String periodValidateString = PeriodDeadLineRuleKDString.getPeriodValidateString(name);
                this.addFatalErrorMessage(data, periodValidateString);
            }
            // An empty or null return means the float value passed. Any other string is reported
            // verbatim as a fatal error.
            String errMsg = AttPeriodService.checkFloatValue(dy);
            if (StringUtils.isNotEmpty(errMsg)) {
                this.addFatalErrorMessage(data, errMsg);
            }
            DynamicObjectCollection dynamicObjectCollection = dy.getDynamicObjectCollection("deadlineattperiodentry");
            for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            	DynamicObject dynamicObject = dynamicObjectCollection.get(i);
            	Date dayLastDate = dynamicObject.getDate("cutoffdate");
            	// The row index i is passed with the whole record so the helper can locate this
            	// entry inside deadlineattperiodentry.
            	errMsg = PeriodServiceHelper.getInstance().checkCodDate("1",dy, i, dayLastDate);
            	if (StringUtils.isNotEmpty(errMsg)) {
            		this.addFatalErrorMessage(data, errMsg);
            		// Only the first failing entry is reported. A record with three bad cutoff
            		// dates shows a single message.
            		break;
            	}
            }
        });
    }
}
