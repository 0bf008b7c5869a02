/*
 * Checks the licence quota before attendance files are added. It collects every row's data entity,
 * lets AttFileCertService pick the ids that need a certificate, and asks CertService.certControl
 * to validate and apply them for the wtp_attfilebase entity. When the result says the operation is
 * forbidden, every row gets a fatal error. The returned message goes into the caller's
 * StringBuilder so the caller can show it after validation.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;

/**
 * 档案基础信息资质校验器
 *
 */
public class AttFileBaseAddCertValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(AttFileBaseAddCertValidator.class);

    /**
     * Owned by the caller and only appended to here; it stays empty unless one of the two message
     * conditions below holds.
     */
    StringBuilder sbOfCertMsg;

    public AttFileBaseAddCertValidator(StringBuilder sbOfCertMsg) {
        this.sbOfCertMsg = sbOfCertMsg;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        LOG.info("AttFileBaseAddCertValidator size:{}", dataEntities.length);

        List<DynamicObject> files = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        List<Long> needAddCert = AttFileCertService.getAddCertDealId(files);

        Map<String, Object> checkMap = CertService.certControl("wtp", "wtp_attfilebase", needAddCert, CertControlType.VALIDATORANDAPPLYCHECK);
        LOG.info("AttFileBaseAddCertValidator needAddCert:{} checkMap:{}", needAddCert.size(), checkMap);

        // 处理校验失败情况
        Map<String, String> msg = (Map<String, String>) checkMap.get("msg");

        String showMessageType = msg.get("showMessageType");
        // String.valueOf turns a missing flag into "null", which does not equal "true", so only an
        // explicit true blocks the rows.
        if (HRStringUtils.equals(String.valueOf(checkMap.get("isforbidden")), "true")) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                this.addFatalErrorMessage(dataEntity, msg.get("message"));
            }
            sbOfCertMsg.append(msg.get("message"));
        }

        // Checked separately from the forbidden branch, so a type "2" message is kept for display
        // even when the operation is allowed.
        if (HRStringUtils.equals(String.valueOf(msg.get("showMessage")), "true") && "2".equals(showMessageType)){
            sbOfCertMsg.append(msg.get("message"));
        }

    }

}
