// Replacement for the sibling base-services application's preset change attributes (wtbd_exattribute).
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Set;

public final class PreDataExAttribute {

    /** 预置异动属性：迟到、早退、旷工、缺卡 */
    public static final Set<Long> EX_ID_SET = Set.of(1010L, 1020L, 1030L, 1040L);

    private PreDataExAttribute() {
    }
}
