/*
 * Rule-result types of a coordination configuration. The code keys the type's rule result in the
 * operation variables; control-strategy types name the base data page whose org scope is checked.
 */
package kd.wtc.wtp.enums.coordination;

import kd.bos.dataentity.resource.ResManager;

public enum CoordinationConfTypeEnums {

    EMPGROUP("empgroup", "人员组", "CoordinationConfTypeEnums_0", true, "wtbd_empgroup"),
    DEPENDENC("dependenc", "挂靠关系", "CoordinationConfTypeEnums_1", false, null),
    WORKPLACE("workplace", "工作地", "CoordinationConfTypeEnums_2", false, null),
    ATTTAG("atttag", "考勤标签", "CoordinationConfTypeEnums_3", true, "wtbd_atttag");

    private final String code;
    private final String name;
    private final String resKey;
    private final boolean ctrlStrategy;
    private final String pageId;

    CoordinationConfTypeEnums(String code, String name, String resKey, boolean ctrlStrategy, String pageId) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
        this.ctrlStrategy = ctrlStrategy;
        this.pageId = pageId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, resKey, "wtc-wtp-opplugin");
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isCtrlStrategy() {
        return ctrlStrategy;
    }
}
