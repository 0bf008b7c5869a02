/*
 * Licence seats of attendance files: getAddCertDealId gives the ids of the files that are not
 * stored yet, since each new file takes a seat.
 */
package kd.wtc.wtp.business.attfile.cert;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考勤档案许可
 */
public class AttFileCertService {

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    private AttFileCertService() {
    }

    /**
     * Ids of the files that are not stored yet.
     */
    public static List<Long> getAddCertDealId(List<DynamicObject> files) {
        List<Long> ids = files.stream().map(file -> file.getLong("id")).collect(Collectors.toList());
        Set<Long> storedIds = Arrays.stream(FILE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)}))
                .map(file -> file.getLong("id"))
                .collect(Collectors.toSet());
        return ids.stream().filter(id -> !storedIds.contains(id)).collect(Collectors.toList());
    }
}
