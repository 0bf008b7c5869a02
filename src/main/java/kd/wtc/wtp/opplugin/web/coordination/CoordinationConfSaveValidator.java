/*
 * Validates coordination configuration records for the save, submit and enable operations, and
 * reports problems as error messages rather than exceptions. On save or submit, each record is
 * checked for the number of apply-org entries, for overlap with stored enabled configurations that
 * share its message subscriber, for required rule results, and for whether the selected
 * control-strategy ids lie within the data scope of the creating org and every apply org. The
 * fields tipIndex and orgAuthMsg hold per-record state. They are reset before each record, filled
 * by getScheduleWithoutOrgTips, and read once at the end of that record's checks.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

public class CoordinationConfSaveValidator extends AbstractValidator {

    /**
     * Running sequence number for permission tips within one record. It starts at 1 and grows by
     * one per tip, so three unauthorized items are numbered 1, 2, 3.
     */
    int tipIndex = 1;
    /**
     * Accumulated permission tips for the current record; an empty value means no permission
     * problem was found.
     */
    String orgAuthMsg = "";

    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // 详细校验，控制策略的提示
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                // The rule-result check runs only when the operation option carries a "list"
                // variable.
                if (getOption().getVariables().containsKey("list")) {
                    entryValidate(dataEntity);
                }
                // Reset before the checks that append to these fields, so tips from the previous
                // record never leak into this record's message.
                tipIndex = 1;
                orgAuthMsg = "";
                DynamicObject currentDy = dataEntity.getDataEntity();
                DynamicObjectCollection applyOrgEntryDys = currentDy.getDynamicObjectCollection("applyentryentity");
                // An empty entry list gives an error, and so does a list over 100 rows: 100 rows
                // passes and 101 fails. Checking continues either way, so one record can collect
                // several messages.
                if (applyOrgEntryDys.size() == 0) {
                    addErrorMessage(dataEntity, CoordinationKDString.applyOrgEntryIsNotEmpty());
                } else if (applyOrgEntryDys.size() > 100) {
                    addErrorMessage(dataEntity, CoordinationKDString.applyOrgEntryQuantityLimit());
                }

                // 校验本次保存数据中，是否存在与数据库已存在的重复数据
                orgAndMsgSubscriberUniqueValidate(dataEntity);

                // 值许可组织权限和方案所关联主数据之间范围是否一致
                validatePlanWithOrg(dataEntity);

                // 获取适用组织权限校验不通过的提示
                if (WTCStringUtils.isNotEmpty(orgAuthMsg)) {
                    // Emitted as a single message: the generic permission heading followed by all
                    // numbered tips gathered for this record.
                    addErrorMessage(dataEntity, WTCStringUtils.joinStr(new String[]{CoordinationKDString.hasNotApplyOrgPermTips(), orgAuthMsg}));
                }
            }
        } else if ("enable".equals(operateKey)) {
            // 取消禁用时，需要判断此条配置是否与其他生效的配置之间存在交集重叠
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                // Only records whose enable value is not "1" are checked. Each is compared both
                // with stored enabled configurations and with the other records in this same
                // batch.
                if (!"1".equals(dataEntity.getDataEntity().get("enable"))) {
                    orgAndMsgSubscriberUniqueValidate(dataEntity);
                    multiSelectedRowCheck(dataEntity);
                }
            }
        }
    }

    /**
     * 校验本次保存数据中，是否有与其他记录存在交集组织
     */
    public void multiSelectedRowCheck(ExtendedDataEntity dataEntity) {
        //当前数据
        DynamicObject dy = dataEntity.getDataEntity();
        //本次数据的协助组织
        List<Long> applyOrgIds = dy.getDynamicObjectCollection("applyentryentity").stream()
                .map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg"))
                .collect(Collectors.toList());
        //本次数据的消息订阅关系
        long msgSubscriberId = WTCDynamicObjectUtils.getBaseDataId(dy, "msgsubscriber.id");
        // The record's own id is used to skip itself when scanning the batch, so records are
        // matched by id rather than by object identity.
        long pkValue = WTCDynamicObjectUtils.getBaseDataId(dy, "id");
        // Scans every record of the current operation batch for ones that are also not enabled,
        // share the message subscriber and have at least one apply org in common; each match
        // yields one error.
        List<DynamicObject> repeatDataList = Arrays.stream(dataEntities)
                //排除自身
                .filter(extendedDataEntity -> pkValue != WTCDynamicObjectUtils.getBaseDataId(extendedDataEntity.getDataEntity(), "id"))
                // 未启用
                .filter(extendedDataEntity -> !"1".equals(extendedDataEntity.getDataEntity().getString("enable")))
                //消息订阅关系相同
                .filter(extendedDataEntity -> msgSubscriberId == WTCDynamicObjectUtils.getBaseDataId(extendedDataEntity.getDataEntity(), "msgsubscriber.id"))
                //适用组织有交集
                .filter(extendedDataEntity -> {
                    List<Long> otherApplyOrgIds = extendedDataEntity.getDataEntity().getDynamicObjectCollection("applyentryentity").stream()
                            .map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg"))
                            .collect(Collectors.toList());
                    // One shared org is enough to match: ids [1, 2] against [2, 3] match on 2.
                    return otherApplyOrgIds.stream().anyMatch(applyOrgIds::contains);
                })
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        for (DynamicObject repeatDataDy : repeatDataList) {
            genExistsConfTips(dataEntity, applyOrgIds, repeatDataDy);
        }
    }

    /**
     * 生成存在相同配置的提示语<br />
     *
     * @param dataEntity   校验的对象
     * @param applyOrgIds  当前数据的适用组织
     * @param repeatDataDy 配置重复的数据
     */
    public void genExistsConfTips(ExtendedDataEntity dataEntity, List<Long> applyOrgIds, DynamicObject repeatDataDy) {
        //重复协同组的协助组织（其中可能有我当前推送中协助组织里已经有的，可能还有一些我这次推送协助组织里没有的）
        DynamicObjectCollection entryDys = repeatDataDy.getDynamicObjectCollection("applyentryentity");
        // Only the other configuration's orgs that also appear in the current record are named, so
        // an org present on only one side is left out.
        List<String> orgNameList = entryDys.stream()
                .filter(entryDy -> applyOrgIds.contains(WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg")))
                .map(dy -> dy.getString("applyorg.name"))
                .collect(Collectors.toList());
        // The separator puts closing and opening quotes around a comma, so names A and B become
        // A”，“B.
        String orgNameStr = WTCStringUtils.join(orgNameList, "”，“");
        //重复协同组的编号
        addErrorMessage(dataEntity, CoordinationKDString.existsConfTips(orgNameStr, repeatDataDy.getString("number")));
    }

    /**
     * Requires a rule result for the EMPGROUP, DEPENDENC, WORKPLACE and ATTTAG types. The check
     * applies only when a message subscriber is set and its action type is a confirm-entry type;
     * otherwise nothing is checked.
     */
    private void entryValidate(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity().getDynamicObject("msgsubscriber");
        if (dynamicObject == null) {
            return;
        }
        long actionTypeId = CoordinationHelper.getInstance().getActionTypeId(dynamicObject);
        if (! CoordinationHelper.getInstance().actionTypeIsConfirmEntry(actionTypeId)){
            return;
        }
        Map<String, String> variables = getOption().getVariables();
        for (CoordinationConfTypeEnums value : CoordinationConfTypeEnums.values()) {
            if(CoordinationConfTypeEnums.EMPGROUP == value ||
                    CoordinationConfTypeEnums.DEPENDENC == value ||
                    CoordinationConfTypeEnums.WORKPLACE == value ||
                    CoordinationConfTypeEnums.ATTTAG == value){
                String code = value.getCode();
                // A rule result counts as present when the option variable keyed by the type's
                // code exists and is non-empty. Each missing type adds its own error.
                if (variables.containsKey(code) && HRStringUtils.isNotEmpty(variables.get(code))){
                    continue;
                }
                String errMsg = String.format(ResManager.loadKDString("请设置%s的规则结果。",
                        "CoordinationConfSaveValidator_1", "wtc-wtp-opplugin", new Object[0]), value.getName());
                addErrorMessage(dataEntity, errMsg);
            }

        }
    }

    /**
     * Queries wtp_coordinationconf for enabled configurations, other than this one, that have the
     * same message subscriber and any apply org in common, and reports each with the overlapping
     * org names. The query reads stored data, so unsaved changes to other records in the batch are
     * not seen here.
     */
    private void orgAndMsgSubscriberUniqueValidate(ExtendedDataEntity dataEntity) {
        DynamicObject currentDy = dataEntity.getDataEntity();
        DynamicObjectCollection applyOrgDys = currentDy.getDynamicObjectCollection("applyentryentity");
        List<Long> applyOrgIds = applyOrgDys.stream()
                .map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg"))
                .collect(Collectors.toList());
        QFilter qFilter = new QFilter("applyentryentity.applyorg", "in", applyOrgIds);
        qFilter.and(new QFilter("msgsubscriber", "=", currentDy.getLong("msgsubscriber.id")));
        // 排除当前单据
        qFilter.and(new QFilter("id", "!=", currentDy.getPkValue()));
        qFilter.and(new QFilter("enable", "=", "1"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationconf");
        DynamicObject[] existsApplyOrgDys = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject existsApplyOrgDy : existsApplyOrgDys) {
            genExistsConfTips(dataEntity, applyOrgIds, existsApplyOrgDy);
        }
    }

    /**
     * 校验控制策略中的数据项是否符合范围规则<br />
     *
     * @param dataEntity 单据
     */
    private void validatePlanWithOrg(ExtendedDataEntity dataEntity) {
        // Only types flagged as control strategies that also have a non-empty rule variable and a
        // page id are checked. The ids collected from that variable are then compared with the org
        // data scope.
        for (int i = 0; i < CoordinationConfTypeEnums.values().length; i++) {
            CoordinationConfTypeEnums value = CoordinationConfTypeEnums.values()[i];
            //未勾选控制策略，则直接跳过
            if (!value.isCtrlStrategy()) {
                continue;
            }
            Map<String, String> variablesMap = getOption().getVariables();
            String ruleData = variablesMap.get(value.getCode());
            // Parsed here only to skip types whose rule variable is missing or an empty map; the
            // same string is parsed again below for its content.
            Map<String, Object> policyMap = JSONArray.parseObject(ruleData, Map.class);
            if (WTCCollections.isEmpty(policyMap)) {
                continue;
            }

            String pageId = value.getPageId();
            if (HRStringUtils.isEmpty(pageId)) {
                continue;
            }

            //控制策略条件中的id集合
            Set<Long> resultValueList = Sets.newHashSetWithExpectedSize(10);
            String defaultStr = getOption().getVariables().get(value.getCode());
            if (HRStringUtils.isNotEmpty(defaultStr)) {
                Map map = SerializationUtils.fromJsonString(defaultStr, Map.class);
                Object resultsObject = map.get("results");
                if (resultsObject != null) {
                    RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(String.valueOf(resultsObject), RuleResultInfo.class);
                    resultValueList.addAll(ruleResultInfo.getResultList().stream()
                            .map(info -> Long.valueOf(info.getValue()))
                            .collect(Collectors.toSet()));
                }
                Object entryRuleListObject = map.get("entryrulelist");
                if (entryRuleListObject != null) {
                    // Unchecked cast: entryrulelist is taken to have deserialized as a list of
                    // maps.
                    List<Map<String, Object>> entryRuleList = (List<Map<String, Object>>) entryRuleListObject;
                    for (Map<String, Object> entryRuleMap : entryRuleList) {
                        Object filterResultObject = entryRuleMap.get("filterresult");
                        if (filterResultObject != null) {
                            RuleResultInfo filterResultInfo = SerializationUtils.fromJsonString(String.valueOf(filterResultObject), RuleResultInfo.class);
                            resultValueList.addAll(filterResultInfo.getResultList().stream()
                                    .map(info -> Long.valueOf(info.getValue()))
                                    .collect(Collectors.toSet()));
                        }

                    }
                }
            }
            // No selected ids means there is nothing to compare, so no query is run for this type.
            if (WTCCollections.isEmpty(resultValueList)) {
                continue;
            }
            getScheduleWithoutOrgTips(dataEntity, value, resultValueList);
        }
    }

    /**
     * 查询出创建组织及适用组织范围内有权限的id集合，与用户选择数据进行过滤，查询出没有权限的数据，并拼接提示<br />
     */
    private void getScheduleWithoutOrgTips(ExtendedDataEntity dataEntity, CoordinationConfTypeEnums typeEnums, Set<Long> resultValueList) {
        // Finds which selected ids fall outside the data visible to the creating org and to every
        // apply org, then appends one numbered tip per such record to orgAuthMsg.
        DynamicObject currentDy = dataEntity.getDataEntity();
        //适用组织
        List<Long> applyOrgIds = currentDy.getDynamicObjectCollection("applyentryentity").stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "applyorg"))
                .collect(Collectors.toList());
        //创建组织
        long createOrgId = WTCDynamicObjectUtils.getBaseDataId(currentDy, "org");
        String pageId = typeEnums.getPageId();
        if (HRStringUtils.isEmpty(pageId)) {
            return;
        }
        // The filters are joined with and, so an id must be visible to all of these orgs. With
        // create org X and apply orgs Y and Z, data shared only by X and Y is reported.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(pageId, createOrgId);
        for (Long applyOrgId : applyOrgIds) {
            baseDataFilter.and(BaseDataServiceHelper.getBaseDataFilter(pageId, applyOrgId));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
        //创建组织+适用组织范围内含数据权限的集合集合
        Set<Long> idSet = Sets.newHashSetWithExpectedSize(16);
        //选择数据没有权限的数据集合
        Set<Long> noPassIdSet = Sets.newHashSetWithExpectedSize(16);
        if (baseDataFilter != null) {
            DynamicObject[] dys = helper.queryOriginalArray("id", new QFilter[]{baseDataFilter});
            if (dys != null) {
                // idSet holds the visible ids, and the selected ids missing from it form
                // noPassIdSet; for example, selected {5, 7} and visible {5} give {7}.
                idSet.addAll(Arrays.stream(dys)
                        .map(dy -> dy.getLong("id"))
                        .collect(Collectors.toSet()));
                //需要进行筛选，选择了没有权限的数据的组织集合
                noPassIdSet.addAll(resultValueList.stream()
                        .filter(currentId -> !idSet.contains(currentId))
                        .collect(Collectors.toSet()));
            }
        }

        //通过noPassIdSet来获取名称和编号
        DynamicObject[] notPassDys = helper.queryOriginalArray("name, number", new QFilter[]{new QFilter("id", "in", noPassIdSet)});
        // Each unauthorized record becomes one tip carrying the running tipIndex, the type name,
        // and the record's name and number. The counter persists across types within one record,
        // so numbering continues rather than restarting per type.
        for (DynamicObject notPassDy : notPassDys) {
            String orgAuthTips = CoordinationKDString.hasNotCreateOrgPermTips(String.valueOf(tipIndex), typeEnums.getName(), notPassDy.getString("name"), notPassDy.getString("number"));
            //获取适用组织权限校验不通过的提示
            orgAuthMsg = WTCStringUtils.joinStr(new String[]{orgAuthMsg, orgAuthTips});
            tipIndex++;
        }
    }
}
