// Stand-in for the sibling base-services application's result of checking a generation parameter.
package kd.wtc.wtbs.common.meta;

import java.util.List;

public class MetadataParamCheckResult {

    private final List<String> errors;

    public MetadataParamCheckResult(List<String> errors) {
        this.errors = errors;
    }

    public boolean isPassed() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
