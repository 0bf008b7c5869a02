/*
 * Saves attendance state records, then mirrors allowreaccounttime into wtp_attinfoconf. For each
 * record carrying a date, the matching config row found by fileboid is updated, or a new one is
 * created. History snapshots of those rows are written, and per-person attendance period data is
 * reprocessed for the affected files. AttStateInfoSaveValidator runs first. onPreparePropertys
 * ensures the two fields saveData reads are loaded. All writes happen in
 * beginOperationTransaction.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;

/**
 * 考勤获取菜单保存
 *
 */
public class AttStateInfoSaveOp extends HRDataBaseOp {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attinfoconf");
    private static final HRBaseServiceHelper ATTSTATEINFO_HELPER = new HRBaseServiceHelper("wtp_attstateinfo");

    /**
     * The history entity type and its helper are passed together to snapHisSave for the
     * wtp_attinfoconfhis snapshots.
     */
    private MainEntityType HISENTITYTYPE = MetadataServiceHelper.getDataEntityType("wtp_attinfoconfhis");
    private HRBaseServiceHelper HISHELPER = new HRBaseServiceHelper("wtp_attinfoconfhis");
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 校验
        args.addValidator(new AttStateInfoSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // Without these keys, the incoming entities would not carry the two fields that saveData
        // reads.
        fieldKeys.add("allowreaccounttime");
        fieldKeys.add("fileboid");
        args.setFieldKeys(fieldKeys);
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        saveData(dataEntities);
    }

    /**
     * The state records are written first. Config rows, history and period data follow only when
     * at least one record has allowreaccounttime.
     */
    private void saveData(DynamicObject[] dataEntities) {
        // 保存考勤状态的信息
        ATTSTATEINFO_HELPER.updateDatas(dataEntities);
        // Collects the distinct file ids so the existing config rows load in one query.
        Set<Long> fileBoIdSet = Arrays.stream(dataEntities)
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"))
                .collect(Collectors.toSet());
        QFilter qFilter = new QFilter("fileboid", "in", fileBoIdSet);
        DynamicObject[] attInfoConfigDys = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Maps each fileboid to its config row. When two rows share a fileboid, the first loaded
        // is kept, so toMap does not throw on the duplicate key.
        Map<Long, DynamicObject> fileBoWithDyMap = Arrays
                .stream(attInfoConfigDys)
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"),
                        dy -> dy, (e1, e2) -> e1));
        // All created and modified rows in this batch share this one timestamp.
        Date now = new Date();
        DynamicObjectCollection saveDataList = new DynamicObjectCollection();
        List<DynamicObject> updateList = new ArrayList<>(10);

        //同步触发人员档案数据异动
        DynamicObjectCollection snapCollection = new DynamicObjectCollection();
        List<Object> needSyncFileBoIds = new ArrayList<>(10);
        for (DynamicObject dynamicObject : dataEntities) {
            Date date = dynamicObject.getDate("allowreaccounttime");
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject,"fileboid");
            // A record with a null allowreaccounttime is skipped entirely. It gets no config
            // change, no snapshot and no period sync.
            if (date != null) {
                DynamicObject attInfoConfigDy = fileBoWithDyMap.get(fileBoId);
                // An existing config row is changed in place and updated. Otherwise a new row is
                // built with status C, the current user as creator, and its own id.
                if (attInfoConfigDy != null) {
                    attInfoConfigDy.set("allowreaccounttime", date);
                    attInfoConfigDy.set("modifier", RequestContext.get().getCurrUserId());
                    attInfoConfigDy.set("modifytime", now);
                    updateList.add(attInfoConfigDy);
                    snapCollection.add(attInfoConfigDy);
                } else {
                    DynamicObject emptyDynamicObject = HELPER.generateEmptyDynamicObject();
                    emptyDynamicObject.set("fileboid", fileBoId);
                    emptyDynamicObject.set("allowreaccounttime", date);
                    emptyDynamicObject.set("status", "C");
                    emptyDynamicObject.set("creator", RequestContext.get().getCurrUserId());
                    emptyDynamicObject.set("createtime", now);
                    // The id is assigned before saving so the snapshot collection already holds
                    // the row's key.
                    emptyDynamicObject.set("id", DB.genGlobalLongId());
                    saveDataList.add(emptyDynamicObject);
                    snapCollection.add(emptyDynamicObject);
                }
                // Only files whose config was written here go on to period reprocessing.
                needSyncFileBoIds.add(fileBoId);
            }
        }
        // When no record had a date, the method returns here. This skips the save, the history
        // snapshot and the period processing.
        if(WTCCollections.isEmpty(saveDataList) && WTCCollections.isEmpty(updateList)){
            return;
        }
        // 保存考勤获取菜单信息
        HELPER.save(saveDataList);
        // New rows go through save and existing ones through updateDatas, since they were
        // collected separately.
        HELPER.updateDatas(updateList.toArray(new DynamicObject[0]));

        // 历史数据保存
        WTCSnapService.snapHisSave(HISENTITYTYPE, HISHELPER, snapCollection);

        // Loads each affected file's id and attendance person id. A file id that is not found
        // contributes nothing.
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,attperson,attperson.id", needSyncFileBoIds);
        if (WTCCollections.isEmpty(fileDys)) {
            return;
        }
        // Maps file id to attendance person id, sized to the query result, for the period data
        // service.
        Map<Long,Long> fileBoIdAndPersonIdMap = new HashMap<>(fileDys.size());
        fileDys.forEach(dy ->{
            fileBoIdAndPersonIdMap.put(dy.getLong("id"), WTCDynamicObjectUtils.getBaseDataId(dy,"attperson.id"));
        });
        // One call reprocesses period data for every affected file person pair in the batch.
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(
                fileBoIdAndPersonIdMap);
    }

}
