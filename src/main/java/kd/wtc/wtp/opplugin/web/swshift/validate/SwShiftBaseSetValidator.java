/*
 * Rejects each entity that enables no roster type (neither allowplan nor allowactual) or no change
 * type (none of modifyroster, selfexchange or otherexchange).
 */
package kd.wtc.wtp.opplugin.web.swshift.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtp.constants.swshift.SwShiftKDString;

/**
 * description: 换班基础配置校验器
 */
public class SwShiftBaseSetValidator extends AbstractValidator {

    private final static Log LOG = LogFactory.getLog(SwShiftBaseSetValidator.class);

    @Override
    public void validate() {
        validateMustInput();
    }

    /**
     * 必录性校验
     */
    private void validateMustInput() {
        // 批量校验
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // 适用排班类型
            if (!dataEntity.getBoolean("allowplan") && !dataEntity.getBoolean("allowactual")) {
                // The two rules are checked independently, so an entity with every flag off
                // receives two errors.
                this.addErrorMessage(extendedDataEntity, SwShiftKDString.getAtLeastChooseOneRosterTypeTip());
            }

            // 允许换班类型
            if (!dataEntity.getBoolean("modifyroster") && !dataEntity.getBoolean("selfexchange") && !dataEntity.getBoolean("otherexchange")) {
                // One selected flag in the group is enough; for example, an entity with only
                // otherexchange on passes this check.
                this.addErrorMessage(extendedDataEntity, SwShiftKDString.getAtLeastChooseOneSwShiftTypeTip());
            }
        }
    }
}
