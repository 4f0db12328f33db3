// Stand-in for the HR framework's immutable set helper.
package kd.hr.hbp.common.util.guava;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ImmutableSetUtil {

    private ImmutableSetUtil() {
    }

    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        Set<E> set = new LinkedHashSet<>();
        Collections.addAll(set, elements);
        return Collections.unmodifiableSet(set);
    }
}
