// Stand-in for the HR framework's object helpers.
package kd.hr.hbp.common.util;

import java.util.Objects;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
