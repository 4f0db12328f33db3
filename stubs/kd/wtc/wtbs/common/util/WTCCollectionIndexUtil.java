// Stand-in for the sibling base-services application's safe index access to arrays.
package kd.wtc.wtbs.common.util;

import java.util.Optional;

public final class WTCCollectionIndexUtil {

    private WTCCollectionIndexUtil() {
    }

    public static <T> Optional<T> getEleFromArr(T[] array, int index) {
        return array == null || index < 0 || index >= array.length ? Optional.empty() : Optional.ofNullable(array[index]);
    }
}
