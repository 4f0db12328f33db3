/*
 * Reads attendance state info (wtp_attstateinfo) for files by business id and turns each row into a
 * small object holding the frozen start and end dates and the lock-to date.
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤状态查询服务
 */
public final class AttStateInfoService {

    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attstateinfo");

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 按档案BOID查询考勤状态（封存开始、结束日期与锁定日期）
     */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoIds) {
        QFilter filter = new QFilter("fileboid", "in", fileBoIds);
        return Arrays.stream(HELPER.loadDynamicObjectArray(new QFilter[]{filter}))
                .map(dy -> new AttStateInfoBO(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"),
                        dy.getDate("frozenstartdate"), dy.getDate("frozenenddate"), dy.getDate("lockto")))
                .collect(Collectors.toList());
    }
}
