/*
 * User messages of the duration settlement cutoff rule of attendance periods.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 时长结算截止日规则提示语
 *
 */
public class PeriodDeadLineRuleKDString {

    private PeriodDeadLineRuleKDString() {
    }

    /**
     * The message for a period that already has another cutoff rule.
     */
    public static String getPeriodValidateString(String periodName) {
        return ResManager.loadKDString("考勤期间“{0}”已设置时长结算截止日规则，不能重复设置。",
                "PeriodDeadLineRuleKDString_0", "wtc-wtp-opplugin", periodName);
    }
}
