// Stand-in for the sibling base-services application's cache helpers: one distributed cache
// (in memory) and keys prefixed by the application.
package kd.wtc.wtbs.common.util;

import kd.bos.cache.DistributeSessionlessCache;

public final class WTCCacheUtils {

    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    private WTCCacheUtils() {
    }

    public static String getKey(String appId, String key) {
        return appId + "_" + key;
    }

    public static DistributeSessionlessCache getCache() {
        return CACHE;
    }
}
