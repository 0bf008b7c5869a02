/*
 * Save of attendance files. It adds the licence check AttFileBaseAddCertValidator, which appends
 * its message to certMsg; after the transaction a non-empty certMsg becomes the result's message.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseAddCertValidator;

/**
 * 考勤档案保存
 */
public class AttFileBaseSaveOp extends HRDataBaseOp {

    private final StringBuilder certMsg = new StringBuilder();

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttFileBaseAddCertValidator(certMsg));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if (certMsg.length() > 0) {
            this.getOperationResult().setMessage(certMsg.toString());
        }
    }
}
