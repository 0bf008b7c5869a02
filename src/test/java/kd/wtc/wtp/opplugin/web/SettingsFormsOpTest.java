/*
 * Tests of the settings forms' save jobs (shift swap, formula plan and rule, supplementary-punch
 * limits, trip, exception and vacation settings), each run as the host runs a save.
 */
package kd.wtc.wtp.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DynamicObjectJsonConverter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class SettingsFormsOpTest {

    @BeforeEach
    void clear() {
        // Each test starts from empty in-memory tables, so rows seeded by one test never reach the
        // next.
        MemoryStore.tables().clear();
    }

    private static DynamicObject[] rows(String entity, String json) {
        // Single quotes let the JSON sit inside Java strings without escaping; they become double
        // quotes before parsing.
        return DynamicObjectJsonConverter.toRows(entity, json.replace('\'', '"'));
    }

    /** Saves the rows; gives the errors as "id:message" joined by "|", then " ok" and the saved ids. */
    private static String save(String entity, String json) {
        // The option holds no variables, so every save here runs without the flags some plug-ins
        // read.
        OperationResult r = OperationServiceHelper.executeOperate("save", entity, rows(entity, json), new OperateOption());
        return r.getAllErrorOrValidateInfo().stream().map(i -> i.getPkValue() + ":" + i.getMessage())
                .collect(Collectors.joining("|")) + " ok" + r.getSuccessPkIds();
    }

    private static String ref(String key, String date) {
        // Builds a base data reference with id 1, named after the key, whose earliest effective
        // date is the given date; for example, ref("accstep", "2026-01-02") starts one day after a
        // row whose bsed is 2026-01-01.
        return "'" + key + "':{'id':1,'name':'" + key + "','firstbsed':'" + date + "'}";
    }

    @Test
    void swShiftNeedsRosterAndSwapType() {
        // Row 1 chooses neither type and gets both tips in order; row 2 sets one of each and is
        // the only row saved.
        assertEquals("1:请至少选择一种适用排班类型。|1:请至少选择一种允许换班类型。 ok[2]", save("wtp_swshiftbaseset",
                "[{'id':1},{'id':2,'allowactual':true,'otherexchange':true}]"));
    }

    @Test
    void formulaPlanNeedsRuleUnlessStoredPolicy() {
        // The stored plan policy with planid 1 lets plan 1 pass without a rule; plan 2 has neither
        // and is refused.
        new HRBaseServiceHelper("wtbs_planpolicy").updateDatas(rows("wtbs_planpolicy", "[{'id':9,'planid':1}]"));
        assertEquals("2:公式规则不能为空。 ok[1]", save("wtp_formulaplan",
                "[{'id':1,'bsed':'2026-01-01'},{'id':2,'bsed':'2026-01-01'}]"));
    }

    @Test
    void formulaPlanSetRuleWayDecidesAndRuleMustNotStartLater() {
        new HRBaseServiceHelper("wtbs_planpolicy").updateDatas(rows("wtbs_planpolicy", "[{'id':9,'planid':1}]"));
        // With setruleway 1 the stored policy no longer excuses plan 1, while setruleway 2 lets
        // plan 2 pass with no rule; plan 3's rule starts on 01-02, after its bsed of 01-01, while
        // plan 4's equal dates pass.
        assertEquals("1:公式规则不能为空。|3:公式规则“formularule”的最早生效日期应早于或等于当前数据生效日期。 ok[2, 4]",
                save("wtp_formulaplan", "[{'id':1,'setruleway':'1','bsed':'2026-01-01'},{'id':2,'setruleway':'2'},"
                        + "{'id':3,'bsed':'2026-01-01'," + ref("formularule", "2026-01-02") + "},"
                        + "{'id':4,'bsed':'2026-01-01'," + ref("formularule", "2026-01-01") + "}]"));
    }

    @Test
    void formulaRuleNeedsEntriesWithConfigAndStep() {
        String ok = ref("formulaconfig", "2026-01-01") + "," + ref("accstep", "2026-01-01");
        // Rule 1 has an account plan and one entry holding a config and a step, all starting on
        // its own date; rule 2 has no entries and gets only the config tip.
        assertEquals("2:请至少关联1个公式配置。 ok[1]", save("wtp_formularule", "[{'id':1,'bsed':'2026-01-01',"
                + ref("accountplan", "2026-01-01") + ",'entryentity':[{" + ok + "}]},{'id':2,'bsed':'2026-01-01'}]"));
    }

    @Test
    void formulaRuleStopsAtFirstStructuralFaultThenReportsEveryLateDate() {
        String d = "'bsed':'2026-01-01',";
        // Rule 1 has no entries yet reports only its late account plan; rule 2's blank second
        // entry and rule 3's missing step are each their row's only error; rule 4's complete entry
        // gets one message for each late reference.
        assertEquals("1:核算方案“accountplan”的最早生效日期应早于或等于当前数据生效日期。"
                + "|2:存在空白的分录，请在该分录的“编码”一列选择公式配置。|3:存在未填写“关联核算步骤”的分录。"
                + "|4:公式配置“formulaconfig”的最早生效日期应早于或等于当前数据生效日期。"
                + "|4:关联核算步骤“accstep”的最早生效日期应早于或等于当前数据生效日期。 ok[]", save("wtp_formularule",
                "[{'id':1," + d + ref("accountplan", "2026-01-02") + "},"
                        + "{'id':2," + d + "'entryentity':[{" + ref("formulaconfig", "2026-01-01") + "},{}]},"
                        + "{'id':3," + d + "'entryentity':[{" + ref("formulaconfig", "2026-01-01") + "}]},"
                        + "{'id':4," + d + "'entryentity':[{" + ref("formulaconfig", "2026-01-02") + ","
                        + ref("accstep", "2026-01-02") + "}]}]"));
    }

    @Test
    void suppleCountLimitNamesMissingFields() {
        // Type A needs a count range and a count, and an empty string or a count of 0 counts as
        // missing; type B needs a reason row, and a blank row names all three fields, one message
        // each.
        assertEquals("1:请填写“次数范围”。|1:请填写“次数”。|2:请至少填写一行补卡原因次数限制。|3:请填写“补卡原因”。"
                + "|3:请填写“次数范围”。|3:请填写“次数”。 ok[4]", save("wtp_supplecountlimit",
                "[{'id':1,'limittype':'A','countsco':'','count':0},{'id':2,'limittype':'B'},"
                        + "{'id':3,'limittype':'B','entryentity':[{}]},{'id':4,'limittype':'A','countsco':'M','count':1}]"));
    }

    @Test
    void tripConfigNamesMissingNumbersAndUnitsOfSwitchedOnRules() {
        // Row 1 lacks the advance number and both after-apply values, all named in one message;
        // row 2's number 0 still counts as filled.
        assertEquals("1:请填写“提前申请时长”、“事后申请时长”、“事后申请时长单位”。 ok[2]", save("wtp_tripconfig",
                "[{'id':1,'isadvanceapple':true,'advanceunit':'A','isafterapple':true},"
                        + "{'id':2,'islateadvanceapple':true,'lateadvancenumber':0,'lateadvanceunit':'A'}]"));
    }

    @Test
    void exConfigNeedsPeriodFilterForOtherThanPresetAttribute() {
        // Attribute 999 needs a period filter, so only row 2, which has one, is saved.
        assertEquals("1:请填写“周期过滤”。 ok[2]", save("wtp_exconfig", "[{'id':1,'exattribute':{'id':999},'dealtypeshow':'A'},"
                + "{'id':2,'exattribute':{'id':999},'periodfilter':{'id':1},'dealtypeshow':'A'}]"));
    }

    @Test
    void exConfigChecksMustInputOnceAndFirst() {
        // Row 1's attribute 1010 needs no period filter; row 2, with no attribute, reports only
        // the deal type, while row 3 gets the deal type and the filter as two messages.
        assertEquals("2:请填写“处理方式”。|3:请填写“处理方式”。|3:请填写“周期过滤”。 ok[1]", save("wtp_exconfig",
                "[{'id':1,'exattribute':{'id':1010},'dealtypeshow':'A'},{'id':2},{'id':3,'exattribute':{'id':999}}]"));
    }

    @Test
    void vacationSaveClearsOverlapAndPersonInfo() {
        DynamicObject[] rows = rows("wtp_vabaseset", "[{'id':1,'isallowoverlap':true,'vatypeentry':[{'id':5}],'personinfo':'P'},"
                + "{'id':2,'isspecialholiday':true,'wtp_vabasesetbreast':[{'babynum':1,'offtimeperday':1.0,'offtimeunit':'h'}],"
                + "'isallowoverlap':true,'vatypeentry':[{'id':6}],'ischeckpersoninfo':true,'personinfo':'P'}]");
        // The same row objects are checked afterwards, so the assertions see the values the save
        // set on them.
        assertTrue(OperationServiceHelper.executeOperate("save", "wtp_vabaseset", rows, new OperateOption()).isSuccess());
        DynamicObject one = rows[0];
        DynamicObject two = rows[1];
        // Row 1, with neither special holiday nor the person-info check set, loses its overlap
        // flag, its type entry and its person info; row 2, with both set, keeps all three.
        assertEquals("false 0 null true 1 P", one.getBoolean("isallowoverlap") + " " + one.getDynamicObjectCollection("vatypeentry").size()
                + " " + one.get("personinfo") + " " + two.getBoolean("isallowoverlap") + " "
                + two.getDynamicObjectCollection("vatypeentry").size() + " " + two.get("personinfo"));
    }

    @Test
    void vacationRefusesIncompleteSpecialHolidayAndMinAboveMax() {
        String breast = "'isspecialholiday':true,'wtp_vabasesetbreast':[{'babynum':1,'offtimeperday':1.0,'offtimeunit':'h'}";
        // Row 1 has no breastfeeding entries; row 2's second entry lacks a baby count (0 counts as
        // empty) and a unit, named with the row number; row 3 allows overlap with no vacation
        // type; row 4's maximum of 4 is below its minimum of 8.
        assertEquals("1:请填写“哺乳假配置分录”。|2:请填写“哺乳假配置分录”第2行：“本次胞胎数”、“单位”。"
                + "|3:请填写“休假类型”。|4:“最大休假时长”必须大于等于“最小休假时长”。 ok[]", save("wtp_vabaseset",
                "[{'id':1,'isspecialholiday':true},{'id':2," + breast + ",{'babynum':0,'offtimeperday':2.0}]},"
                        + "{'id':3," + breast + "],'isallowoverlap':true},{'id':4,'minholidaytime':8.0,'maxholidaytime':4.0}]"));
    }
}
