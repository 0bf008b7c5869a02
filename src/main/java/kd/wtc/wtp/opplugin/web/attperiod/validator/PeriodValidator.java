/*
 * Stops an operation on attendance periods that cutoff rules still reference. It unwraps all
 * records, calls checkPeriodDeadLineRuleRef once for the whole batch, and attaches each returned
 * message to the record whose id keys it.
 */
package kd.wtc.wtp.opplugin.web.attperiod.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attperiod.AttPeriodService;

import org.apache.commons.lang.StringUtils;

/**
 * 校验考勤期间被周期规则引用的情况
 */
public class PeriodValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        if(null == dataEntities || dataEntities.length == 0){
            return;
        }
        // This local list shadows the dataEntities field and holds the plain entities for the
        // single batch call.
        List<DynamicObject> dataEntities = Arrays.stream(this.dataEntities).map(ExtendedDataEntity :: getDataEntity).collect(Collectors.toList());
        Map<Long, String> errMap = AttPeriodService.checkPeriodDeadLineRuleRef(dataEntities);
        Arrays.stream(this.dataEntities).forEach(data ->{
            DynamicObject dy = data.getDataEntity();
            // A null map means no messages, so every record passes.
            if(null != errMap){
                // The map is keyed by record id, so records absent from it raise no error.
                String errMsg = errMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "id"));
                if(StringUtils.isNotEmpty(errMsg)){
                    this.addFatalErrorMessage(data, errMsg);
                }
            }
        });
    }
}
