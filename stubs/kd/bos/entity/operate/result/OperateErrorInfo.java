// Stand-in for the host platform's error message of an operation, with its level and code.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo extends OperateInfo {

    private ErrorLevel level = ErrorLevel.Error;
    private String errorCode;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(int dataEntityIndex, Object pkValue, ErrorLevel level, String message) {
        setDataEntityIndex(dataEntityIndex);
        setPkValue(pkValue);
        setMessage(message);
        this.level = level;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
