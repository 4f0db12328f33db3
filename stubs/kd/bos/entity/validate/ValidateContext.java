// Stand-in for the host platform's validation context, shared by the validators of one
// operation: the entities failed so far and the messages given.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateContext {

    private final List<ExtendedDataEntity> falseDataEntities = new ArrayList<>();
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public List<ExtendedDataEntity> getFalseDataEntities() {
        return falseDataEntities;
    }

    public List<OperateErrorInfo> getErrorInfos() {
        return errorInfos;
    }

    public ValidateResultCollection getValidateResults() {
        return new ValidateResultCollection(this);
    }
}
