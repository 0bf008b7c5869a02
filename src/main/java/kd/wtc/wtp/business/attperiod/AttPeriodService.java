/*
 * Static services of attendance periods: keeps the wtp_attperiodentry rows in step with a period's
 * entry rows, checks a cutoff rule's float value, and finds the cutoff rules that reference
 * periods.
 */
package kd.wtc.wtp.business.attperiod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤期间服务
 *
 */
public class AttPeriodService {

    private AttPeriodService() {
    }

    /**
     * Replaces the stored wtp_attperiodentry rows of each period with copies of its current entry
     * rows, each carrying the period id in attperiod.
     */
    public static void snapEntryHisSaveHis(DynamicObject[] periods) {
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        List<Long> periodIds = Arrays.stream(periods).map(period -> period.getLong("id")).collect(Collectors.toList());
        entryHelper.deleteByFilter(new QFilter[]{new QFilter("attperiod", "in", periodIds)});
        List<DynamicObject> rows = Arrays.stream(periods)
                .flatMap(period -> period.getDynamicObjectCollection("attperiodentry").stream().map(entry -> {
                    DynamicObject row = entryHelper.generateEmptyDynamicObject();
                    entry.getValues().forEach(row::set);
                    row.set("id", 0L);
                    row.set("attperiod", period.getLong("id"));
                    return row;
                })).collect(Collectors.toList());
        entryHelper.save(rows);
    }

    /**
     * A message when the rule's float value is negative, else null.
     */
    public static String checkFloatValue(DynamicObject rule) {
        BigDecimal floatValue = rule.getBigDecimal("floatvalue");
        if (floatValue != null && floatValue.signum() < 0) {
            return ResManager.loadKDString("浮动值不能为负数。", "AttPeriodService_0", "wtc-wtp-opplugin");
        }
        return null;
    }

    /**
     * Period id to message, for the periods that a stored cutoff rule references; the message names
     * the rule.
     */
    public static Map<Long, String> checkPeriodDeadLineRuleRef(List<DynamicObject> periods) {
        List<Long> periodIds = periods.stream().map(period -> period.getLong("id")).collect(Collectors.toList());
        DynamicObject[] rules = new HRBaseServiceHelper("wtp_deadlinerule")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("period", "in", periodIds)});
        Map<Long, String> errMap = new HashMap<>(rules.length);
        for (DynamicObject rule : rules) {
            errMap.put(WTCDynamicObjectUtils.getBaseDataId(rule, "period"), ResManager.loadKDString(
                    "考勤期间已被时长结算截止日规则“{0}”引用，不能删除。", "AttPeriodService_1", "wtc-wtp-opplugin",
                    rule.getString("name")));
        }
        return errMap;
    }
}
