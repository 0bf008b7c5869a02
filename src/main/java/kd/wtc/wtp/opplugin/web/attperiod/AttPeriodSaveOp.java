/*
 * Saves attendance period snapshots. It registers AttPeriodValidator and loads the period and
 * entry fields it needs. Inside the transaction it sets the status, either from an invoked
 * operation or through cutoff rule handling, then copies firstperioddate, counts the entries and
 * marks submitted periods. After that it writes entry snapshot history and clears the cached entry
 * data. On audit or submiteffect it also generates the period's effect data, and only then hands
 * over to the base snapshot save. List-originated simple edits skip all of this.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.opplugin.web.his.WTCSnapSaveOp;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.opplugin.web.attperiod.validator.AttPeriodValidator;

/**
 * 考勤期间【快照模型】保存
 *
 */
public class AttPeriodSaveOp extends WTCSnapSaveOp {

    private static final String LOOP_TYPE_A = "A";
    private static final String STATUS_B = "B";

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        //简单信息修改不走校验器
        if (!operateOption.containsVariable("isfromlist") ) {
            evt.addValidator(new AttPeriodValidator());
        }
    }

    /**
     * The transaction step reads these fields and entry columns, so they must be loaded even when
     * the form did not request them.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("perioddate");
        fieldKeys.add("boid");
        fieldKeys.add("firstperioddate");
        fieldKeys.add("periodnumber");
        fieldKeys.add("status");
        fieldKeys.add("looptype");
        fieldKeys.add("attperiodentry");
        fieldKeys.add("attperiodentry.begindate");
        fieldKeys.add("attperiodentry.enddate");
        fieldKeys.add("attperiodentry.mhsa");
        fieldKeys.add("attperiodentry.ascriptionmonth");
        fieldKeys.add("attperiodentry.periodcode");
        fieldKeys.add("attperiodentry.periodname");
        fieldKeys.add("attperiodentry.ascriptionyearview");
        fieldKeys.add("attperiodentry.ascriptionyear");
        fieldKeys.add("attperiodentry.cutoffdate");
        fieldKeys.add("attperiodentry.seq");
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // This return also skips super.beginOperationTransaction, so list-originated edits get
        // none of the base snapshot processing from this method.
        if(operateOption.containsVariable("isfromlist")){
            return;
        }
        DynamicObject[] dataEntities = evt.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        //处理考勤期间状态
        Map<String, String> variables = this.getOption().getVariables();
        // An invoked operation sets the status variable on the first entity only. Otherwise the
        // cutoff rule is applied instead, and the two never run together.
        if(null!=variables && "invokeOperation".equals(variables.get("op"))){
            String status = variables.get("status");
            dataEntities[0].set("status", status);
        }else{
            handleCutOffDay(dataEntities);
        }

        Arrays.stream(dataEntities).forEach(dynamic -> {
            String loopType = dynamic.getString("looptype");
            // Loop type "A" copies perioddate into firstperioddate. Other loop types keep their
            // own firstperioddate.
            if (LOOP_TYPE_A.equals(loopType)) {
                String periodDate = dynamic.getString("perioddate");
                dynamic.set("firstperioddate", periodDate);
            }
            DynamicObjectCollection dynamicObjectCollection = dynamic.getDynamicObjectCollection("attperiodentry");
            // Recomputed on every save, so a period with 12 entry rows stores 12.
            dynamic.set("periodnumber", dynamicObjectCollection.size());

            String operateKey = evt.getOperationKey();
            // Runs after the invoked-operation status, so a submit always ends with status "B".
            if ("submit".equals(operateKey)) {
                dynamic.set("status", STATUS_B);
            }
        });
        // 配置考勤期间分录快照历史
        AttPeriodService.snapEntryHisSaveHis(dataEntities);
        HRBaseServiceHelper entryService = new HRBaseServiceHelper("wtp_attperiodentry");
        // An empty wtp_attperiodentry object supplies the entity type whose cached data is then
        // cleared, so later reads do not return entries from before this save.
        IDataEntityType dataEntityType = entryService.generateEmptyDynamicObject().getDataEntityType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
        cacheManager.removeByDt();
        //生成考勤期间月度数据
        List<Long> attPeriodIdList = Arrays.stream(dataEntities).map(dy -> dy.getLong("id")).distinct().collect(Collectors.toList());
        // Effect data is generated only for audit and submiteffect, and only when at least one id
        // exists.
        if (StringUtils.equalsAny(evt.getOperationKey(), "audit", "submiteffect") && !CollectionUtils.isEmpty(attPeriodIdList)) {
            // 考勤期间审核保存后生成对应【考勤期间生效情况】数据
            PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(attPeriodIdList);
        }
        // Called last, so the base snapshot save sees the status, firstperioddate and periodnumber
        // values set above.
        super.beginOperationTransaction(evt);
    }

    /**
     * 处理结算截止日逻辑
     * 只有查到期间对应的截止日规则时才进行处理
     *
     * @param dataEntities 保存的值
     */
    private void handleCutOffDay(DynamicObject[] dataEntities) {
        // Only the first entity's id is used to find a cutoff rule; when none is found the
        // entities stay unchanged.
        Long periodId = dataEntities[0].getLong("id");

        DynamicObject dy = PeriodServiceHelper.getInstance().getCutOffDayByPeriodId(periodId);
        if (null == dy) {
            return;
        }

        // Passes "0" and the found rule so the deadline entries are built onto the entities being
        // saved.
        PeriodServiceHelper.getInstance().genDeadLineRuleEntity("0",dy,dataEntities);
    }

}
