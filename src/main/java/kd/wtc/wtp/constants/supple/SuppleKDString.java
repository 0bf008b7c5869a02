/*
 * Messages of the supplementary-punch count limit settings.
 */
package kd.wtc.wtp.constants.supple;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 补卡多语言文本
 */
public class SuppleKDString {

    /**
     * @return 含一个 %s（字段名）的提示
     */
    public static String mustInput() {
        return ResManager.loadKDString("请填写“%s”。", "SuppleKDString_0", "wtc-wtp-opplugin");
    }

    public static String mustInputReasonCountLimit() {
        return ResManager.loadKDString("请至少填写一行补卡原因次数限制。", "SuppleKDString_1", "wtc-wtp-opplugin");
    }
}
