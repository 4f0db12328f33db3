// Stand-in for the host platform's operation result.
package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public interface IOperationResult {

    boolean isSuccess();

    String getMessage();

    void setMessage(String message);

    void addErrorInfo(OperateErrorInfo errorInfo);
}
