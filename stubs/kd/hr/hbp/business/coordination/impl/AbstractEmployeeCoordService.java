// Stand-in for the HR framework's employee coordination service: the service of a scene and app
// is the hrcs_coordbizobject row of that scene.number and coordapp.number; it makes verify bills
// of the row's verifbilltype effective (processing result SUCCESS_PROCESS) in the store.
package kd.hr.hbp.business.coordination.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.coordination.EmpChgDealResultEnum;

public abstract class AbstractEmployeeCoordService {

    private String sceneNumber;
    private String appNumber;

    public static AbstractEmployeeCoordService matchService(String sceneNumber, String appNumber) {
        AbstractEmployeeCoordService service = new AbstractEmployeeCoordService() {
        };
        service.sceneNumber = sceneNumber;
        service.appNumber = appNumber;
        return service;
    }

    public void effectVerifBills(String objectType, List<Long> billIds) {
        DynamicObject config = HRBaseServiceHelper.create("hrcs_coordbizobject").loadDynamicObject(new QFilter[]{
                new QFilter("scene.number", "=", sceneNumber), new QFilter("coordapp.number", "=", appNumber),
                new QFilter("objectype.number", "=", objectType)});
        if (config == null) {
            throw new IllegalStateException("no coordination service for " + sceneNumber + "/" + appNumber);
        }
        HRBaseServiceHelper bills = HRBaseServiceHelper.create(config.getString("verifbilltype"));
        for (DynamicObject bill : bills.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", billIds)})) {
            bill.set("dealresult", EmpChgDealResultEnum.SUCCESS_PROCESS.getStatus());
            bills.updateOne(bill);
        }
    }
}
