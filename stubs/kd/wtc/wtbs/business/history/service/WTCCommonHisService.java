// Stand-in for the sibling base-services application's history (versioned data) service: the
// data statuses of versions that have taken effect ("1" in effect, "2" expired), and whether a
// version is in effect today.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCCommonHisService {

    public static String[] getEffectDataStatus() {
        return new String[] {"1", "2"};
    }

    /** In effect: data status "1" and today within [bsed, bsled] (no bsled: no end). */
    public static boolean isEffectingDy(DynamicObject dy) {
        Date now = new Date();
        Date bsed = dy.getDate("bsed");
        Date bsled = dy.getDate("bsled");
        return "1".equals(dy.getString("datastatus")) && (bsed == null || !bsed.after(now))
                && (bsled == null || !bsled.before(now));
    }
}
