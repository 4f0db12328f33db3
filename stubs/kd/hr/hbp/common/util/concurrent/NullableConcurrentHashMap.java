// Stand-in for the HR framework's concurrent map that also takes null keys and values; the
// stand-in runs single-threaded, so a hash map serves.
package kd.hr.hbp.common.util.concurrent;

import java.util.HashMap;

public class NullableConcurrentHashMap<K, V> extends HashMap<K, V> {

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
