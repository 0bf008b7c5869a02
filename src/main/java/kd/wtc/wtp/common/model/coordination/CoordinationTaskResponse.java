/*
 * Outcome of running one coordination task: its execution status code, the message shown when it
 * failed, and the rollback result (key rollbackFileOnly: the number of the attendance file that
 * stays read-only).
 */
package kd.wtc.wtp.common.model.coordination;

import java.util.HashMap;
import java.util.Map;

public class CoordinationTaskResponse {

    private String executionStatus;
    private String taskMsg;
    private final Map<String, Object> rollbackResult = new HashMap<>(4);

    public String getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(String executionStatus) {
        this.executionStatus = executionStatus;
    }

    public String getTaskMsg() {
        return taskMsg;
    }

    public void setTaskMsg(String taskMsg) {
        this.taskMsg = taskMsg;
    }

    public Map<String, Object> getRollbackResult() {
        return rollbackResult;
    }
}
