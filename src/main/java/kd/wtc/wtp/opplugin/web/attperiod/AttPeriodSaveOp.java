/*
 * Hooks into the attendance-period save operation. It adds the validator, requests the header and
 * entry fields that later steps read, and inside the transaction derives header fields. It then
 * saves entry history, clears the entry cache and queues job data before the parent's save logic
 * runs. Operations carrying the "isfromlist" option skip both the validator and the whole
 * transaction step, including the parent's.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.opplugin.web.his.WTCSnapSaveOp;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.opplugin.web.attperiod.validator.AttPeriodValidator;

/**
 * @Description : 考勤周期保存操作
 */
public final class AttPeriodSaveOp extends WTCSnapSaveOp {

    /**
     * Loop type for which the first period date is copied from the period date; status B is what
     * submit writes.
     */
    private static final String STATUS_A = "A";
    private static final String STATUS_B = "B";

    public void onAddValidators(AddValidatorsEventArgs evt) {
        // The validator is skipped for operations started from a list, matching the early return
        // in the transaction step.
        if (!operateOption.containsVariable("isfromlist")) {
            evt.addValidator(new AttPeriodValidator());
        }
    }

    public void onPreparePropertys(PreparePropertysEventArgs args){
        // Adding keys makes the operation load these fields, with entry fields in dotted form, so
        // the reads in the transaction step and the validator find them.
        List<String> fieldKeys = args.getFieldKeys();
        //新增业务字段
        fieldKeys.add("perioddate");
        fieldKeys.add("boid");
        fieldKeys.add("firstperioddate");
        fieldKeys.add("periodnumber");
        fieldKeys.add("status");
        fieldKeys.add("looptype");
        fieldKeys.add("attperiodentry");
        fieldKeys.add("attperiodentry.begindate");
        fieldKeys.add("attperiodentry.enddate");
        fieldKeys.add("attperiodentry.mhsa");
        fieldKeys.add("attperiodentry.ascriptionmonth");
        fieldKeys.add("attperiodentry.periodcode");
        fieldKeys.add("attperiodentry.periodname");
        fieldKeys.add("attperiodentry.ascriptionyearview");
        fieldKeys.add("attperiodentry.ascriptionyear");
        fieldKeys.add("attperiodentry.seq");
        fieldKeys.add("isdeadline");
        fieldKeys.add("floatvalue");
        fieldKeys.add("floatmethod");
        fieldKeys.add("floatunit");
        fieldKeys.add("floatduration");
        fieldKeys.add("deadline");
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        //来自列表的操作不做处理
        if (operateOption.containsVariable("isfromlist")){
            // Returns before super, so the parent's transaction logic does not run for list
            // operations either.
            return;
        }
        DynamicObject[] dataEntities = evt.getDataEntities();
        if (null == dataEntities || dataEntities.length == 0) {
            return;
        }
        Arrays.stream(dataEntities).forEach(dynamic -> {
            //首个期间起始日期
            String loopType = dynamic.getString("looptype");
            if (STATUS_A.equals(loopType)) {
                String periodDate = dynamic.getString("perioddate");
                dynamic.set("firstperioddate", periodDate);
            }
            //期间个数
            DynamicObjectCollection dynamicObjectCollection = dynamic.getDynamicObjectCollection("attperiodentry");
            // The period count always follows the entry rows and overrides any entered value; for
            // example, 12 entries give 12.
            dynamic.set("periodnumber", dynamicObjectCollection.size());
            //提交时状态置为B
            String operateKey = evt.getOperationKey();
            // Only the submit key sets the status; other operation keys leave it as it was.
            if ("submit".equals(operateKey)) {
                dynamic.set("status", STATUS_B);
            }
        });

        //保存分录历史数据
        AttPeriodService.snapEntryHisSaveHis(dataEntities);

        //清除考勤期间分录的缓存
        HRBaseServiceHelper entryService = new HRBaseServiceHelper("wtp_attperiodentry");
        // An empty object is built only to obtain the entry type that the cache manager clears.
        IDataEntityType dataEntityType = entryService.generateEmptyDynamicObject().getDataEntityType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
        cacheManager.removeByDt();
        //更新定时任务更新考勤周期信息
        List<Long> attPeriodIdList = Arrays.stream(dataEntities).map(dy-> dy.getLong("id")).distinct().collect(Collectors.toList());
        // Job data is queued only for audit and submiteffect; plain save and submit skip it.
        if (StringUtils.equalsAny(evt.getOperationKey(), "audit", "submiteffect") && !CollectionUtils.isEmpty(attPeriodIdList)){
            PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(attPeriodIdList);
        }
        // The parent runs last, after the derived fields, the entry history and the cache clearing
        // above.
        super.beginOperationTransaction(evt);

    }
}
