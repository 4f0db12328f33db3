// Stand-in for the HR framework's data entity helpers.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies every field value of source onto target (entry rows copied), but the ignored keys. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        source.copy().getValues().forEach((key, value) -> {
            if (!ignoreKeys.contains(key)) {
                target.set(key, value);
            }
        });
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }
}
