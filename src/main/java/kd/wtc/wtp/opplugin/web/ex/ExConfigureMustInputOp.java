/*
 * Extends the must-input check for exception configurations: choosing an exception attribute
 * outside the preset ones makes the period filter mandatory. onPreparePropertys adds the three
 * fields to the loaded properties so the added validator can read them.
 */
package kd.wtc.wtp.opplugin.web.ex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

public class ExConfigureMustInputOp extends WtpMustInputOp {

    private static final List<String> PROP_KEY = Lists.newArrayList("exattribute", "periodfilter",  "dealtypeshow");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().addAll(PROP_KEY);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WtpMustInputValidator() {
            @Override
            public void validate() {
                super.validate();
                for (ExtendedDataEntity dataEntity : getDataEntities()) {
                    validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();
                long exAttributeId = WTCDynamicObjectUtils.getBaseDataId(dy, "exattribute");
                // An id of 0 means no attribute is set, and such a record gets only the base
                // must-input check.
                if (0L != exAttributeId) {
                    List<String> propKey = new ArrayList<>(16);
                    // Preset attributes in EX_ID_SET need no period filter, so for them the list
                    // stays empty.
                    if (!PreDataExAttribute.EX_ID_SET.contains(exAttributeId)) {
                        DynamicObject periodFilterDy = dy.getDynamicObject("periodfilter");
                        if (periodFilterDy == null) {
                            propKey.add("periodfilter");
                        }
                    }
                    // The missing keys go to the enclosing operation's getErrorMsg. An error is
                    // added only when it returns non-empty text.
                    String errorMsg = ExConfigureMustInputOp.this.getErrorMsg(dy, propKey);
                    if (HRStringUtils.isNotEmpty(errorMsg)) {
                        this.addErrorMessage(dataEntity, errorMsg);
                    }
                }
            }

        });
    }
}
