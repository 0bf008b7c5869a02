/*
 * Builds the per-person attendance period data (wtp_perattperiod): for each attendance file, one
 * row per entry row of the file's attendance period, read from wtp_attperiodentry. A file's old
 * rows are replaced.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤期间生效情况数据服务
 *
 */
public class PerAttPeriodDataService {

    private static final PerAttPeriodDataService INSTANCE = new PerAttPeriodDataService();

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper ENTRY_HELPER = new HRBaseServiceHelper("wtp_attperiodentry");
    private static final HRBaseServiceHelper PER_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");

    private PerAttPeriodDataService() {
    }

    public static PerAttPeriodDataService getInstance() {
        return INSTANCE;
    }

    /**
     * Rebuilds the wtp_perattperiod rows of each file (file id to attendance person id).
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap) {
        if (fileBoIdAndPersonIdMap == null || fileBoIdAndPersonIdMap.isEmpty()) {
            return;
        }
        PER_PERIOD_HELPER.deleteByFilter(new QFilter[]{new QFilter("fileboid", "in", fileBoIdAndPersonIdMap.keySet())});
        DynamicObject[] files = FILE_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", fileBoIdAndPersonIdMap.keySet())});
        List<DynamicObject> rows = new ArrayList<>(16);
        // Files on the same period share its entry rows, loaded once per period.
        Map<Long, DynamicObject[]> entriesByPeriod = new HashMap<>(16);
        for (DynamicObject file : files) {
            long fileBoId = file.getLong("id");
            long periodId = WTCDynamicObjectUtils.getBaseDataId(file, "attperiod");
            DynamicObject[] entries = entriesByPeriod.computeIfAbsent(periodId, id -> {
                DynamicObject[] loaded = ENTRY_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("attperiod", "=", id)});
                Arrays.sort(loaded, Comparator.comparingInt(entry -> entry.getInt("seq")));
                return loaded;
            });
            for (DynamicObject entry : entries) {
                DynamicObject row = PER_PERIOD_HELPER.generateEmptyDynamicObject();
                row.set("fileboid", fileBoId);
                row.set("attperson", fileBoIdAndPersonIdMap.get(fileBoId));
                row.set("attperiod", periodId);
                row.set("seq", entry.get("seq"));
                row.set("begindate", entry.get("begindate"));
                row.set("enddate", entry.get("enddate"));
                row.set("cutoffdate", entry.get("cutoffdate"));
                rows.add(row);
            }
        }
        PER_PERIOD_HELPER.save(rows);
    }

    /**
     * Rebuilds the wtp_perattperiod rows of every attendance file on one of these periods.
     */
    public void saveJobDataForAttPeriodUpdate(List<Long> periodIds) {
        DynamicObject[] files = FILE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("attperiod", "in", periodIds)});
        Map<Long, Long> fileBoIdAndPersonIdMap = new HashMap<>(files.length);
        for (DynamicObject file : files) {
            fileBoIdAndPersonIdMap.put(file.getLong("id"), WTCDynamicObjectUtils.getBaseDataId(file, "attperson"));
        }
        processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap);
    }
}
