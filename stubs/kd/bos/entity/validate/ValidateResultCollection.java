// Stand-in for the host platform's collected validation results of one operation.
package kd.bos.entity.validate;

import java.util.Set;
import java.util.TreeSet;

import kd.bos.entity.ExtendedDataEntity;

public class ValidateResultCollection {

    private final ValidateContext context;

    ValidateResultCollection(ValidateContext context) {
        this.context = context;
    }

    /** Row indexes of the entities that a validator has failed so far. */
    public Set<Integer> getErrorDataIndexs() {
        Set<Integer> indexes = new TreeSet<>();
        for (ExtendedDataEntity entity : context.getFalseDataEntities()) {
            indexes.add(entity.getDataEntityIndex());
        }
        return indexes;
    }
}
