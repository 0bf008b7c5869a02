/*
 * Messages of the shift swap base settings.
 */
package kd.wtc.wtp.constants.swshift;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 换班多语言文本
 */
public class SwShiftKDString {

    /**
     * SettingsFormsOpTest expects a shift swap save to give a row with neither type chosen both of
     * these tips, the roster type tip first.
     */
    public static String getAtLeastChooseOneRosterTypeTip() {
        return ResManager.loadKDString("请至少选择一种适用排班类型。", "SwShiftKDString_0", "wtc-wtp-opplugin");
    }

    public static String getAtLeastChooseOneSwShiftTypeTip() {
        return ResManager.loadKDString("请至少选择一种允许换班类型。", "SwShiftKDString_1", "wtc-wtp-opplugin");
    }
}
