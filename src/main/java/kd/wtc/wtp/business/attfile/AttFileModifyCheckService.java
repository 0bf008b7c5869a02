/*
 * Checks attendance files that are being modified. A file with a position that its attendance
 * person holds in no wtp_depempjob row gets the no-position tip. The result maps the file's index
 * in the given list to its tips; files without tips have no entry.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案变更校验
 */
public class AttFileModifyCheckService {

    private static final AttFileModifyCheckService INSTANCE = new AttFileModifyCheckService();

    private static final HRBaseServiceHelper DEP_EMP_JOB_HELPER = new HRBaseServiceHelper("wtp_depempjob");

    private AttFileModifyCheckService() {
    }

    public static AttFileModifyCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * Index in files to tips.
     */
    public Map<Integer, Set<String>> checkModifyFile(List<DynamicObject> files, Map<String, Object> variables) {
        Set<Long> personIds = files.stream()
                .map(file -> WTCDynamicObjectUtils.getBaseDataId(file, "attperson"))
                .collect(Collectors.toSet());
        // 人员任职的岗位：考勤人员ID + "_" + 岗位ID
        Set<String> personPositions = Arrays.stream(DEP_EMP_JOB_HELPER.loadDynamicObjectArray(
                        new QFilter[]{new QFilter("attperson", "in", personIds)}))
                .map(job -> WTCDynamicObjectUtils.getBaseDataId(job, "attperson") + "_"
                        + WTCDynamicObjectUtils.getBaseDataId(job, "position"))
                .collect(Collectors.toSet());
        Map<Integer, Set<String>> tipsMap = new HashMap<>(16);
        for (int i = 0; i < files.size(); i++) {
            DynamicObject file = files.get(i);
            long positionId = WTCDynamicObjectUtils.getBaseDataId(file, "position");
            if (positionId == 0L) {
                continue;
            }
            String key = WTCDynamicObjectUtils.getBaseDataId(file, "attperson") + "_" + positionId;
            if (!personPositions.contains(key)) {
                Set<String> tips = new LinkedHashSet<>(1);
                tips.add(AttFileKDString.getNoPositionErrTips(file.getString("position.name")));
                tipsMap.put(i, tips);
            }
        }
        return tipsMap;
    }
}
