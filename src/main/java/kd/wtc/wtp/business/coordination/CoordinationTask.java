/*
 * Runs and discards coordination tasks (wtp_coordinationtask). A task runs its coordination log
 * (wtis_coordinationlog: msgsubscriber, org, optional attfile): it succeeds when an enabled
 * coordination configuration has the log's message subscriber and the log's org as an apply org.
 */
package kd.wtc.wtp.business.coordination;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;
import kd.wtc.wtp.enums.coordination.CoordinationTaskStatusEnum;

public class CoordinationTask {

    private static final CoordinationTask INSTANCE = new CoordinationTask();

    private CoordinationTask() {
    }

    public static CoordinationTask getInstance() {
        return INSTANCE;
    }

    /**
     * A response, not yet executed, for the task of this log. The task row already exists when
     * reExecute is true (the only use here), so nothing is stored.
     */
    public CoordinationTaskResponse createTask(DynamicObject logDy, boolean reExecute) {
        CoordinationTaskResponse response = new CoordinationTaskResponse();
        response.setExecutionStatus(CoordinationExecutionStatusEnum.UNEXECUTED.getCode());
        return response;
    }

    /**
     * Runs the log and writes the outcome to the response and to the stored task row of the log.
     */
    public void execute(CoordinationTaskResponse response, DynamicObject logDy) {
        QFilter filter = new QFilter("msgsubscriber", "=", WTCDynamicObjectUtils.getBaseDataId(logDy, "msgsubscriber"));
        filter.and(new QFilter("applyentryentity.applyorg", "=", WTCDynamicObjectUtils.getBaseDataId(logDy, "org")));
        filter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] confDys = new HRBaseServiceHelper("wtp_coordinationconf").loadDynamicObjectArray(new QFilter[]{filter});
        if (confDys.length == 0) {
            response.setExecutionStatus(CoordinationExecutionStatusEnum.EXEFAILED.getCode());
            response.setTaskMsg(ResManager.loadKDString("未找到适用于该组织和消息订阅关系的已启用协同配置。",
                    "CoordinationTask_0", "wtc-wtp-opplugin"));
            long attFileId = WTCDynamicObjectUtils.getBaseDataId(logDy, "attfile");
            if (attFileId != 0L) {
                List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance()
                        .queryAttFileByIds("id, number", Collections.singletonList(attFileId));
                if (WTCCollections.isNotEmpty(fileDys)) {
                    response.getRollbackResult().put("rollbackFileOnly", fileDys.get(0).getString("number"));
                }
            }
        } else {
            response.setExecutionStatus(CoordinationExecutionStatusEnum.EXESUCCESS.getCode());
        }

        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wtp_coordinationtask");
        DynamicObject[] taskDys = taskHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("coordinationlog", "=", logDy.getLong("id"))});
        Date now = new Date();
        for (DynamicObject taskDy : taskDys) {
            taskDy.set("executionstatus", response.getExecutionStatus());
            taskDy.set("executiondate", now);
        }
        taskHelper.updateDatas(taskDys);
    }

    /**
     * Sets the taskstatus of the stored tasks with these ids to discarded.
     */
    public void discardTask(List<Object> taskIds) {
        if (WTCCollections.isEmpty(taskIds)) {
            return;
        }
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wtp_coordinationtask");
        DynamicObject[] taskDys = taskHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", taskIds)});
        for (DynamicObject taskDy : taskDys) {
            taskDy.set("taskstatus", CoordinationTaskStatusEnum.DISCARD.getCode());
        }
        taskHelper.updateDatas(taskDys);
    }
}
