/*
 * Stand-in for the host platform's validator base: the rows, operation key and option of the
 * running operation; each added message records an error on its row.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public void initialize(String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public List<OperateErrorInfo> getErrors() {
        return errors;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new OperateErrorInfo(dataEntity, message));
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message);
    }

    /**
     * All three messages are recorded as the same plain error with no level here; the platform's
     * version of this method marks its message as a fatal error.
     */
    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message);
    }
}
