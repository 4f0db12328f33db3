// Stand-in for the sibling application's attend-person service: turns the stored versions of
// companies, admin orgs, positions and jobs into time sequences of attend-person models.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** One time sequence per business id, of the versions (bsed to bsled) made into models. */
    public <T> Map<Long, TimeSeqBo<T>> getTimeSeqBoMap(Map<Long, List<DynamicObject>> versionMap, Function<DynamicObject, T> gen) {
        Map<Long, TimeSeqBo<T>> result = new HashMap<>(versionMap.size());
        versionMap.forEach((boId, versions) -> {
            TimeSeqBo<T> timeSeqBo = new TimeSeqBo<>();
            for (DynamicObject version : versions) {
                Date bsled = version.getDate("bsled");
                timeSeqBo.addVersion(version.getDate("bsed"), bsled == null ? WTCDateUtils.getMaxEndDate() : bsled, gen.apply(version));
            }
            result.put(boId, timeSeqBo);
        });
        return result;
    }

    public Company genCompany(DynamicObject version) {
        return new Company(version.getLong("id"));
    }

    public AdminOrg genAdminOrg(DynamicObject version) {
        return new AdminOrg(version.getLong("id"));
    }

    public Position genPosition(DynamicObject version) {
        return new Position(version.getLong("id"));
    }

    public Job genJob(DynamicObject version) {
        return new Job(version.getLong("id"));
    }
}
