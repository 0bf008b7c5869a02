/*
 * Stand-in for the host platform's operation runner. It runs an operation on rows of an entity as
 * the platform does: a key that the entity's metadata does not register is refused; the plug-ins and
 * validators registered for it are created, every validator runs over the rows (modify takes stored
 * rows only), rows with an error drop out, submit and audit set the status, and the rest go through
 * the transaction (the plug-ins' work and the store step) and the after-hook.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        List<String> classNames = MetadataServiceHelper.getDataEntityType(entity).getOperations().get(operationKey);
        if (classNames == null) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("“{0}”没有“{1}”操作。", "OperationServiceHelper_1", "bos-stub",
                    entity, operationKey));
            return result;
        }
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", DB.genGlobalLongId());
            }
        }
        List<HRDataBaseOp> plugins = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (String className : classNames) {
            Object instance = newInstance(className);
            if (instance instanceof AbstractValidator) {
                validators.add((AbstractValidator) instance);
            } else {
                ((HRDataBaseOp) instance).initialize(option, result);
                plugins.add((HRDataBaseOp) instance);
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugins.forEach(plugin -> plugin.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs addArgs = new AddValidatorsEventArgs(rows);
        plugins.forEach(plugin -> plugin.onAddValidators(addArgs));
        validators.addAll(addArgs.getValidators());

        ExtendedDataEntity[] dataEntities = Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        Set<DynamicObject> failed = new LinkedHashSet<>();
        if ("modify".equals(operationKey)) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                if (!MemoryStore.table(entity).containsKey(dataEntity.getDataEntity().getLong("id"))) {
                    failed.add(dataEntity.getDataEntity());
                    result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(dataEntity,
                            ResManager.loadKDString("数据不存在，无法修改。", "OperationServiceHelper_2", "bos-stub")));
                }
            }
        }
        for (AbstractValidator validator : validators) {
            validator.initialize(operationKey, option, dataEntities);
            validator.validate();
            for (OperateErrorInfo error : validator.getErrors()) {
                failed.add(error.getDataEntity().getDataEntity());
                result.getAllErrorOrValidateInfo().add(error);
            }
        }
        DynamicObject[] passed = Arrays.stream(rows).filter(row -> !failed.contains(row)).toArray(DynamicObject[]::new);
        if (!failed.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("{0}条数据未通过“{1}”操作的校验。", "OperationServiceHelper_0", "bos-stub",
                    failed.size(), operationKey));
        }
        if (passed.length == 0) {
            return result;
        }
        plugins.forEach(plugin -> plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, passed)));
        // the invoked-operation status, set before the plug-ins' transaction step
        String status = "submit".equals(operationKey) ? "B" : "audit".equals(operationKey) ? "C" : null;
        if (status != null) {
            Arrays.stream(passed).forEach(row -> row.set("status", status));
        }
        Map<String, Map<Long, DynamicObject>> snapshot = MemoryStore.snapshot();
        try {
            plugins.forEach(plugin -> plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, passed)));
            store(operationKey, entity, passed);
        } catch (RuntimeException e) {
            MemoryStore.restore(snapshot);
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        }
        Arrays.stream(passed).forEach(row -> result.getSuccessPkIds().add(row.getPkValue()));
        plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, passed)));
        return result;
    }

    private static void store(String operationKey, String entity, DynamicObject[] rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        switch (operationKey) {
            case "delete":
                helper.deleteByFilter(new QFilter[]{new QFilter("id", "in",
                        Arrays.stream(rows).map(DynamicObject::getPkValue).toArray())});
                break;
            case "enable":
                Arrays.stream(rows).forEach(row -> row.set("enable", "1"));
                helper.updateDatas(rows);
                break;
            case "save":
            case "submit":
            case "audit":
            case "submiteffect":
            case "modify":
                helper.updateDatas(rows);
                break;
            // Any other key stores nothing here. On the platform, the disable operation, for one,
            // sets enable to 0 and saves the rows.
            default:
                break;
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
