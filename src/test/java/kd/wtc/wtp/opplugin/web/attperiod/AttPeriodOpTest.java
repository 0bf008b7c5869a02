/*
 * Tests of the attendance period jobs: period save/submit/audit, period delete, cutoff rule save,
 * and the rules of their validators, each run through the operation runner.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DynamicObjectJsonConverter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AttPeriodOpTest {

    /**
     * FEB begins the day after JAN ends, so the two rows together pass the period validator.
     */
    private static final String JAN = "{\"seq\":1,\"begindate\":\"2026-01-01\",\"enddate\":\"2026-01-31\"}";
    private static final String FEB = "{\"seq\":2,\"begindate\":\"2026-02-01\",\"enddate\":\"2026-02-28\"}";

    @BeforeEach
    void setUp() {
        MemoryStore.tables().clear();
    }

    /**
     * Every period gets status C, loop type A and perioddate 2026-01-01; only the id, the name and
     * the entry rows change.
     */
    private static String period(long id, String... entries) {
        return "{\"id\":" + id + ",\"name\":\"P" + id + "\",\"status\":\"C\",\"looptype\":\"A\",\"perioddate\":\"2026-01-01\","
                + "\"attperiodentry\":[" + String.join(",", entries) + "]}";
    }

    private static void seed(String entity, String json) {
        new HRBaseServiceHelper(entity).updateDatas(DynamicObjectJsonConverter.toRows(entity, "[" + json + "]"));
    }

    private static DynamicObject[] load(String entity, String field, Object value) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{new QFilter(field, "=", value)});
    }

    /**
     * Gives the stored cutoff date of each entry row in row order, with null for a row that has
     * none.
     */
    private static List<String> cutoffs(long periodId) {
        return load("wtp_attperiod", "id", periodId)[0].getDynamicObjectCollection("attperiodentry").stream()
                .map(e -> e.getString("cutoffdate")).collect(Collectors.toList());
    }

    private static OperationResult run(String op, String entity, String json, String... vars) {
        OperateOption option = new OperateOption();
        for (int i = 0; i < vars.length; i += 2) {
            option.setVariableValue(vars[i], vars[i + 1]);
        }
        // The brackets are added here, so callers pass comma-joined objects without the array
        // brackets.
        return OperationServiceHelper.executeOperate(op, entity, DynamicObjectJsonConverter.toRows(entity, "[" + json + "]"), option);
    }

    private static List<String> errors(OperationResult r) {
        return r.getAllErrorOrValidateInfo().stream().map(i -> i.getPkValue() + ":" + i.getMessage()).collect(Collectors.toList());
    }

    @Test
    void submitAndAuditPeriod() {
        // Rule 9 (float value 2, mode 1) and file 5 of person 7, both on period 1, are the data
        // that submit and audit act on.
        seed("wtp_deadlinerule", "{\"id\":9,\"name\":\"R\",\"period\":{\"id\":1},\"floatvalue\":2,\"floatmode\":\"1\"}");
        seed("wtp_attfilebase", "{\"id\":5,\"attperson\":{\"id\":7},\"attperiod\":{\"id\":1}}");
        assertTrue(run("submit", "wtp_attperiod", period(1, JAN, FEB)).isSuccess());
        // Submit moves the period from status C to B and fills its first period date and its entry
        // count.
        DynamicObject stored = load("wtp_attperiod", "id", 1L)[0];
        assertEquals("B", stored.getString("status"));
        assertEquals("2026-01-01", stored.getString("firstperioddate"));
        assertEquals(2, stored.getInt("periodnumber"));
        // Mode 1 with value 2 puts each cutoff two days before the row's end date: 01-31 gives
        // 01-29 and 02-28 gives 02-26.
        assertEquals(Arrays.asList("2026-01-29 00:00:00", "2026-02-26 00:00:00"), cutoffs(1));
        assertEquals(2, load("wtp_attperiodentry", "attperiod", 1L).length);
        // Submit creates no per-person period for file 5.
        assertEquals(0, load("wtp_perattperiod", "fileboid", 5L).length);

        // Reseeding id 9 replaces the rule: mode 0 with value 3 puts the cutoff three days after
        // the end date, so 01-31 gives 02-03.
        seed("wtp_deadlinerule", "{\"id\":9,\"name\":\"R\",\"period\":{\"id\":1},\"floatvalue\":3,\"floatmode\":\"0\"}");
        assertTrue(run("audit", "wtp_attperiod", period(1, JAN)).isSuccess());
        // Auditing with only JAN leaves one stored entry row, so the FEB row stored by submit is
        // gone.
        assertEquals(1, load("wtp_attperiodentry", "attperiod", 1L).length);
        DynamicObject[] per = load("wtp_perattperiod", "fileboid", 5L);
        assertEquals(1, per.length);
        assertEquals(7L, per[0].getLong("attperson"));
        // Audit creates one per-person period for file 5, carrying person 7 and the new cutoff.
        assertEquals("2026-02-03 00:00:00", per[0].getString("cutoffdate"));
    }

    @Test
    void deletePeriod() {
        seed("wtp_attperiod", period(1, JAN) + "," + period(2, JAN));
        seed("wtp_deadlinerule", "{\"id\":9,\"name\":\"规则A\",\"period\":{\"id\":1}}");
        // Period 1 is used by rule 规则A and is the only row refused, with a message naming the
        // rule; period 2 is used by no rule.
        OperationResult r = run("delete", "wtp_attperiod", "{\"id\":1},{\"id\":2}");
        assertFalse(r.isSuccess());
        assertEquals(1, errors(r).size());
        assertTrue(errors(r).get(0).startsWith("1:") && errors(r).get(0).contains("规则A"), errors(r).toString());
        // With the delete variable set to 1, period 1 is deleted even though the rule still refers
        // to it.
        assertTrue(run("delete", "wtp_attperiod", "{\"id\":1}", "delete", "1").isSuccess());
    }

    private static String rule(long id, long periodId, String cutoff) {
        // The rule's single entry row begins on 2026-01-01; a null cutoff leaves cutoffdate out of
        // the row.
        return "{\"id\":" + id + ",\"name\":\"R\",\"period\":{\"id\":" + periodId + ",\"name\":\"P" + periodId
                + "\"},\"floatvalue\":1,\"deadlineattperiodentry\":[{\"seq\":1,\"begindate\":\"2026-01-01\""
                + (cutoff == null ? "" : ",\"cutoffdate\":\"" + cutoff + "\"") + "}]}";
    }

    @Test
    void saveCutoffRule() {
        seed("wtp_attperiod", period(1, JAN, FEB) + "," + period(2) + "," + period(3, JAN));
        // Saving rule 9 for period 1 writes its one cutoff to the period's first row, leaves the
        // second row null and keeps the period at status C.
        assertTrue(run("save", "wtp_deadlinerule", rule(9, 1, "2026-02-02"), "list", "false").isSuccess());
        assertEquals(Arrays.asList("2026-02-02 00:00:00", null), cutoffs(1));
        assertEquals("C", load("wtp_attperiod", "id", 1L)[0].getString("status"));

        // period 2 has no entry rows: the nested save fails
        OperationResult r = run("save", "wtp_deadlinerule", rule(9, 2, "2026-02-02"), "list", "false", "DO_CLEAR", "DO_CLEAR");
        // The period validator's text reaches the outer result's message, not only its row errors.
        assertFalse(r.isSuccess());
        assertTrue(r.getMessage().contains("考勤期间分录不能为空"), r.getMessage());

        // With DO_CLEAR, moving rule 9 to period 3 leaves period 1 with no cutoffs and writes
        // 02-05 to period 3's only row.
        assertTrue(run("save", "wtp_deadlinerule", rule(9, 3, "2026-02-05"), "list", "false", "DO_CLEAR", "DO_CLEAR").isSuccess());
        assertEquals(Arrays.asList(null, null), cutoffs(1));
        assertEquals(Arrays.asList("2026-02-05 00:00:00"), cutoffs(3));
    }

    @Test
    void periodValidatorRules() {
        // Period 1 has no rows; period 2's row ends before it begins; period 3's second row begins
        // on JAN's end date 01-31, which is not after it; period 4 passes with a one-day first row
        // and a second row that begins the next day.
        OperationResult r = run("save", "wtp_attperiod", period(1) + ","
                + period(2, "{\"begindate\":\"2026-01-31\",\"enddate\":\"2026-01-01\"}") + ","
                + period(3, JAN, "{\"begindate\":\"2026-01-31\",\"enddate\":\"2026-02-28\"}") + ","
                + period(4, "{\"begindate\":\"2026-01-01\",\"enddate\":\"2026-01-01\"}", "{\"begindate\":\"2026-01-02\",\"enddate\":\"2026-01-31\"}"));
        assertEquals(Arrays.asList("1:考勤期间分录不能为空。", "2:第1行开始日期不能晚于结束日期。",
                "3:第2行开始日期须晚于上一行的结束日期。"), errors(r));
        assertEquals(Arrays.asList(4L), r.getSuccessPkIds());
        // With isfromlist set to 1, a period with no entry rows is saved.
        assertTrue(run("save", "wtp_attperiod", period(5), "isfromlist", "1").isSuccess());
    }

    @Test
    void cutoffRuleValidatorRules() {
        // Rule 8 already holds period 1, so a new rule 9 on it is refused with a message naming
        // P1, while saving rule 8 again passes.
        seed("wtp_deadlinerule", "{\"id\":8,\"name\":\"R8\",\"period\":{\"id\":1}}");
        List<String> taken = errors(run("save", "wtp_deadlinerule", rule(9, 1, "2026-01-01")));
        assertEquals(1, taken.size());
        assertTrue(taken.get(0).startsWith("9:") && taken.get(0).contains("P1"), taken.toString());
        assertTrue(run("save", "wtp_deadlinerule", rule(8, 1, "2026-01-01")).isSuccess());

        // Rules 10 to 13 all use period 2, which no stored rule holds; 10 has a negative float
        // value, 11 has no cutoff, and 12's cutoff is one day before the row's begin date of
        // 2026-01-01.
        OperationResult r = run("save", "wtp_deadlinerule", rule(10, 2, "2026-01-01").replace("\"floatvalue\":1", "\"floatvalue\":-1") + ","
                + rule(11, 2, null) + "," + rule(12, 2, "2025-12-31") + "," + rule(13, 2, "2026-01-01"));
        assertEquals(Arrays.asList("10:浮动值不能为负数。", "11:第1行结算截止日期不能为空。", "12:第1行结算截止日期不能早于开始日期。"), errors(r));
        // Rule 13's cutoff equals its begin date, which is allowed, so it is the only rule saved.
        assertEquals(Arrays.asList(13L), r.getSuccessPkIds());
    }
}
