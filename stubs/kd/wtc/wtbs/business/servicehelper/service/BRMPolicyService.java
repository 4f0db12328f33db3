// Stand-in for the rule-management (brm) policy service of another server: keeps the policy in
// the store (entity brm_policy, the rule list kept as JSON) and answers with its id; a number
// that another policy already has is refused with result code 500.
package kd.wtc.wtbs.business.servicehelper.service;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;

public class BRMPolicyService {

    public static Map<String, Object> addPolicy(Map<String, Object> policy) {
        Map<String, Object> result = new HashMap<>();
        Object number = policy.get("number");
        if (DataStore.rows("brm_policy").stream().anyMatch(row -> String.valueOf(number).equals(row.getString("number")))) {
            result.put("resultCode", 500);
            result.put("errorMsg", ResManager.loadKDString("策略编码“%s”已存在。", "BRMPolicyService_0", "brm-stand-in", number));
            return result;
        }
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("brm_policy"));
        policy.forEach((key, value) -> row.set(key, value instanceof Iterable || value instanceof Map ? JSON.toJSONString(value) : value));
        result.put("resultCode", 200);
        result.put("policyId", (Long) DataStore.save("brm_policy", row));
        return result;
    }
}
