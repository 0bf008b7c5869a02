/*
 * Validates changes to attendance files. It first reloads usablestatus from the database onto each
 * row, so a discarded state sent by the client cannot hide the persisted one. Rows whose status is
 * "-1" get a discard error and are left out of everything else. The other rows are passed with the
 * option variables to AttFileModifyCheckService. Rows listed in importEmpPoOrgRelFailList get a
 * position error, and the other rows get the tips returned for their index.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 档案基础信息校验器
 * 1、职务校验
 *
 */
@SdkDeprecated
public class AttFileBaseModifyValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // 1、重置档案dataEntity的usablestatus字段值
        this.resetDataEntityFileStatusValue(dataEntities);
        // 2、再次check校验档案是否废弃
        this.checkAttFileIsDiscard(dataEntities);

        // Holds only the rows that are not discarded; discarded rows already carry their fatal
        // error.
        List<DynamicObject> checkData = Arrays.stream(dataEntities)
                .filter(dataEntity -> !"-1".equals(dataEntity.getDataEntity().getString("usablestatus")))
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        // A mutable copy, so the check service can receive the variables as an Object-valued map
        // without touching the option itself.
        HashMap<String, Object> customMap = Maps.newHashMapWithExpectedSize(16);
        customMap.putAll(this.getOption().getVariables());
        Map<Integer, Set<String>> indexTipsMap = AttFileModifyCheckService.getInstance().checkModifyFile(checkData, customMap);
        // 错误映射
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = dataEntities[i];
            // 不对废弃档案进行校验
            boolean isDiscardFile = "-1".equals(extendedDataEntity.getDataEntity().getString("usablestatus"));
            if(!isDiscardFile) {
                // 职务离心判断逻辑
                Map<String, String> variables = this.getOption().getVariables();
                if(variables.containsKey("importEmpPoOrgRelFailList")){
                    // The variable holds a JSON array of ids. A row whose bill primary key is
                    // listed gets only the position error and skips the remaining tips.
                    List<Long> list = JSONObject.parseArray(variables.get("importEmpPoOrgRelFailList"), Long.class);
                    if(list != null && list.contains(extendedDataEntity.getBillPkId())){
                        this.addFatalErrorMessage(extendedDataEntity, AttFileKDString.getNoPositionErrTips(extendedDataEntity.getDataEntity().getString("position.name")));
                        continue;
                    }
                }

                // Tips are keyed by the row's index in checkData, which leaves discarded rows out,
                // so they are looked up by that index; a missing or empty set adds no error.
                Set<String> tipsSet = indexTipsMap.get(checkData.indexOf(extendedDataEntity.getDataEntity()));
                if(WTCCollections.isNotEmpty(tipsSet)) {
                    for(String tips: tipsSet){
                        this.addFatalErrorMessage(extendedDataEntity, tips);
                    }
                }
            }
        }
    }


    /**
     * Treats usablestatus "-1" as discarded and adds one fatal error per such row, formatting the
     * message with the row's number.
     */
    private void checkAttFileIsDiscard(ExtendedDataEntity[] dataEntities) {
        String tips = ResManager.loadKDString("档案已废弃，无法操作。",
                "AttFileBaseModifyValidator_01", "wtc-wtp-opplugin", new Object[0]);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String usableStatus = dy.getString("usablestatus");
            if ("-1".equals(usableStatus)) {
                this.addFatalErrorMessage(dataEntity, String.format(tips, dy.getString("number")));
            }
        }
    }

    /**
     * Queries id and usablestatus for the distinct bill primary keys and copies each stored status
     * onto the matching row. When ids repeat, the merge function keeps the first value. Rows with
     * id 0, or with no stored status, keep the status they arrived with. If the query returns
     * nothing, no row is changed.
     */
    private void resetDataEntityFileStatusValue(ExtendedDataEntity[] dataEntities) {
        Set<Object> set = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).collect(Collectors.toSet());
        List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, usablestatus", new ArrayList<>(set));
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        // 快照档案ID=档案内码ID
        Map<Long, String> map = dys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("usablestatus"), (a, b) -> a));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject currentDy = dataEntity.getDataEntity();
            long pkValue = currentDy.getLong("id");
            String usableStatus = map.get(pkValue);
            if (pkValue != 0L && HRStringUtils.isNotEmpty(usableStatus)) {
                currentDy.set("usablestatus", usableStatus);
            }
        }
    }


}
