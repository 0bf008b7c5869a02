/*
 * Stand-in for the host platform's error of one row in an operation.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.ExtendedDataEntity;

/**
 * The row's id is read from its dataEntity each time it is asked for.
 */
public class OperateErrorInfo implements IOperateInfo {

    private final ExtendedDataEntity dataEntity;
    private final String message;

    public OperateErrorInfo(ExtendedDataEntity dataEntity, String message) {
        this.dataEntity = dataEntity;
        this.message = message;
    }

    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Object getPkValue() {
        return dataEntity.getBillPkId();
    }
}
