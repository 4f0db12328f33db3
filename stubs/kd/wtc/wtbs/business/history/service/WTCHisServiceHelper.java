// Stand-in for the sibling base-services application's history (versioned data) helpers.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    /** The end date of a version that has no end: 2999-12-31. */
    public static Date getMaxEndDate() {
        return WTCDateUtils.getMaxEndDate();
    }

    /** Option variable in which the history save step lists the version ids it inserted. */
    public static final String INSERT_VERSION_PK_IDS = "WTCHisSaveOp_insertVersionPkIds";

    /** The version ids (comma separated in the option) that the history save inserted. */
    public static List<Object> getInsertVersionPkIds(OperateOption option) {
        List<Object> pkIds = new ArrayList<>();
        for (String pkId : option.getVariableValue(INSERT_VERSION_PK_IDS, "").split(",")) {
            if (!pkId.trim().isEmpty()) {
                pkIds.add(Long.valueOf(pkId.trim()));
            }
        }
        return pkIds;
    }
}
