// Stand-in for the sibling base-services application's list helpers.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        ArrayList<E> list = new ArrayList<>();
        elements.forEach(list::add);
        return list;
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return new ArrayList<>(capacity);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return new ArrayList<>(size);
    }
}
