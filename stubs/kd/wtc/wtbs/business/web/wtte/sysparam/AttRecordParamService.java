// Stand-in for the sibling base-services application's attendance record parameter service: the
// parameter of an org is its row in wtte_attrecordparam (org, attefile); none gives null.
package kd.wtc.wtbs.business.web.wtte.sysparam;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;

public final class AttRecordParamService {

    private AttRecordParamService() {
    }

    public static AttRecordParam getAttRecordParam(long orgId) {
        DynamicObject row = new HRBaseServiceHelper("wtte_attrecordparam")
                .loadDynamicObject(new QFilter[]{new QFilter("org", "=", orgId)});
        return row == null ? null : new AttRecordParam(row.getBoolean("attefile"));
    }
}
