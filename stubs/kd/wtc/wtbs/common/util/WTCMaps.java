// Stand-in for the sibling base-services application's map helpers.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
