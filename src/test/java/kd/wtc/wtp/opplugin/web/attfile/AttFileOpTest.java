/*
 * Runs the attendance file operations save, modify, adjust and revise against in-memory tables and
 * checks, per row id, which rows fail and with what message. setUp stores three files and one job
 * record before every test. run passes option variables as name-value pairs, and each test chooses
 * a branch through them. errors groups the messages by primary key, so the expected strings list
 * ids in ascending order.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.DynamicObjectJsonConverter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AttFileOpTest {

    private static final String E = "wtp_attfilebase";
    private static final String DISCARD = "档案已废弃，无法操作。";
    /**
     * The helper is static across tests, and its table is emptied and reseeded by setUp before
     * each one.
     */
    private static final HRBaseServiceHelper FILES = new HRBaseServiceHelper(E);

    @BeforeEach
    void setUp() {
        MemoryStore.tables().clear();
        // file 1 (boid 11) discarded; person 10 holds position 20 only
        FILES.updateDatas(DynamicObjectJsonConverter.toRows(E, "[{\"id\":1,\"boid\":11,\"usablestatus\":\"-1\"},"
                + "{\"id\":2,\"boid\":2,\"number\":\"F2\",\"usablestatus\":\"1\",\"org\":7,\"attperson\":10,\"position\":20},"
                + "{\"id\":3,\"boid\":3,\"usablestatus\":\"1\",\"attperson\":10,\"position\":21}]"));
        new HRBaseServiceHelper("wtp_depempjob").updateDatas(
                DynamicObjectJsonConverter.toRows("wtp_depempjob", "[{\"id\":1,\"attperson\":10,\"position\":20}]"));
    }

    private static OperationResult run(String op, String rows, String... vars) {
        OperateOption option = new OperateOption();
        // Variables come as name-value pairs, so callers pass an even count of arguments.
        for (int i = 0; i < vars.length; i += 2) {
            option.setVariableValue(vars[i], vars[i + 1]);
        }
        return OperationServiceHelper.executeOperate(op, E, DynamicObjectJsonConverter.toRows(E, rows), option);
    }

    private static String errors(OperationResult r) {
        // The TreeMap sorts ids whatever order the messages arrive in; several messages for one id
        // are joined with |.
        Map<String, String> map = r.getAllErrorOrValidateInfo().stream().collect(Collectors.groupingBy(
                i -> String.valueOf(i.getPkValue()), TreeMap::new, Collectors.mapping(i -> i.getMessage(), Collectors.joining("|"))));
        return map.toString();
    }

    @Test
    void addIsRefusedByLicence() {
        // Both the new row without an id and existing file 2 get the licence message, so nothing
        // is written: three files remain and file 2 keeps number F2.
        OperationResult r = run("save", "[{\"number\":\"N1\"},{\"id\":2,\"number\":\"X\"}]");
        assertFalse(r.isSuccess());
        assertEquals("[许可配额不足，无法新增考勤档案，请联系管理员。, 许可配额不足，无法新增考勤档案，请联系管理员。]", r.getAllErrorOrValidateInfo()
                .stream().map(i -> i.getMessage()).collect(Collectors.toList()).toString());
        assertEquals(3, FILES.loadDynamicObjectArray(new QFilter[0]).length);
        assertEquals("F2", FILES.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", 2L)})[0].getString("number"));
    }

    @Test
    void modifyChecksDiscardPositionAndTips() {
        // file 1 comes in usable but is stored discarded; file 3's tips stay on it behind the discarded row
        String rows = "[{\"id\":1,\"usablestatus\":\"1\"},{\"id\":3,\"usablestatus\":\"1\",\"attperson\":10,"
                + "\"position\":{\"id\":21,\"name\":\"P21\"}},{\"id\":2,\"usablestatus\":\"1\",\"attperson\":10,"
                + "\"position\":{\"id\":20,\"name\":\"P20\"}}]";
        OperationResult r = run("modify", rows);
        // File 3 fails because person 10's only job record is for position 20; file 2 matches that
        // record and is the only row saved.
        assertEquals("{1=" + DISCARD + ", 3=考勤人员未任职于岗位“P21”，请检查。}", errors(r));
        assertEquals("[2]", r.getSuccessPkIds().toString());
        // Naming file 2 in importEmpPoOrgRelFailList makes it fail the position check too,
        // although its job record exists.
        r = run("modify", rows, "importEmpPoOrgRelFailList", "[2]");
        assertEquals("{1=" + DISCARD + ", 2=考勤人员未任职于岗位“P20”，请检查。, 3=考勤人员未任职于岗位“P21”，请检查。}", errors(r));
    }

    @Test
    void adjustBranches() {
        String rows = "[{\"id\":2,\"org\":8},{\"id\":3,\"org\":8}]";
        // With revise set, the adjust passes even though op_org_variables is 11, the boid of the
        // discarded file.
        assertTrue(run("adjust", rows, "revise", "2", "op_org_variables", "11").isSuccess());
        // fileCoreDataVo: only the discard check of its boId
        assertEquals("{2=" + DISCARD + "}", errors(run("adjust", rows, "fileCoreDataVo", "{\"boId\":11}")));
        // With fileCoreDataVo naming usable boId 2, the value 99 in op_org_variables, which
        // matches no file, raises no error.
        assertTrue(run("adjust", rows, "fileCoreDataVo", "{\"boId\":2}", "op_org_variables", "99").isSuccess());
        // Without revise or fileCoreDataVo, the value 11 triggers the discard message, and only
        // row 2 gets it.
        assertEquals("{2=" + DISCARD + "}", errors(run("adjust", rows, "op_org_variables", "11")));
        // Rows that carry no org both get the tip to choose a new org.
        assertEquals("{2=请选择新的考勤管理组织。, 3=请选择新的考勤管理组织。}",
                errors(run("adjust", "[{\"id\":2},{\"id\":3}]", "op_org_variables", "2")));
        // Org 7 is the org file 2 already has.
        assertEquals("{2=考勤档案已在该考勤管理组织下，无需调整。}", errors(run("adjust", "[{\"id\":2,\"org\":7}]", "op_org_variables", "2")));
        // Value 99 matches no stored file, so the file is reported missing.
        assertEquals("{2=考勤档案不存在，无法调整。}", errors(run("adjust", "[{\"id\":2,\"org\":8}]", "op_org_variables", "99")));
        // Org 8 differs from the stored 7 and value 2 names a usable file, so the adjust passes.
        assertTrue(run("adjust", "[{\"id\":2,\"org\":8}]", "op_org_variables", "2").isSuccess());
    }

    @Test
    void reviseRefusesDiscardedVersion() {
        // Version 1 is the discarded file, so row 2 is refused and row 3 gets no message; choosing
        // version 2 lets the revise through.
        assertEquals("{2=" + DISCARD + "}", errors(run("revise", "[{\"id\":2},{\"id\":3}]", "selectattfileversionid", "1")));
        assertTrue(run("revise", "[{\"id\":2}]", "selectattfileversionid", "2").isSuccess());
    }
}
