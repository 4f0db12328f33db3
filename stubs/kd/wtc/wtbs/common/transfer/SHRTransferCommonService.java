// Stand-in for the sibling base-services application's data-migration helper: turns the result
// of an operation run for migrated data into the failed pks and their reasons.
package kd.wtc.wtbs.common.transfer;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

public final class SHRTransferCommonService {

    private SHRTransferCommonService() {
    }

    /** Each error of the result, by the pk of its entity; the messages of one pk are joined. */
    public static OpResult handlerOpResult(OperationResult operationResult) {
        OpResult opResult = new OpResult();
        for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
            opResult.failMap.merge(DataStore.toLong(info.getPkValue()), info.getMessage(), (a, b) -> a + b);
        }
        return opResult;
    }

    /** The failed pks with their reasons. */
    public static final class OpResult {
        private final Map<Long, String> failMap = new LinkedHashMap<>();

        public Map<Long, String> getFailMap() {
            return failMap;
        }
    }
}
