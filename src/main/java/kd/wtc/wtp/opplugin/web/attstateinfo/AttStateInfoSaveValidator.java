/*
 * Validates attendance state info before it is saved: a row whose fileboid names no stored
 * attendance file, or a discarded one, gets an error.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤获取菜单保存校验
 */
public class AttStateInfoSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // All rows' fileboid values are gathered first, so the stored files are looked up in one
        // call instead of one per row.
        List<Long> fileBoIds = Arrays.stream(dataEntities)
                .map(dataEntity -> WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "fileboid"))
                .collect(Collectors.toList());
        // Only the id field is read back; the set holds the ids that exist, so rows that share a
        // fileboid need no extra lookup.
        Set<Long> storedIds = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id", fileBoIds).stream()
                .map(file -> file.getLong("id"))
                .collect(Collectors.toSet());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The id is read again for each row, from the same field that built the lookup list,
            // so it matches the keys in storedIds.
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "fileboid");
            if (!storedIds.contains(fileBoId)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("考勤档案不存在，无法保存。",
                        "AttStateInfoSaveValidator_0", "wtc-wtp-opplugin"));
                // A missing file gets only this error, since continue skips the discard check for
                // a file that is not there.
                continue;
            }
            // An empty message means the file is not discarded and the row passes; any text is
            // reported as that row's error.
            String discardMsg = AttFileHelper.checkAttFileIsDiscard(fileBoId);
            if (WTCStringUtils.isNotEmpty(discardMsg)) {
                this.addErrorMessage(dataEntity, discardMsg);
            }
        }
    }
}
