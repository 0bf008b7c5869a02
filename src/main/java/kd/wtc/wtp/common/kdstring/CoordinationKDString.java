/*
 * Messages of the coordination configuration checks.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class CoordinationKDString {

    private CoordinationKDString() {
    }

    public static String applyOrgEntryIsNotEmpty() {
        return ResManager.loadKDString("请至少添加一个适用组织。", "CoordinationKDString_0", "wtc-wtp-opplugin");
    }

    public static String applyOrgEntryQuantityLimit() {
        return ResManager.loadKDString("适用组织不能超过100个。", "CoordinationKDString_1", "wtc-wtp-opplugin");
    }

    /**
     * @param orgNames the shared apply org names, already joined with ”，“
     * @param number   the number of the configuration that holds them
     */
    public static String existsConfTips(String orgNames, String number) {
        return ResManager.loadKDString("适用组织“{0}”与编码为“{1}”的协同配置的消息订阅关系相同，不能重复配置。",
                "CoordinationKDString_2", "wtc-wtp-opplugin", orgNames, number);
    }

    /**
     * Heading placed before the numbered tips of hasNotCreateOrgPermTips.
     */
    public static String hasNotApplyOrgPermTips() {
        return ResManager.loadKDString("创建组织和适用组织不能全部使用以下数据：", "CoordinationKDString_3", "wtc-wtp-opplugin");
    }

    public static String hasNotCreateOrgPermTips(String index, String typeName, String name, String number) {
        return ResManager.loadKDString("{0}. {1}“{2}”（编码：{3}）；", "CoordinationKDString_4", "wtc-wtp-opplugin",
                index, typeName, name, number);
    }
}
