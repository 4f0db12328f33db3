// Replacement for the sibling base-services application's snapshot save operation: inside the
// transaction every saved entity gets a snapshot row in its history entity (<entity>his).
package kd.wtc.wtbs.opplugin.web.his;

import java.util.Arrays;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;

public class WTCSnapSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String hisEntity = billEntityType.getName() + "his";
        WTCSnapService.snapHisSave(MetadataServiceHelper.getDataEntityType(hisEntity), new HRBaseServiceHelper(hisEntity),
                Arrays.asList(e.getDataEntities()));
    }
}
