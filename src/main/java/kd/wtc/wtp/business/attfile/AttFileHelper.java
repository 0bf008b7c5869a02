/*
 * Helpers for attendance files. checkAttFileIsDiscard tells whether the stored file whose id or
 * boid is the given id is discarded (usablestatus "-1"), and gives the message for it.
 */
package kd.wtc.wtp.business.attfile;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考勤档案工具类
 */
public class AttFileHelper {

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    private AttFileHelper() {
    }

    /**
     * The discard message when a discarded file is stored with that id or boid, else "".
     */
    public static String checkAttFileIsDiscard(long fileId) {
        for (String key : new String[]{"id", "boid"}) {
            QFilter filter = new QFilter(key, "=", fileId).and(new QFilter("usablestatus", "=", "-1"));
            if (FILE_HELPER.loadDynamicObjectArray(new QFilter[]{filter}).length > 0) {
                return ResManager.loadKDString("档案已废弃，无法操作。", "AttFileHelper_0", "wtc-wtp-opplugin");
            }
        }
        return "";
    }
}
