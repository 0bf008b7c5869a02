/*
 * Operation plugin for coordination tasks: it registers CoordinationTaskValidator, loads the task
 * fields that later steps read, and after a successful discard passes the discarded ids to
 * CoordinationTask.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.coordination.CoordinationTask;
import kd.wtc.wtp.opplugin.web.coordination.validate.CoordinationTaskValidator;

/**
 * 协同任务操作
 */
public class CoordinationTaskOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CoordinationTaskValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds these fields to the set loaded for the operation so that the validator and later
        // steps can read them.
        e.getFieldKeys().add("executionstatus");
        e.getFieldKeys().add("coordinationlog");
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("executiondate");
        e.getFieldKeys().add("taskstatus");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if ("discard".equals(e.getOperationKey())){
            // Runs after the transaction and only for successfully processed ids, so records
            // rejected by validation are not discarded.
            CoordinationTask.getInstance().discardTask(getOperationResult().getSuccessPkIds());
        }
    }
}
