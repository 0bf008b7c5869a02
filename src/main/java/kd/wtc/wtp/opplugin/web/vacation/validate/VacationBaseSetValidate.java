/*
 * Validates, per entity, the special-holiday setup and the minimum and maximum holiday length. For
 * a special holiday it requires a non-empty wtp_vabasesetbreast entry with babynum, offtimeperday
 * and offtimeunit on each row, and a non-empty vatypeentry when overlap is allowed; otherwise it
 * clears vatypeentry. For non-special holidays it also resets isallowoverlap, so validation
 * changes the data as well as checking it.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @描述 校验器
 */
public class VacationBaseSetValidate extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            validate(entity);
        }
    }

    public void validate(ExtendedDataEntity entity) {
        DynamicObject dataEntity = entity.getDataEntity();
        DynamicObjectCollection vaTypeEntries = dataEntity.getDynamicObjectCollection("vatypeentry");
        if (dataEntity.getBoolean("isspecialholiday")) {
            DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("wtp_vabasesetbreast");
            // Without entry rows, one message is added and the rest of the checks, including the
            // min/max length check, are skipped.
            if (collection == null || collection.size() == 0) {
                addMessage(entity, ResManager.loadKDString("请填写“哺乳假配置分录”。", "VacationBaseSetValidate_0", "wtc-wtp-opplugin"));
                return;
            }
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject object = collection.get(i);
                List<String> emptyFields = Lists.newArrayListWithExpectedSize(3);
                // Zero counts as missing, just like null.
                if (object.get("babynum") == null || Objects.equals(object.get("babynum"), 0)) {
                    emptyFields.add(ResManager.loadKDString("本次胞胎数", "VacationBaseSetValidate_1", "wtc-wtp-opplugin"));
                }
                // compareTo treats 0 and 0.00 alike, so a zero of any scale counts as missing.
                if (object.get("offtimeperday") == null || BigDecimal.ZERO.compareTo((BigDecimal) object.get("offtimeperday")) == 0) {
                    emptyFields.add(ResManager.loadKDString("单日可休时长", "VacationBaseSetValidate_2", "wtc-wtp-opplugin"));
                }
                if (StringUtils.isBlank(object.getString("offtimeunit"))) {
                    emptyFields.add(ResManager.loadKDString("单位", "VacationBaseSetValidate_3", "wtc-wtp-opplugin"));
                }
                if (!emptyFields.isEmpty()) {
                    // Row numbers are 1-based, and field names are quoted and joined with a
                    // localized separator; for example, row index 1 missing babynum and unit
                    // yields one message for row 2 that lists both.
                    addMessage(entity, ResManager.loadKDString("请填写“哺乳假配置分录”第{0}行：{1}。", "VacationBaseSetValidate_4", "wtc-wtp-opplugin",
                            new Object[]{i + 1, emptyFields.stream().map(str -> "“" + str + "”").collect(Collectors.joining(ResManager.loadKDString("、", "VacationBaseSetValidate_5", "wtc-wtp-opplugin")))}));
                }
            }
            if (dataEntity.getBoolean("isallowoverlap")) {
                // Allowing overlap requires at least one vatypeentry row; an empty table is an
                // error and ends this entity's checks.
                if (vaTypeEntries == null || vaTypeEntries.size() == 0) {
                    addErrorMessage(entity, ResManager.loadKDString("请填写“休假类型”。", "VacationBaseSetValidate_7", "wtc-wtp-opplugin"));
                    return;
                }
            } else {
                //自动清空假种子表
                vaTypeEntries.clear();
            }
        } else {
            dataEntity.set("isallowoverlap", false);
            // Non-special holidays cannot allow overlap, so the flag is forced off and the type
            // rows are dropped.
            vaTypeEntries.clear();
        }
        //最大休假时长必须>=最小休假时长
        BigDecimal minHolidayTime = dataEntity.getBigDecimal("minholidaytime");
        BigDecimal maxHolidayTime = dataEntity.getBigDecimal("maxholidaytime");
        if (minHolidayTime != null && maxHolidayTime != null) {
            // The order check applies only when both values are above zero; for example, min 8 and
            // max 4 adds a message, while min 8 and max 0 adds none.
            if (minHolidayTime.compareTo(BigDecimal.ZERO) > 0 && maxHolidayTime.compareTo(BigDecimal.ZERO) > 0 && minHolidayTime.compareTo(maxHolidayTime) > 0) {
                addMessage(entity, ResManager.loadKDString("“最大休假时长”必须大于等于“最小休假时长”。", "VacationBaseSetValidate_6", "wtc-wtp-opplugin"));
            }
        }
    }
}
