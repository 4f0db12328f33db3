// Stand-in for the host platform's operation result: success, each message with its row, pk and
// level, the pks that went through, and the plug-ins' custom data.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.IOperationResult;

public class OperationResult implements IOperationResult {

    private boolean success = true;
    private String message;
    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();
    private Map<String, String> customData = new HashMap<>();
    private final List<Object> successPkIds = new ArrayList<>();

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    @Override
    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorOrValidateInfo.add(errorInfo);
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, String> customData) {
        this.customData = customData;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
