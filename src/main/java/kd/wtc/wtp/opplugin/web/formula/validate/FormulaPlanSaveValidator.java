/*
 * Checks saved accounting plans. A plan that does not use the rule engine must name a formula
 * rule, and that rule's earliest effective date must not be after the plan's own. Plans having
 * engine policies are found in one lookup by plan id before the per-record loop.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 核算方案数据保存的校验器
 */
public class FormulaPlanSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		Set<Long> planIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			planIds.add((Long) dataEntity.getValue("id"));
		}
		List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
		// Ids of the plans that have at least one policy, taken from each policy's planid.
		Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());

		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// noinspection AlibabaForbidLoopSpecifyStepSize
		for (ExtendedDataEntity dataEntity : dataEntities) {
			Date effStartDate = dataEntity.getDataEntity().getDate("bsed");
			String type = (String) dataEntity.getValue("setruleway");
			boolean isEngineSetWay;
			// An explicit setruleway decides: "2" is the engine way and any other value is not.
			// Only when it is empty does having a policy mark the plan as engine-based.
			if (!HRStringUtils.isEmpty(type)) {
				isEngineSetWay = HRStringUtils.equals("2", type);
			} else {
				isEngineSetWay = engineIdSet.contains(dataEntity.getValue("id"));
			}
			DynamicObject ruleDy = (DynamicObject) dataEntity.getValue("formularule");

			// 规则引擎的方式，可以不用设置公式规则
			if (!isEngineSetWay && ruleDy == null) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("公式规则不能为空。",
						"FormulaPlanSaveValidator_0", "wtc-wtp-opplugin"));
			}

			// 校验公式规则的最早生效日期
			if (!isEngineSetWay && ruleDy != null && ruleDy.getDate("firstbsed").compareTo(effStartDate) > 0) {
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("公式规则“{0}”的最早生效日期应早于或等于当前数据生效日期。",
								"FormulaPlanSaveValidator_1", "wtc-wtp-opplugin", ruleDy.get("name")));
			}
		}
	}
}
