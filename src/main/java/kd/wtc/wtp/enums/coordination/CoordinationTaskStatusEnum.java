/*
 * Status of a coordination task (field taskstatus of wtp_coordinationtask): normal or discarded.
 */
package kd.wtc.wtp.enums.coordination;

public enum CoordinationTaskStatusEnum {

    NORMAL("A"),
    DISCARD("B");

    private final String code;

    CoordinationTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
