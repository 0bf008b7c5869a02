/*
 * Saves the duration settlement cutoff rule of an attendance period. It registers
 * DeadLineRuleValidator unless the save comes from the list. In the transaction it gathers the
 * deadline entry rows of all entities and writes them onto the period of the first entity. With
 * DO_CLEAR it first calls the update for the period stored in the database. A failed update is
 * raised as WTCBizException. This override never calls the base beginOperationTransaction.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.opplugin.web.his.WTCSnapSaveOp;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.opplugin.web.attperiod.validator.DeadLineRuleValidator;

/**
 * 考勤期间-时长结算截止日规则，保存
 *
 */
public class DeadLineRuleSaveOp extends WTCSnapSaveOp {

    private static final String STATUS_A = "A";
    private static final String STATUS_B = "B";

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        //简单信息修改不走校验器
        if (!operateOption.containsVariable("isfromlist")) {
            evt.addValidator(new DeadLineRuleValidator());
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("number");
        fieldKeys.add("name");
        fieldKeys.add("createorg.name");
        fieldKeys.add("status");
        fieldKeys.add("enable");
        fieldKeys.add("ctrlstrategy");
        fieldKeys.add("issyspreset");
        fieldKeys.add("description");
        fieldKeys.add("modifier.name");
        fieldKeys.add("modifytime");
        fieldKeys.add("folattime");
        fieldKeys.add("floatvalue");
        fieldKeys.add("unit");
        fieldKeys.add("floatmode");
        fieldKeys.add("period");
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        if(operateOption.containsVariable("isfromlist")){
            return;
        }

        // Goes on only when the "list" variable is exactly "false"; a missing variable gives null
        // and returns here.
        if (!"false".equals(this.getOption().getVariables().get("list"))) {
            return;
        }
        DynamicObject[] dataEntities = evt.getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        // Flattens deadlineattperiodentry rows from every entity into one list. Entities without
        // entries add nothing, so the list can be empty.
        List<DynamicObject> dynamicObjectList = new ArrayList<>(16);
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObjectCollection dyColl = dy.getDynamicObjectCollection("deadlineattperiodentry");
            if (CollectionUtils.isEmpty(dyColl)) {
                return;
            }
            dyColl.forEach(dynamicObjectList::add);
        });

        if ("DO_CLEAR".equals(this.getOption().getVariables().get("DO_CLEAR"))) {
            // Looks up the saved rule by id and calls updatePeriodByPeriodId with null for the
            // period recorded in the database, which can differ from the period on the incoming
            // entity.
            long ruleId = WTCDynamicObjectUtils.getBaseDataId(dataEntities[0], "id");
            DynamicObject objectFromDB = PeriodServiceHelper.getInstance().getCutOffDayByRuleId(ruleId);
            if (null != objectFromDB) {
                long periodIdFromDB = ((DynamicObject) objectFromDB.get("period")).getLong("id");
                PeriodServiceHelper.getInstance().updatePeriodByPeriodId(periodIdFromDB, null);
            }
        }

        // The period of the first entity receives the entries collected from all entities.
        Long periodId = dataEntities[0].getLong("period.id");
       OperationResult operationResult =  PeriodServiceHelper.getInstance().updatePeriodByPeriodId(periodId, dynamicObjectList);
       // A null result or a success ends the method. A failure with no detail messages returns
       // without error. Otherwise the operation message plus the first detail message are thrown.
       if(null!=operationResult &&!operationResult.isSuccess()){
           List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
           if(CollectionUtils.isEmpty(allErrorOrValidateInfo)){
               return;
           }
           if(allErrorOrValidateInfo.size()>0){
               String message = allErrorOrValidateInfo.get(0).getMessage();
               throw new WTCBizException(operationResult.getMessage()+message);
           }

       }
    }
}
