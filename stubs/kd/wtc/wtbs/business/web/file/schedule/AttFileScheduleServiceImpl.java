// Stand-in for the sibling application's attendance-file schedule query service: the schedule
// rows of a plan's page in the store, by the business id of their file (attfileid).
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleConfig config, AttFileScheduleQueryParam param) {
        DynamicObject[] schDys = new HRBaseServiceHelper(config.getPageNumber())
                .loadDynamicObjectArray(new QFilter[]{new QFilter("attfileid", "in", param.getFileBoIdSet())});
        return Arrays.stream(schDys).collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
    }
}
