// Stand-in for the host platform's validation result of a validator: the messages given so far
// in the operation's validation context.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final AbstractValidator validator;

    ValidateResult(AbstractValidator validator) {
        this.validator = validator;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return validator.getValidateContext().getErrorInfos();
    }
}
