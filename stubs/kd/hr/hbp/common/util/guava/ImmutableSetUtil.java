// Stand-in for the HR framework's immutable set helper.
package kd.hr.hbp.common.util.guava;

import java.util.Arrays;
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

    /** Six leading values and then the rest, as one set. */
    public static <E> Set<E> of(E e1, E e2, E e3, E e4, E e5, E e6, E[] others) {
        Set<E> set = new LinkedHashSet<>(Arrays.asList(e1, e2, e3, e4, e5, e6));
        Collections.addAll(set, others);
        return Collections.unmodifiableSet(set);
    }
}
