// Stand-in for the sibling base-services application's attendance-file query service: reads the
// attendance files (wtp_attfilebase: current rows id == boid, history versions id != boid) from
// the store.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The files that match every condition the parameter sets. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(param.getqFilter());
        // A row without the flag or the status counts as a current, normal ("0") file.
        if (param.getBeCurrent() != null) {
            filters.add(new QFilter("iscurrentversion", param.getBeCurrent() ? "!=" : "=", Boolean.FALSE));
        }
        if (param.getAttStatus() != null) {
            QFilter statusFilter = new QFilter("usablestatus", "in", param.getAttStatus());
            filters.add(param.getAttStatus().contains("0") ? statusFilter.or(new QFilter("usablestatus", "is null", null)) : statusFilter);
        }
        addIn(filters, "datastatus", param.getHisStatus());
        addIn(filters, "employee.id", param.getEmployeeSetIds());
        addIn(filters, "boid", param.getSetBoIds());
        return new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(filters.toArray(new QFilter[0]))));
    }

    /** The file rows (current or version) with these ids. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        return new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)})));
    }

    public DynamicObject queryOneAttFile(String properties, Long id) {
        return helper.loadSingle(id);
    }

    private static void addIn(List<QFilter> filters, String property, Collection<?> values) {
        if (values != null) {
            filters.add(new QFilter(property, "in", values));
        }
    }
}
