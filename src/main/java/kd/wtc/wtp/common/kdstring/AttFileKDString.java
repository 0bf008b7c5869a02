/*
 * User messages about attendance files.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案提示语
 */
public class AttFileKDString {

    private AttFileKDString() {
    }

    /**
     * The message naming the files that were rolled back after a failed coordination.
     */
    public static String fileRollbackOnly(String numbers) {
        return ResManager.loadKDString("考勤档案{0}协同执行失败，已回滚。", "AttFileKDString_0", "wtc-wtp-opplugin", numbers);
    }

    /**
     * The message when the attendance person holds no job on the file's position.
     */
    public static String getNoPositionErrTips(String positionName) {
        return ResManager.loadKDString("考勤人员未任职于岗位“{0}”，请检查。", "AttFileKDString_1", "wtc-wtp-opplugin", positionName);
    }
}
