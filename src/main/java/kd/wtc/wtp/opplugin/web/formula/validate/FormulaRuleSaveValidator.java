/*
 * Checks a formula rule before save. The structural checks stop at the first problem: the linked
 * accounting plan must not start later than the rule, at least one entry must exist, and every
 * entry needs a formula configuration and an accounting step. Only then are the entries' effective
 * dates compared, and there every late configuration or step is reported.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 公式规则数据保存的校验器
 *
 */
public class FormulaRuleSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// noinspection AlibabaForbidLoopSpecifyStepSize
		for (ExtendedDataEntity entity : dataEntities) {
			validate(entity);
		}
	}

	private void validate(ExtendedDataEntity entity) {
		DynamicObject dataEntity = entity.getDataEntity();
		Date effStartDate = dataEntity.getDate("bsed");
		// 校验核算方案的最早生效日期
		DynamicObject accPlanDy = dataEntity.getDynamicObject("accountplan");
		// A missing accounting plan skips this check. A plan whose firstbsed is after the rule's
		// bsed ends validation here, so entry problems are not reported on the same save.
		if (null != accPlanDy && accPlanDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
			this.addErrorMessage(entity, ResManager.loadKDString("核算方案“{0}”的最早生效日期应早于或等于当前数据生效日期。",
					"FormulaRuleSaveValidator_2", "wtc-wtp-opplugin", accPlanDy.get("name")));
			return;
		}
		// 校验分录
		DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
		if (collection.isEmpty()) {
			this.addErrorMessage(entity,
                    ResManager.loadKDString("请至少关联1个公式配置。", "FormulaRuleSaveValidator_0", "wtc-wtp-opplugin"));
			return;
		}
		// 判断有空白的分录
		for (DynamicObject entry : collection) {
			if (entry.getDynamicObject("formulaconfig") == null) {
				this.addErrorMessage(entity,
						ResManager.loadKDString("存在空白的分录，请在该分录的“编码”一列选择公式配置。",
								"FormulaRuleSaveValidator_5", "wtc-wtp-opplugin"));
				return;
			}
		}
		// 判断有没有填写关联核算步骤的情况
		for (DynamicObject entry : collection) {
			if (entry.getDynamicObject("accstep") == null) {
				this.addErrorMessage(entity,
						ResManager.loadKDString("存在未填写“关联核算步骤”的分录。",
								"FormulaRuleSaveValidator_6", "wtc-wtp-opplugin"));
				return;
			}
		}
		// 校验分录中公式配置、关联核算步骤的最早生效日期
		// noinspection AlibabaForbidLoopSpecifyStepSize
		for (DynamicObject entry : collection) {
			DynamicObject configDy = entry.getDynamicObject("formulaconfig");
			if (null != configDy && configDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
				this.addErrorMessage(entity,
						ResManager.loadKDString("公式配置“{0}”的最早生效日期应早于或等于当前数据生效日期。",
								"FormulaRuleSaveValidator_3", "wtc-wtp-opplugin", configDy.get("name")));
			}

			DynamicObject stepDy = entry.getDynamicObject("accstep");
			if (null != stepDy && stepDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
				this.addErrorMessage(entity,
						ResManager.loadKDString("关联核算步骤“{0}”的最早生效日期应早于或等于当前数据生效日期。",
								"FormulaRuleSaveValidator_4", "wtc-wtp-opplugin", stepDy.get("name")));
			}
		}
	}
}
