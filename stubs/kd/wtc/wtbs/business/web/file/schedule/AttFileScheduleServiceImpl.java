// Stand-in for the sibling base-services application's attendance-file schedule service: the
// schedule rows of a plan page in the store.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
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

public final class AttFileScheduleServiceImpl {

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The page's rows that match the parameter's filter and file boids. */
    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleConfig config, AttFileScheduleQueryParam param) {
        QFilter boIdFilter = param.getFileBoIdSet() == null ? null : new QFilter("attfileid", "in", param.getFileBoIdSet());
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(config.getPageNumber())
                .loadDynamicObjectArray(new QFilter[]{param.getqFilter(), boIdFilter})));
    }

    /** The page's rows of the parameter's file boids, by file boid. */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleConfig config, AttFileScheduleQueryParam param) {
        return queryAttFileScheduleByList(config, param).stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
    }
}
