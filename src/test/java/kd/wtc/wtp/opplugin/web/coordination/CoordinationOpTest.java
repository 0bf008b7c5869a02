/*
 * Coordination jobs run through the operation runner: config save/submit/enable, task execute/discard.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DynamicObjectJsonConverter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CoordinationOpTest {

    private static final String CONF = "wtp_coordinationconf";
    private static final String TASK = "wtp_coordinationtask";

    @BeforeEach
    void clear() {
        // Clearing before each test keeps seeded configs and tasks of one test out of another's
        // overlap and lookup checks.
        MemoryStore.tables().clear();
    }

    /** A config; the subscriber's action type id is the subscriber id (1 is confirm-entry). */
    private static String conf(long id, String number, String enable, long sub, long... orgs) {
        // Each org becomes one applyentryentity row whose applyorg is named O plus the id, which
        // is the form the expected messages quote; for example, 101 gives O101.
        String entry = Arrays.stream(orgs).mapToObj(o -> "{\"applyorg\":{\"id\":" + o + ",\"name\":\"O" + o + "\"}}")
                .collect(Collectors.joining(","));
        // Every config has creation org 1. The seeded configs use enable 1 and the new ones 0.
        return "{\"id\":" + id + ",\"number\":\"" + number + "\",\"org\":1,\"enable\":\"" + enable
                + "\",\"msgsubscriber\":{\"id\":" + sub + ",\"actiontype\":" + sub + "},\"applyentryentity\":[" + entry + "]}";
    }

    /**
     * coordinationlog is a bare id pointing at a wtis_coordinationlog row, from which execute is
     * expected to take the task's org and subscriber.
     */
    private static String task(long id, String taskStatus, String exeStatus, long log) {
        return "{\"id\":" + id + ",\"number\":\"T" + id + "\",\"taskstatus\":\"" + taskStatus
                + "\",\"executionstatus\":\"" + exeStatus + "\",\"coordinationlog\":" + log + "}";
    }

    private static DynamicObject[] rows(String entity, String... json) {
        return DynamicObjectJsonConverter.toRows(entity, "[" + String.join(",", json) + "]");
    }

    private static void seed(String entity, String... json) {
        new HRBaseServiceHelper(entity).updateDatas(rows(entity, json));
    }

    private static OperationResult run(String op, String entity, OperateOption option, String... json) {
        return OperationServiceHelper.executeOperate(op, entity, rows(entity, json), option);
    }

    /**
     * Messages are joined with | in the order the result reports them, so comparing this string
     * also checks that order.
     */
    private static String msgs(OperationResult r) {
        return r.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining("|"));
    }

    private static DynamicObject stored(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", id)})[0];
    }

    /**
     * ruleResult("5", "7") gives {"resultList":[{"value":"5"},{"value":"7"}]}. The tests nest this
     * as a string, not an object, inside the option variables.
     */
    private static String ruleResult(String... ids) {
        return "{\"resultList\":[" + Arrays.stream(ids).map(i -> "{\"value\":\"" + i + "\"}").collect(Collectors.joining(",")) + "]}";
    }

    @Test
    void saveConfNamesSharedOrgsOfEnabledConf() {
        // Enabled config C1 has subscriber 2 on orgs 100 to 102.
        seed(CONF, conf(10, "C1", "1", 2, 100, 101, 102));
        // Config 11 shares subscriber 2 and orgs 101 and 102 with C1. Config 12 has subscriber 2
        // but only org 200, and 13 has org 100 but subscriber 3, so only 11 clashes.
        OperationResult r = run("save", CONF, new OperateOption(),
                conf(11, "N1", "0", 2, 101, 102, 103), conf(12, "N2", "0", 2, 200), conf(13, "N3", "0", 3, 100));
        assertFalse(r.isSuccess());
        assertEquals(1, r.getAllErrorOrValidateInfo().size());
        // Only the shared orgs are named, in entry order, and 103 is left out.
        assertEquals("适用组织“O101”，“O102”与编码为“C1”的协同配置的消息订阅关系相同，不能重复配置。", msgs(r));
        assertEquals(Arrays.asList(12L, 13L), r.getSuccessPkIds());
    }

    @Test
    void saveConfApplyOrgCount() {
        long[] hundred = new long[100];
        long[] hundredOne = new long[101];
        // hundredOne gets 101 orgs from 1000 and hundred gets 100 orgs from 2000, so the two sets
        // do not overlap.
        for (int i = 0; i < 101; i++) {
            hundredOne[i] = 1000 + i;
            if (i < 100) {
                hundred[i] = 2000 + i;
            }
        }
        // Config 11 has no org, 12 has 101 and 13 exactly 100. Only the first two are refused, so
        // 100 orgs is still allowed.
        OperationResult r = run("submit", CONF, new OperateOption(),
                conf(11, "N1", "0", 2), conf(12, "N2", "0", 3, hundredOne), conf(13, "N3", "0", 4, hundred));
        assertEquals("请至少添加一个适用组织。|适用组织不能超过100个。", msgs(r));
    }

    @Test
    void saveConfRequiresRuleResultsForConfirmEntry() {
        OperateOption option = new OperateOption();
        // The list variable is present though empty; the final save without it passes with no rule
        // results.
        option.setVariableValue("list", "");
        option.setVariableValue("empgroup", "{}");
        option.setVariableValue("workplace", "x");
        // Only config 11, with subscriber 1, gets the two messages, and config 12 with subscriber
        // 2 gets none.
        OperationResult r = run("save", CONF, option, conf(11, "N1", "0", 1, 100), conf(12, "N2", "0", 2, 100));
        assertEquals("请设置挂靠关系的规则结果。|请设置考勤标签的规则结果。", msgs(r));
        // without the list variable nothing is required
        assertTrue(run("save", CONF, new OperateOption(), conf(11, "N1", "0", 1, 100)).isSuccess());
    }

    @Test
    void saveConfListsDataNotVisibleToAllOrgs() {
        // Group 5 is usable by orgs 1 and 100, and group 7 only by org 1.
        seed("wtbd_empgroup", "{\"id\":5,\"name\":\"G5\",\"number\":\"g5\",\"useorgentry\":[{\"useorg\":1},{\"useorg\":100}]}",
                "{\"id\":7,\"name\":\"G7\",\"number\":\"g7\",\"useorgentry\":[{\"useorg\":1}]}");
        // Tag 9 is usable only by org 100, not by creation org 1.
        seed("wtbd_atttag", "{\"id\":9,\"name\":\"T9\",\"number\":\"t9\",\"useorgentry\":[{\"useorg\":100}]}");
        OperateOption option = new OperateOption();
        // The empgroup variable is JSON whose results key holds the rule-result text. The atttag
        // variable holds entryrulelist, a list of entries that each carry a filterresult.
        option.setVariableValue("empgroup", JSON.toJSONString(Collections.singletonMap("results", ruleResult("5", "7"))));
        option.setVariableValue("atttag", JSON.toJSONString(Collections.singletonMap("entryrulelist",
                Collections.singletonList(Collections.singletonMap("filterresult", ruleResult("9"))))));
        // Both configs have creation org 1 and apply org 100, so group 7 (lacking org 100) and tag
        // 9 (lacking org 1) are listed and group 5 is not. The differing subscribers leave the
        // message the same.
        OperationResult r = run("save", CONF, option, conf(11, "N1", "0", 2, 100), conf(12, "N2", "0", 3, 100));
        String tip = "创建组织和适用组织不能全部使用以下数据：1. 人员组“G7”（编码：g7）；2. 考勤标签“T9”（编码：t9）；";
        assertEquals(tip + "|" + tip, msgs(r));
    }

    @Test
    void enableConfRefusesOverlaps() {
        seed(CONF, conf(10, "C1", "1", 2, 100));
        // A shares subscriber 2 and org 100 with enabled C1. B and C share subscriber 3 and org
        // 200 within the batch, and D stands alone. E is already enabled and matches C1 on org
        // 100.
        OperationResult r = run("enable", CONF, new OperateOption(), conf(11, "A", "0", 2, 100, 101),
                conf(12, "B", "0", 3, 200), conf(13, "C", "0", 3, 200, 201), conf(14, "D", "0", 3, 300), conf(15, "E", "1", 2, 100));
        String m = msgs(r);
        assertTrue(m.contains("“O100”与编码为“C1”"), m);
        // B and C are both refused, each message naming the other config.
        assertTrue(m.contains("“O200”与编码为“C”"), m);
        assertTrue(m.contains("“O200”与编码为“B”"), m);
        // D succeeds, and so does E, even though it has C1's subscriber and org 100.
        assertEquals(Arrays.asList(14L, 15L), r.getSuccessPkIds());
    }

    @Test
    void executeTasks() {
        // The enabled config for subscriber 2 and org 100 matches log 1 only.
        seed(CONF, conf(10, "C1", "1", 2, 100));
        seed("wtp_attfilebase", "{\"id\":50,\"number\":\"F050\"}");
        // Log 1 points at org 100. Log 2 points at org 101, which no config covers, and at file
        // 50.
        seed("wtis_coordinationlog", "{\"id\":1,\"msgsubscriber\":2,\"org\":100}",
                "{\"id\":2,\"msgsubscriber\":2,\"org\":101,\"attfile\":50}");
        // Task 21 is new on log 1, and 22 has executionstatus 3 on log 2. Task 23 has taskstatus B
        // and 24 has executionstatus 2; their logs 3 and 4 are not seeded.
        String[] tasks = {task(21, "A", "0", 1), task(22, "A", "3", 2), task(23, "B", "0", 3), task(24, "A", "2", 4)};
        seed(TASK, tasks);
        OperateOption option = new OperateOption();
        // The option is kept so the test can read what execute writes back into it.
        OperationResult r = run("execute", TASK, option, tasks);
        assertEquals(Collections.singletonList(21L), r.getSuccessPkIds());
        String m = msgs(r);
        // Task 22 fails the config lookup because org 101 has no config. Task 23 is refused as
        // discarded and 24 as already run successfully.
        assertTrue(m.contains("未找到适用于该组织和消息订阅关系的已启用协同配置。"), m);
        assertTrue(m.contains("任务状态为“废弃”的任务，不允许再次执行。"), m);
        assertTrue(m.contains("执行成功的任务，不允许再次执行。"), m);
        // The failed task's log names file 50, and execute is expected to write its number F050
        // into rollbackFileOnly.
        assertTrue(option.getVariableValue("rollbackFileOnly").contains("F050"));
        // Task 21 succeeds and ends with status 2. Failed task 22 keeps 3 but still gets an
        // execution date, while refused task 24 gets none.
        assertEquals("2", stored(TASK, 21).getString("executionstatus"));
        assertNotNull(stored(TASK, 21).getDate("executiondate"));
        assertEquals("3", stored(TASK, 22).getString("executionstatus"));
        assertNotNull(stored(TASK, 22).getDate("executiondate"));
        assertNull(stored(TASK, 24).getDate("executiondate"));
    }

    @Test
    void discardTasks() {
        // These are built as rows rather than seeded from JSON so that execution dates can be set
        // relative to now before storing.
        DynamicObject[] tasks = rows(TASK, task(31, "A", "0", 1), task(32, "A", "3", 1), task(33, "A", "1", 1),
                task(34, "A", "1", 1), task(35, "A", "2", 1));
        long now = System.currentTimeMillis();
        // 20 and 5 minutes ago fall on either side of the 15-minute limit the discard message
        // names.
        tasks[2].set("executiondate", new Date(now - 20 * 60000L));
        tasks[3].set("executiondate", new Date(now - 5 * 60000L));
        new HRBaseServiceHelper(TASK).updateDatas(tasks);
        OperationResult r = OperationServiceHelper.executeOperate("discard", TASK, tasks, new OperateOption());
        // Task 34 was run 5 minutes ago and is too recent. Task 35 has executionstatus 2 and
        // cannot be discarded.
        assertEquals("执行未满15分钟的任务，不可废弃。|执行成功的任务，不允许废弃。", msgs(r));
        assertEquals(Arrays.asList(31L, 32L, 33L), r.getSuccessPkIds());
        for (long id = 31; id <= 35; id++) {
            // Discarded tasks 31 to 33 now have taskstatus B, and refused tasks 34 and 35 stay A.
            assertEquals(id <= 33 ? "B" : "A", stored(TASK, id).getString("taskstatus"));
        }
    }
}
