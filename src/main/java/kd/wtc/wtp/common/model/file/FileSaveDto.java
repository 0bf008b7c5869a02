/*
 * The attendance file data passed as JSON in the option variable fileCoreDataVo.
 */
package kd.wtc.wtp.common.model.file;

/**
 * 档案保存数据
 */
public class FileSaveDto {

    private Long boId;

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }
}
