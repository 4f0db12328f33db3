// Stand-in for the host platform's validator base: the entities to check, the operation's key,
// entity and option, and the error, fatal and warning messages that it adds. An error or fatal
// message fails the entity; the platform then leaves it out of the operation.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String entityKey;
    private String operateKey;
    private OperateOption option = OperateOption.create();
    private ValidatePriority validatePriority = ValidatePriority.Default;
    private ValidateContext validateContext = new ValidateContext();
    protected final ValidateResult validateResult = new ValidateResult(this);

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    /** The stand-in names an operation by its key. */
    public String getOperationName() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ValidatePriority getValidatePriority() {
        return validatePriority;
    }

    public void setValidatePriority(ValidatePriority validatePriority) {
        this.validatePriority = validatePriority;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    /** The entities that this or an earlier validator of the operation has failed. */
    public List<ExtendedDataEntity> getFalseDataEntities() {
        return validateContext.getFalseDataEntities();
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Error, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.FatalError, message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Warning, message);
    }

    /** A message at the default level, an error. */
    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Error, message);
    }

    private void addMessage(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
        validateContext.getErrorInfos().add(new OperateErrorInfo(dataEntity.getDataEntityIndex(),
                dataEntity.getBillPkId(), level, message));
        if (level != ErrorLevel.Warning && !getFalseDataEntities().contains(dataEntity)) {
            getFalseDataEntities().add(dataEntity);
        }
    }
}
