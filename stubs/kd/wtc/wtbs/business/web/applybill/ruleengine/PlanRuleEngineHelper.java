/*
 * Stand-in for the attendance base module's rule engine policies: the stored wtbs_planpolicy rows
 * whose planid is one of the plan ids.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PlanRuleEngineHelper {

    public static List<DynamicObject> getPolicyByPlanIds(Collection<Long> planIds) {
        return Arrays.asList(new HRBaseServiceHelper("wtbs_planpolicy").loadDynamicObjectArray(
                new QFilter[]{new QFilter("planid", "in", planIds)}));
    }
}
