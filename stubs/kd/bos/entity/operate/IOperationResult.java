// Stand-in for the host platform's operation result.
package kd.bos.entity.operate;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;

public interface IOperationResult {

    boolean isSuccess();

    String getMessage();

    void setMessage(String message);

    List<IOperateInfo> getAllErrorOrValidateInfo();

    void addErrorInfo(OperateErrorInfo errorInfo);

    Map<String, String> getCustomData();

    void setCustomData(Map<String, String> customData);

    List<Object> getSuccessPkIds();
}
