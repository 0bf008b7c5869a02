/*
 * Blocks a revise when the file version in selectattfileversionid is discarded, reporting the
 * message on the first row; a missing id makes Long.parseLong throw NumberFormatException.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Map;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 档案基础数据 调整
 */
public class AttFileBaseReviseValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        Map<String, String> map = this.getOption().getVariables();
        long attFileId = Long.parseLong(map.get("selectattfileversionid"));

        String msg = AttFileHelper.checkAttFileIsDiscard(attFileId);
        if (WTCStringUtils.isNotEmpty(msg)) {
            this.addFatalErrorMessage(dataEntities[0], msg);
        }
    }
}
