/*
 * Stand-in for the licence server. It always refuses: no key, setting or test lets it pass.
 */
package kd.wtc.wtbs.business.license;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class CertService {

    public static Map<String, Object> certControl(String appId, String entity, List<Long> ids, CertControlType type) {
        Map<String, String> msg = new HashMap<>();
        msg.put("message", ResManager.loadKDString("许可配额不足，无法新增考勤档案，请联系管理员。", "CertService_0", "wtc-wtbs-business"));
        msg.put("showMessage", "true");
        msg.put("showMessageType", "1");
        Map<String, Object> result = new HashMap<>();
        result.put("isforbidden", true);
        result.put("msg", msg);
        return result;
    }
}
