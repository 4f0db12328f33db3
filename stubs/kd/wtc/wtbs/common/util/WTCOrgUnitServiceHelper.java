// Stand-in for the sibling base-services application's org helper: the HR root org is the
// bos_org row without a parent (0 when the store holds none).
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCOrgUnitServiceHelper {

    private WTCOrgUnitServiceHelper() {
    }

    public static long getHRDefaultRootOrgId() {
        DynamicObject root = new HRBaseServiceHelper("bos_org").loadDynamicObject(new QFilter[]{new QFilter("parent", "is null", null)});
        return root == null ? 0L : root.getLong("id");
    }
}
