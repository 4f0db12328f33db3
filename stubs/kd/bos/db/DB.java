// Stand-in for the host platform's database access: global ids count up from one start value.
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    public static long genGlobalLongId() {
        return NEXT_ID.incrementAndGet();
    }
}
