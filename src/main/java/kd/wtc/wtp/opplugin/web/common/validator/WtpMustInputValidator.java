/*
 * Must-input check of the settings forms: per row, the fields of its type marked must-input that
 * are empty (null or empty text) give one error naming them all, in WtpMustInputOp's wording.
 */
package kd.wtc.wtp.opplugin.web.common.validator;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;

/**
 * description: 必录校验器
 */
public class WtpMustInputValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        WtpMustInputOp mustInputOp = new WtpMustInputOp();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            List<String> nullPropKey = Lists.newArrayListWithCapacity(16);
            for (IDataEntityProperty property : dy.getDataEntityType().getProperties()) {
                if (property.isMustInput() && HRStringUtils.isEmpty(dy.getString(property.getName()))) {
                    nullPropKey.add(property.getName());
                }
            }
            if (WTCCollections.isNotEmpty(nullPropKey)) {
                this.addErrorMessage(dataEntity, mustInputOp.getErrorMsg(dy, nullPropKey));
            }
        }
    }
}
