/*
 * Checks the save operation of wtp_attstateinfo against seeded attendance files, period entries
 * and one existing config row. A valid row creates or updates the wtp_attinfoconf row of its file
 * and writes a history row for each config. It also writes one wtp_perattperiod row for each entry
 * of the file's period. Rows naming a missing or unusable file are refused, and a row without
 * allowreaccounttime saves but writes nothing else.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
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

class AttStateInfoSaveOpTest {

    @BeforeEach
    void setUp() {
        MemoryStore.tables().clear();
        // Files 1 and 3 are usable and share period 100. File 2 has usablestatus -1 and no person
        // or period.
        seed("wtp_attfilebase", "[{\"id\":1,\"boid\":1,\"usablestatus\":\"1\",\"attperson\":10,\"attperiod\":100},"
                + "{\"id\":2,\"boid\":2,\"usablestatus\":\"-1\"},"
                + "{\"id\":3,\"boid\":3,\"usablestatus\":\"1\",\"attperson\":30,\"attperiod\":100}]");
        // There are two entries of period 100, so each saved file is expected to produce two
        // period rows.
        seed("wtp_attperiodentry", "[{\"id\":1,\"attperiod\":100,\"seq\":1},{\"id\":2,\"attperiod\":100,\"seq\":2}]");
        // This is the only existing config, for file 3. The first test expects it to be updated
        // rather than duplicated, and the second expects it unchanged.
        seed("wtp_attinfoconf", "[{\"id\":70,\"fileboid\":3,\"status\":\"C\",\"allowreaccounttime\":\"2025-01-01\"}]");
    }

    private static void seed(String entity, String rows) {
        new HRBaseServiceHelper(entity).updateDatas(DynamicObjectJsonConverter.toRows(entity, rows));
    }

    private static DynamicObject[] rows(String entity) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0]);
    }

    /**
     * Returns the result instead of asserting success, since the second test inspects the
     * refusals.
     */
    private static OperationResult save(String rows) {
        return OperationServiceHelper.executeOperate("save", "wtp_attstateinfo",
                DynamicObjectJsonConverter.toRows("wtp_attstateinfo", rows), new OperateOption());
    }

    @Test
    void saveWritesConfigHistoryAndPeriods() {
        assertTrue(save("[{\"id\":1,\"fileboid\":1,\"allowreaccounttime\":\"2026-01-05\"},"
                + "{\"id\":2,\"fileboid\":3,\"allowreaccounttime\":\"2026-01-06\"}]").isSuccess());
        // File 1 had no config before the save, so this row must have been created by it.
        DynamicObject created = new HRBaseServiceHelper("wtp_attinfoconf")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("fileboid", "=", 1L)})[0];
        assertEquals("C", created.getString("status"));
        assertNotNull(created.getDate("createtime"));
        assertTrue(created.getLong("creator") > 0);
        DynamicObject updated = new HRBaseServiceHelper("wtp_attinfoconf")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", 70L)})[0];
        // The value comes back in date-time form, while seeded text such as 2025-01-01 in the
        // other test is returned by getString just as stored.
        assertEquals("2026-01-06 00:00:00", updated.getString("allowreaccounttime"));
        assertNotNull(updated.getDate("modifytime"));
        // There are two rows: the new one for file 1 and row 70. This shows the save for file 3
        // did not add another.
        assertEquals(2, rows("wtp_attinfoconf").length);
        // There is one history row for each written config, and its boid is that config's id.
        assertEquals("[70, " + created.getLong("id") + "]", Arrays.stream(rows("wtp_attinfoconfhis"))
                .map(d -> d.getLong("boid")).sorted().collect(Collectors.toList()).toString());
        // Two files times the two entries of period 100 give four rows, each with the file's
        // attperson.
        assertEquals("[1>10, 1>10, 3>30, 3>30]", Arrays.stream(rows("wtp_perattperiod"))
                .map(d -> d.getLong("fileboid") + ">" + d.getLong("attperson")).sorted().collect(Collectors.toList()).toString());
        assertEquals(2, rows("wtp_attstateinfo").length);
    }

    @Test
    void refusesMissingOrDiscardedFilesAndSkipsRowsWithoutDate() {
        // Row 1 points at file 2, whose usablestatus is -1. Row 2 points at file 99, which does
        // not exist. Row 3 points at usable file 3 but has no allowreaccounttime.
        OperationResult r = save("[{\"id\":1,\"fileboid\":2,\"allowreaccounttime\":\"2026-01-05\"},"
                + "{\"id\":2,\"fileboid\":99,\"allowreaccounttime\":\"2026-01-05\"},{\"id\":3,\"fileboid\":3}]");
        // Row 1 gets the discarded-file message and row 2 the file-not-found message. Sorting by
        // pk keeps the expected order fixed.
        assertEquals("[1=档案已废弃，无法操作。, 2=考勤档案不存在，无法保存。]", r.getAllErrorOrValidateInfo().stream()
                .map(i -> i.getPkValue() + "=" + i.getMessage()).sorted().collect(Collectors.toList()).toString());
        // Row 3 still counts as a success although nothing else is written for it.
        assertEquals("[3]", r.getSuccessPkIds().toString());
        // Config 70 keeps its seeded text because row 3 carried no date.
        assertEquals("2025-01-01", rows("wtp_attinfoconf")[0].getString("allowreaccounttime"));
        assertEquals(0, rows("wtp_attinfoconfhis").length + rows("wtp_perattperiod").length);
        // Only row 3 is stored, and the refused rows are not.
        assertEquals(1, rows("wtp_attstateinfo").length);
    }
}
