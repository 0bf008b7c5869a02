/*
 * Save plugin that extends the common required-input op with conditional checks for three
 * application rules: advance, late and after-the-fact. It adds their switch, number and unit
 * fields to the loaded properties. It then registers an anonymous validator that first runs the
 * inherited required-input checks and then, for each entity, requires the number and unit of every
 * rule whose switch is on. All missing keys of one entity are reported together in a single
 * message.
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * description: 出差业务配置保存插件
 *
 */
public class TripConfigMustInputOp extends WtpMustInputOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Adds the nine fields read by the validator below so they are loaded with the entity.
        args.getFieldKeys().addAll(Lists.newArrayList(
                "isadvanceapple", "advancenumber", "advanceunit",
                "islateadvanceapple", "lateadvancenumber", "lateadvanceunit",
                "isafterapple", "afternumber", "afterunit"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WtpMustInputValidator() {

            @Override
            public void validate() {
                // The base required-input checks run first; the conditional checks below add to
                // their errors rather than replace them.
                super.validate();
                ExtendedDataEntity[] dataEntities = getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();
                List<String> nullPropKey = Lists.newArrayListWithCapacity(16);
                // 提前申请
                boolean isAdvanceApple = dy.getBoolean("isadvanceapple");
                // A rule whose switch is off is skipped, so its number and unit may stay empty.
                if (isAdvanceApple) {
                    Object advanceNumber = dy.get("advancenumber");
                    if (null == advanceNumber) {
                        nullPropKey.add("advancenumber");
                    }
                    String advanceUnit = dy.getString("advanceunit");
                    if (HRStringUtils.isEmpty(advanceUnit)) {
                        nullPropKey.add("advanceunit");
                    }
                }
                // 晚于预计时间
                boolean isLateAdvanceApple = dy.getBoolean("islateadvanceapple");
                if (isLateAdvanceApple) {
                    Object lateAdvanceNumber = dy.get("lateadvancenumber");
                    if (null == lateAdvanceNumber) {
                        nullPropKey.add("lateadvancenumber");
                    }
                    String lateAdvanceUnit = dy.getString("lateadvanceunit");
                    if (HRStringUtils.isEmpty(lateAdvanceUnit)) {
                        nullPropKey.add("lateadvanceunit");
                    }
                }
                // 事后申请
                boolean isAfterApple = dy.getBoolean("isafterapple");
                if (isAfterApple) {
                    Object afterNumber = dy.get("afternumber");
                    if (null == afterNumber) {
                        nullPropKey.add("afternumber");
                    }
                    String afterUnit = dy.getString("afterunit");
                    if (HRStringUtils.isEmpty(afterUnit)) {
                        nullPropKey.add("afterunit");
                    }
                }
                // Example: advance on, advancenumber null, advanceunit set and the other switches
                // off gives nullPropKey [advancenumber] and one message; with no missing keys
                // nothing is added.
                if (WTCCollections.isNotEmpty(nullPropKey)) {
                    // Passes the entity and the collected keys to the enclosing op's getErrorMsg
                    // to build the message text.
                    this.addErrorMessage(dataEntity, TripConfigMustInputOp.this.getErrorMsg(dy, nullPropKey));
                }

            }
        });
    }
}
