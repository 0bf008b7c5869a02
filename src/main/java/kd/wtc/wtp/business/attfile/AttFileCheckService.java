/*
 * Checks before an attendance file's attendance management org is adjusted. Both checks return
 * the file boId mapped to its messages: checkAdjustShow for files that are not stored,
 * checkAdjust for files that are already in the target org.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考勤档案调整校验
 */
public class AttFileCheckService {

    private static final AttFileCheckService INSTANCE = new AttFileCheckService();

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    private AttFileCheckService() {
    }

    public static AttFileCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * boId to messages for the files that are not stored.
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        Set<Long> stored = this.queryBoIds(new QFilter("boid", "in", boIds));
        return this.toErrMap(boIds.stream().filter(boId -> !stored.contains(boId)),
                ResManager.loadKDString("考勤档案不存在，无法调整。", "AttFileCheckService_0", "wtc-wtp-opplugin"));
    }

    /**
     * boId to messages for the files that are already in the org.
     */
    public Map<Long, List<String>> checkAdjust(long orgId, List<Long> boIds) {
        Set<Long> inOrg = this.queryBoIds(new QFilter("boid", "in", boIds).and(new QFilter("org", "=", orgId)));
        return this.toErrMap(boIds.stream().filter(inOrg::contains),
                ResManager.loadKDString("考勤档案已在该考勤管理组织下，无需调整。", "AttFileCheckService_1", "wtc-wtp-opplugin"));
    }

    private Map<Long, List<String>> toErrMap(Stream<Long> boIds, String msg) {
        Map<Long, List<String>> errMap = new HashMap<>(16);
        boIds.forEach(boId -> errMap.put(boId, new ArrayList<>(Collections.singletonList(msg))));
        return errMap;
    }

    private Set<Long> queryBoIds(QFilter filter) {
        return Arrays.stream(FILE_HELPER.loadDynamicObjectArray(new QFilter[]{filter}))
                .map(file -> file.getLong("boid"))
                .collect(Collectors.toSet());
    }
}
