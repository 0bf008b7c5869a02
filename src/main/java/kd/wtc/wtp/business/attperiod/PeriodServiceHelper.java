/*
 * Helper for attendance periods and their duration settlement cutoff rules (wtp_deadlinerule):
 * looks rules up by period or id, finds other rules on the same period, checks cutoff dates,
 * computes cutoff dates from a rule, and writes cutoff dates onto a stored period through a
 * nested period save.
 */
package kd.wtc.wtp.business.attperiod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤期间与时长结算截止日规则帮助类
 *
 */
public class PeriodServiceHelper {

    private static final PeriodServiceHelper INSTANCE = new PeriodServiceHelper();

    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("wtp_deadlinerule");
    private static final HRBaseServiceHelper PERIOD_HELPER = new HRBaseServiceHelper("wtp_attperiod");

    private PeriodServiceHelper() {
    }

    public static PeriodServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The stored cutoff rule of the period, or null.
     */
    public DynamicObject getCutOffDayByPeriodId(long periodId) {
        DynamicObject[] rules = RULE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("period", "=", periodId)});
        return rules.length == 0 ? null : rules[0];
    }

    /**
     * The stored cutoff rule with this id, or null.
     */
    public DynamicObject getCutOffDayByRuleId(long ruleId) {
        DynamicObject[] rules = RULE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", ruleId)});
        return rules.length == 0 ? null : rules[0];
    }

    /**
     * The stored rules, other than the given ones, on the same period as one of them.
     */
    public List<DynamicObject> getDeadLineRel(List<DynamicObject> rules) {
        List<DynamicObject> result = new ArrayList<>(16);
        for (DynamicObject rule : rules) {
            long periodId = WTCDynamicObjectUtils.getBaseDataId(rule, "period");
            if (periodId == 0L) {
                continue;
            }
            for (DynamicObject stored : RULE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("period", "=", periodId)})) {
                if (rules.stream().noneMatch(given -> given.getLong("id") == stored.getLong("id"))) {
                    result.add(stored);
                }
            }
        }
        return result;
    }

    /**
     * A message when the cutoff date is missing or before the begin date of entry row index, else
     * null. Type "0" reads attperiodentry, "1" deadlineattperiodentry.
     */
    public String checkCodDate(String type, DynamicObject row, int index, Date date) {
        if (date == null) {
            return ResManager.loadKDString("第{0}行结算截止日期不能为空。", "PeriodServiceHelper_0",
                    "wtc-wtp-opplugin", index + 1);
        }
        Date beginDate = row.getDynamicObjectCollection(entryName(type)).get(index).getDate("begindate");
        if (beginDate != null && date.before(beginDate)) {
            return ResManager.loadKDString("第{0}行结算截止日期不能早于开始日期。", "PeriodServiceHelper_1",
                    "wtc-wtp-opplugin", index + 1);
        }
        return null;
    }

    /**
     * Sets the cutoffdate of each entry row of the given rows (entry chosen by type as in
     * checkCodDate) to its enddate moved by the rule's float value in days: earlier when floatmode
     * is "1", later otherwise.
     */
    public void genDeadLineRuleEntity(String type, DynamicObject rule, DynamicObject[] rows) {
        BigDecimal floatValue = rule.getBigDecimal("floatvalue");
        int days = floatValue == null ? 0 : floatValue.intValue();
        if ("1".equals(rule.getString("floatmode"))) {
            days = -days;
        }
        for (DynamicObject row : rows) {
            for (DynamicObject entry : row.getDynamicObjectCollection(entryName(type))) {
                Date endDate = entry.getDate("enddate");
                if (endDate == null) {
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                calendar.add(Calendar.DATE, days);
                entry.set("cutoffdate", calendar.getTime());
            }
        }
    }

    /**
     * Loads the period, sets the cutoffdate of each entry row from the given row with the same seq
     * (null clears them all), and saves it as an invoked operation keeping its status. Null when the
     * period is not stored.
     */
    public OperationResult updatePeriodByPeriodId(long periodId, List<DynamicObject> entries) {
        DynamicObject[] periods = PERIOD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", periodId)});
        if (periods.length == 0) {
            return null;
        }
        DynamicObject period = periods[0];
        DynamicObjectCollection periodEntries = period.getDynamicObjectCollection("attperiodentry");
        for (DynamicObject periodEntry : periodEntries) {
            if (entries == null) {
                periodEntry.set("cutoffdate", null);
                continue;
            }
            for (DynamicObject entry : entries) {
                if (entry.getInt("seq") == periodEntry.getInt("seq")) {
                    periodEntry.set("cutoffdate", entry.getDate("cutoffdate"));
                }
            }
        }
        OperateOption option = new OperateOption();
        option.setVariableValue("op", "invokeOperation");
        option.setVariableValue("status", period.getString("status"));
        return OperationServiceHelper.executeOperate("save", "wtp_attperiod", new DynamicObject[]{period}, option);
    }

    private static String entryName(String type) {
        return "1".equals(type) ? "deadlineattperiodentry" : "attperiodentry";
    }
}
