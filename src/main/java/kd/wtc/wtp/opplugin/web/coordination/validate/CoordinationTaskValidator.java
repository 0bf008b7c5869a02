/*
 * Guards the discard and execute operations on coordination tasks. validate first fills an empty
 * bill number from each record's number field, then branches on the operation key. For execute,
 * each task that passes the status check has its coordination log loaded through the wtis
 * ICoordinationService, and a task is built from that log and run. Execution failures are reported
 * as errors. For discard, each task is checked against its execution status and how long it has
 * been running.
 */
package kd.wtc.wtp.opplugin.web.coordination.validate;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCProperties;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.coordination.CoordinationTask;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;
import kd.wtc.wtp.enums.coordination.CoordinationTaskStatusEnum;

public class CoordinationTaskValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		super.validate();
		String operateKey = getOperateKey();
		Arrays.stream(this.getDataEntities()).forEach(extendedDataEntity -> {
			if (HRStringUtils.isEmpty(extendedDataEntity.getBillNo())) {
				DynamicObject currentDy = extendedDataEntity.getDataEntity();
				if (currentDy != null) {
					// 单据编号为空时取数据的编码
					extendedDataEntity.setBillNo(currentDy.getString("number"));
				}
			}
		});

		// Any other operation key gets only the base validation and the bill-number fill.
		if ("discard".equals(operateKey)) {
			this.discardValidate();
		} else if ("execute".equals(operateKey)) {
			this.execute();
		}
	}

	/**
	 * Loads all logs in one service call, keyed by each task's coordinationlog id. For each task
	 * that executeValidate lets through, it then finds that task's log by id. A task whose log is
	 * not returned is skipped without any message.
	 */
	public void execute() {
		// 获取此次操作的任务
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// 查询日志
		List<Long> logIds = Arrays.stream(dataEntities)
				.map(dataEntity -> dataEntity.getDataEntity().getLong("coordinationlog"))
				.collect(Collectors.toList());
		DynamicObject[] logDyArray = (DynamicObject[]) DispatchServiceHelper.invokeBizService("wtc", "wtis",
				"ICoordinationService", "load", new Object[] { logIds });
		// 文件只读标记
		Set<String> allNumber = Sets.newHashSetWithExpectedSize(16);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			if (!this.executeValidate(dataEntity)) {
				DynamicObject logDy = Arrays.stream(logDyArray).filter(
						currentLogDy -> currentLogDy.getLong("id") == dataEntity.getDataEntity().getLong("coordinationlog"))
						.findFirst().orElse(null);
				if (logDy != null) {
					// 创建任务
					CoordinationTaskResponse taskResponse = CoordinationTask.getInstance().createTask(logDy, true);
					// 执行操作
					CoordinationTask.getInstance().execute(taskResponse, logDy);
					// 执行失败时记录错误信息
					String executionStatus = taskResponse.getExecutionStatus();
					if (CoordinationExecutionStatusEnum.EXEFAILED.getCode().equals(executionStatus)) {
						this.addErrorMessage(dataEntity, taskResponse.getTaskMsg());
					}
					// 获取文件只读的number
					if (WTCCollections.isNotEmpty(taskResponse.getRollbackResult())
							&& null != taskResponse.getRollbackResult().get("rollbackFileOnly")) {
						allNumber.add(taskResponse.getRollbackResult().get("rollbackFileOnly").toString());
					}
				}
			}
		}
		// The variable is set only when at least one task reported a number. The numbers are
		// joined with "、" before being formatted into the message.
		if (WTCCollections.isNotEmpty(allNumber)) {
			this.getOption().setVariableValue("rollbackFileOnly", AttFileKDString.fileRollbackOnly(String.join("、", allNumber)));
		}
	}

	/**
	 * Returns true when the task must not run, after recording why. A discarded task gets a fatal
	 * error; any execution status other than unexecuted or failed gets an ordinary one. false lets
	 * the task run, so only unexecuted and previously failed tasks are executed.
	 */
	private boolean executeValidate(ExtendedDataEntity dataEntity) {
		DynamicObject dy = dataEntity.getDataEntity();
		String taskStatus = dy.getString("taskstatus");
		if (CoordinationTaskStatusEnum.DISCARD.getCode().equals(taskStatus)) {
			this.addFatalErrorMessage(dataEntity, ResManager
					.loadKDString("任务状态为“废弃”的任务，不允许再次执行。", "CoordinationTaskValidator_3", "wtc-wtp-opplugin"));
			return true;
		}
		String executionStatus = dy.getString("executionstatus");
		if (!CoordinationExecutionStatusEnum.UNEXECUTED.getCode().equals(executionStatus)
				&& !CoordinationExecutionStatusEnum.EXEFAILED.getCode().equals(executionStatus)) {
			String message = String.format(
					ResManager.loadKDString("%s的任务，不允许再次执行。", "CoordinationTaskValidator_1", "wtc-wtp-opplugin"),
					CoordinationExecutionStatusEnum.getEnumByCode(executionStatus).getDescription());
			this.addErrorMessage(dataEntity, message);
			return true;
		}
		return false;
	}

	/**
	 * Unexecuted and failed tasks may be discarded. An executing task may be discarded only after
	 * the timeout read from kd.wtc.wtp.coordination.timeoutminutes (default 15). Every other
	 * status is refused with its description.
	 */
	private void discardValidate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		LocalDateTime now = LocalDateTime.now();
		WTCProperties properties = WTCAppContextHelper.getBean(WTCProperties.class);
		Long timeoutMinutes = properties.getLong("kd.wtc.wtp.coordination.timeoutminutes", 15L);

		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			String executionStatus = dy.getString("executionstatus");
			if (CoordinationExecutionStatusEnum.UNEXECUTED.getCode().equals(executionStatus)
					|| CoordinationExecutionStatusEnum.EXEFAILED.getCode().equals(executionStatus)) {
				continue;
			}

			// Matched ignoring case, unlike the other status comparisons here.
			if (CoordinationExecutionStatusEnum.EXECUTING.getCode().equalsIgnoreCase(executionStatus)) {
				LocalDateTime executionDate = WTCDateUtils
						.toLocalDateTime(dataEntity.getDataEntity().getDate("executiondate"));
				// toMinutes truncates, so with the default 15 a task started at 10:00 is still
				// refused at 10:14:59 (14 minutes) and allowed at 10:15 (15 minutes).
				long minutes = Duration.between(executionDate, now).toMinutes();
				if (minutes < timeoutMinutes) {
					String message = ResManager.loadKDString("执行未满%1$s分钟的任务，不可废弃。", "CoordinationTaskValidator_2", "wtc-wtp-opplugin", timeoutMinutes);
					this.addErrorMessage(dataEntity, message);
				}
				continue;
			}

			String message = String.format(
					ResManager.loadKDString("%s的任务，不允许废弃。", "CoordinationTaskValidator_0", "wtc-wtp-opplugin"),
					CoordinationExecutionStatusEnum.getEnumByCode(executionStatus).getDescription());
			this.addErrorMessage(dataEntity, message);
		}
	}

}
