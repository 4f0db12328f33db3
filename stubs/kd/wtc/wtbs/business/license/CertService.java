// Stand-in for the licence server's certificate service. There is no licence server here: every
// request is refused (forbidden, with a message). Nothing may pass this check.
package kd.wtc.wtbs.business.license;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

public class CertService {

    public static final String FORBIDDEN = "forbidden";
    public static final String SHOW_MESSAGE = "showMessage";

    public static Map<String, Object> certControlOfAttPerson(String appId, String entityNumber, Set<Long> ids, CertControlType type) {
        Map<String, String> msg = new HashMap<>();
        msg.put("message", ResManager.loadKDString("许可证书校验未通过：无法连接许可服务，不能占用考勤人员证书。",
                "CertService_0", "wtc-wtbs-business"));
        msg.put(SHOW_MESSAGE, Boolean.TRUE.toString());
        Map<String, Object> result = new HashMap<>();
        result.put(FORBIDDEN, Boolean.TRUE);
        result.put("msg", msg);
        return result;
    }
}
