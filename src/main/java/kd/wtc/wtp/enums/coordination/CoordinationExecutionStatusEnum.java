/*
 * Execution status of a coordination task (field executionstatus of wtp_coordinationtask).
 */
package kd.wtc.wtp.enums.coordination;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each status keeps a one-character code and a description whose text is loaded through its
 * resource key.
 */
public enum CoordinationExecutionStatusEnum {

    UNEXECUTED("0", "未执行", "CoordinationExecutionStatusEnum_0"),
    EXECUTING("1", "执行中", "CoordinationExecutionStatusEnum_1"),
    EXESUCCESS("2", "执行成功", "CoordinationExecutionStatusEnum_2"),
    EXEFAILED("3", "执行失败", "CoordinationExecutionStatusEnum_3");

    private final String code;
    private final String description;
    private final String resKey;

    CoordinationExecutionStatusEnum(String code, String description, String resKey) {
        this.code = code;
        this.description = description;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    /**
     * The text is looked up on every call, so it follows the current language instead of being
     * fixed when the class loads.
     */
    public String getDescription() {
        return ResManager.loadKDString(description, resKey, "wtc-wtp-opplugin");
    }

    /**
     * The status with this code, or null when no status has it.
     */
    public static CoordinationExecutionStatusEnum getEnumByCode(String code) {
        // The scan covers all four constants, and no code is null, so a null or unknown argument
        // such as "4" matches nothing and ends in null.
        for (CoordinationExecutionStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
