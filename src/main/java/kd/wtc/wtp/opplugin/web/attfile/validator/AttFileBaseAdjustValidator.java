/*
 * Validates the adjust operation on an attendance file. A revise value of "2" skips every check.
 * When a serialized FileSaveDto comes in fileCoreDataVo, only the discard check on its boId runs.
 * Otherwise the boId in op_org_variables is checked for discard, then for a chosen target
 * organization, and then by the two AttFileCheckService adjust checks. Their messages are merged
 * and attached to every row.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案-调整校验器
 *
 */
public class AttFileBaseAdjustValidator extends HRDataBaseValidator {

    @Override
    public void validate() {

        // Returns before super.validate(), so no base validation runs for this revise mode either.
        if (this.getOption().containsVariable("revise") && "2".equals(this.getOption().getVariableValue("revise"))) {
            return;
        }


        super.validate();
        String fileCoreDataVo = this.getOption().getVariables().get("fileCoreDataVo");


        // A request that carries fileCoreDataVo never reaches the organization and adjust checks
        // below.
        if(HRStringUtils.isNotEmpty(fileCoreDataVo)){
            FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVo, FileSaveDto.class);
            String discardResultStr = AttFileHelper.checkAttFileIsDiscard(fileSaveDto.getBoId());
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                // Only the first row carries the discard error; it is enough to fail the
                // operation.
                this.addFatalErrorMessage(dataEntities[0], discardResultStr);
            }
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<DynamicObject> checkData = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // Starts empty so that nothing is reported when boId is missing or there are no rows.
        Map<Long, List<String>> errMap = new HashMap<>(16);
        Map<String, String> variables = this.getOption().getVariables();
        String boId = variables.get("op_org_variables");
        if (WTCStringUtils.isNotEmpty(boId) && !CollectionUtils.isEmpty(checkData)) {
            String discardResultStr = AttFileHelper.checkAttFileIsDiscard(Long.parseLong(boId));
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                this.addFatalErrorMessage(dataEntities[0], discardResultStr);
                return;
            }
            // The target organization is read from the first row only, and the same organization
            // is used for the whole batch.
            String orgId = checkData.get(0).getString("org.id");
            if(WTCStringUtils.isEmpty(orgId)){
                String orgNull = ResManager.loadKDString("请选择新的考勤管理组织。",
                        "AttFileBaseAdjustValidator_0", "wtc-wtp-opplugin", new Object[0]);
                Arrays.stream(dataEntities).forEach(dataEntity -> this.addFatalErrorMessage(dataEntity, orgNull));
                return;
            }
            Map<Long, List<String>> adjustShowErrMap = AttFileCheckService.getInstance().checkAdjustShow(Collections.singletonList(Long.parseLong(boId)));
            errMap = AttFileCheckService.getInstance().checkAdjust(Long.parseLong(orgId), Collections.singletonList(Long.parseLong(boId)));
            // The checkAdjustShow messages are added after the checkAdjust messages of the same key.
            for (Map.Entry<Long, List<String>> entry : adjustShowErrMap.entrySet()) {
                errMap.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).addAll(entry.getValue());
            }
        }
        if (null != errMap && errMap.size() > 0) {
            for (Map.Entry<Long, List<String>> entry : errMap.entrySet()) {
                // Each key's messages are joined with newlines and added to every row. With two
                // keys and three rows, that gives six fatal errors.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    List<String> errMsgList = errMap.get(entry.getKey());
                    String msg = String.join("\n", errMsgList);
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
