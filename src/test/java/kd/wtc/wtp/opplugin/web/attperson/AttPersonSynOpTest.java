/*
 * Checks that saving a management scope, a department job or a fertility record through the save
 * operation keeps matching rows in wtp_attpersondata, keyed by datasource (the saved entity) and
 * dataid (the saved row's id). Each test starts from empty in-memory tables and saves rows through
 * save, which fails the test unless the operation succeeds. It then reads the outcome back through
 * synced.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.DynamicObjectJsonConverter;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AttPersonSynOpTest {

    private static final HRBaseServiceHelper DATA = new HRBaseServiceHelper("wtp_attpersondata");

    @BeforeEach
    void setUp() {
        // Every test relies on starting empty, because synced takes all rows of a source and
        // leftovers would add entries.
        MemoryStore.tables().clear();
    }

    private static void save(String entity, String rows) {
        assertTrue(OperationServiceHelper.executeOperate("save", entity,
                DynamicObjectJsonConverter.toRows(entity, rows), new OperateOption()).isSuccess());
    }

    /** dataid>attperson of the wtp_attpersondata rows of that source */
    private static String synced(String entity) {
        // The sort is on the joined strings, not on the numbers. Every matched row must also carry
        // a modifytime, which the sync is expected to set.
        return Arrays.stream(DATA.loadDynamicObjectArray(new QFilter[]{new QFilter("datasource", "=", entity)}))
                .peek(d -> assertNotNull(d.getDate("modifytime")))
                .map(d -> d.getLong("dataid") + ">" + d.getLong("attperson")).sorted().collect(Collectors.joining(","));
    }

    @Test
    void manageScopeInsertsOrUpdates() {
        // Row 50 has no modifytime, so synced passes only if the save rewrites it. Row 51 belongs
        // to another source and must stay as seeded.
        DATA.updateDatas(DynamicObjectJsonConverter.toRows("wtp_attpersondata",
                "[{\"id\":50,\"datasource\":\"wtp_managescope\",\"dataid\":1,\"attperson\":5},"
                        + "{\"id\":51,\"datasource\":\"wtp_depempjob\",\"dataid\":1,\"attperson\":5,\"modifytime\":\"2025-01-01\"}]"));
        // Row 1 takes attperson 6 over the seeded 5, with no second row for dataid 1. Row 2 gives
        // its attperson as a reference and comes out as 7. Row 3 has no attperson and gets no data
        // row.
        save("wtp_managescope", "[{\"id\":1,\"attperson\":6},{\"id\":2,\"attperson\":{\"id\":7}},{\"id\":3}]");
        assertEquals("1>6,2>7", synced("wtp_managescope"));
        assertEquals("1>5", synced("wtp_depempjob"));
    }

    @Test
    void depEmpJobFillsAttPersonFromPerson() {
        // Row 1 has only person 8, which becomes its attperson both in the data row and in the
        // stored job row. Row 2 keeps its own attperson 9 over person 8. Row 3 has neither and is
        // left out.
        save("wtp_depempjob", "[{\"id\":1,\"person\":8},{\"id\":2,\"attperson\":9,\"person\":8},{\"id\":3}]");
        assertEquals("1>8,2>9", synced("wtp_depempjob"));
        assertEquals(8L, new HRBaseServiceHelper("wtp_depempjob")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", 1L)})[0].getLong("attperson"));
    }

    @Test
    void fertilityInfoSynced() {
        save("wtp_fertilityinfo", "[{\"attperson\":4}]");
        // The row was saved without an id, so the test reads the id the save assigned before
        // comparing.
        long id = new HRBaseServiceHelper("wtp_fertilityinfo").loadDynamicObjectArray(new QFilter[0])[0].getLong("id");
        assertEquals(id + ">4", synced("wtp_fertilityinfo"));
    }
}
