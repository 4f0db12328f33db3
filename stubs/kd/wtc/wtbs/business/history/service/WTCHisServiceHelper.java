// Stand-in for the sibling base-services application's history (versioned data) helpers.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    /** The end date of a version that has no end: 2999-12-31. */
    public static Date getMaxEndDate() {
        return WTCDateUtils.getMaxEndDate();
    }
}
