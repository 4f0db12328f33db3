/*
 * Refreshes downstream data after an attendance file's basic information changes. For each adjusted
 * file version it loads the person attendance period rows and, at each row's period start date,
 * stores the company, admin org, position and job version ids in effect then. A field keeps its old
 * value when there is no history or no version in effect on that date.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.Date;
import java.util.List;
import java.util.function.ToLongFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;

/**
 * @Description 考勤档案基础信息异动：刷新下游业务数据。档案版本的人员考勤期间（wtp_perattperiod）
 * 按个人期间开始日期记下当时生效的公司、行政组织、岗位、职位版本id（companyvid、adminorgvid、positionvid、jobvid）
 */
public final class AttFileAdjustUpdateServiceImpl {

    private static final AttFileAdjustUpdateServiceImpl INSTANCE = new AttFileAdjustUpdateServiceImpl();

    private static final HRBaseServiceHelper PER_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");

    private AttFileAdjustUpdateServiceImpl() {
    }

    public static AttFileAdjustUpdateServiceImpl getInstance() {
        return INSTANCE;
    }

    public void refreshDownBusinessData(List<AttFileAdjustModel> adjustModels) {
        for (AttFileAdjustModel model : adjustModels) {
            DynamicObject[] perPeriodDys = PER_PERIOD_HELPER.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("fileboid", "=", model.getBoId()), new QFilter("attfilevid", "=", model.getVersionId())});
            for (DynamicObject perPeriodDy : perPeriodDys) {
                Date date = perPeriodDy.getDate("perbegindate");
                refresh(perPeriodDy, "companyvid", model.getCompanyModel(), date, Company::getId);
                refresh(perPeriodDy, "adminorgvid", model.getAdminOrgModel(), date, AdminOrg::getId);
                refresh(perPeriodDy, "positionvid", model.getPositionModel(), date, Position::getId);
                refresh(perPeriodDy, "jobvid", model.getJobModel(), date, Job::getId);
            }
            PER_PERIOD_HELPER.save(perPeriodDys);
        }
    }

    /**
     * 没有时序或当日无生效版本时保留原值
     */
    private static <T> void refresh(DynamicObject dy, String key, TimeSeqBo<T> timeSeqBo, Date date, ToLongFunction<T> idFunc) {
        T version = timeSeqBo == null || date == null ? null : timeSeqBo.getVersionByDate(date);
        if (version != null) {
            dy.set(key, idFunc.applyAsLong(version));
        }
    }
}
