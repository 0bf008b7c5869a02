/*
 * Checks each data entity's count-limit settings before the operation proceeds, branching on
 * limittype. For "A" it requires a countsco value and a count of at least 1. For "B" it requires a
 * non-empty entryentity and, in every row, a reason, an enticountsco and an enticount of at least
 * 1. Each missing item adds its own error, built by filling one shared message pattern with that
 * field's display name, so one entity can collect several errors.
 */
package kd.wtc.wtp.opplugin.web.supple.validate;

import java.util.Arrays;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * description: 补卡次数限制校验器
 *
 */
public class SuppleCountLimitValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        // No entities means nothing to check, and returning here also keeps the [0] access below
        // from failing.
        if (null == this.getDataEntities() || this.getDataEntities().length <= 0) {
            return;
        }
        String errorMsg = SuppleKDString.mustInput();
        // Field metadata is read once from the first entity and supplies the display names for
        // every entity in the batch.
        DataEntityPropertyCollection dataEntityProperties = this.getDataEntities()[0].getDataEntity().getDataEntityType().getProperties();
        Arrays.asList(this.getDataEntities()).forEach(dataEntity -> {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String limitType = dynamicObject.getString("limittype");
            if ("A".equals(limitType)) {
                //周期类型
                String countSco = dynamicObject.getString("countsco");
                if (HRStringUtils.isEmpty(countSco)) {
                    IDataEntityProperty emptyProp = dataEntityProperties.get("countsco");
                    this.addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, emptyProp.getDisplayName().getLocaleValue()));
                }
                Object countObj = dynamicObject.get("count");
                // A null count is treated as 0 and so fails the check below; for example, a count
                // of 0 or an unset count reports the count field.
                int count = countObj == null ? 0 : (int) countObj;
                if (count < 1){
                    IDataEntityProperty emptyProp = dataEntityProperties.get("count");
                    this.addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, emptyProp.getDisplayName().getLocaleValue()));
                }
            }else if ("B".equals(limitType)) {
                //补卡原因类型
                DynamicObjectCollection reasonCountColl = dynamicObject.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(reasonCountColl)) {
                    // An empty entry table gets one dedicated message and no per-row checks.
                    this.addErrorMessage(dataEntity, SuppleKDString.mustInputReasonCountLimit());
                } else {
                    IDataEntityProperty property = dataEntityProperties.get("entryentity");
                    if (!(property instanceof EntryProp)) {
                        // This return only ends the lambda for the current entity; later entities
                        // are still validated.
                        return;
                    }
                    EntryProp entryProp = (EntryProp) property;
                    DataEntityPropertyCollection properties = entryProp.getItemType().getProperties();
                    // Errors carry no row number, so two rows that both lack reason produce two
                    // identical messages.
                    for (DynamicObject dyn : reasonCountColl) {
                        Object reason = dyn.get("reason");
                        if (reason == null){
                            IDataEntityProperty emptyProp = properties.get("reason");
                            this.addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, emptyProp.getDisplayName().getLocaleValue()));
                        }
                        Object entiCountSco = dyn.get("enticountsco");
                        if (entiCountSco == null){
                            IDataEntityProperty emptyProp = properties.get("enticountsco");
                            this.addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, emptyProp.getDisplayName().getLocaleValue()));
                        }
                        int entiCount = dyn.getInt("enticount");
                        if (entiCount < 1){
                            IDataEntityProperty emptyProp = properties.get("enticount");
                            this.addErrorMessage(dataEntity, String.format(Locale.ROOT, errorMsg, emptyProp.getDisplayName().getLocaleValue()));
                        }
                    }
                }
            }
        });
    }
}
