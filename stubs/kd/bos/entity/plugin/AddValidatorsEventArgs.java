// Stand-in for the host platform's event that collects an operation's validators.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

    private final List<AbstractValidator> validators = new ArrayList<>();
    private DynamicObject[] dataEntities;

    public AddValidatorsEventArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** The entities that the operation runs on. */
    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
