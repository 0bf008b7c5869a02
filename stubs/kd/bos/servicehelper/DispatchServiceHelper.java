/*
 * Stand-in for the host platform's dispatch of calls to other apps' services: calls a method of a
 * registered stand-in service by name. The one here is the integration app's (wtis)
 * ICoordinationService.
 */
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtis.business.coordination.CoordinationService;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("wtis.ICoordinationService", new CoordinationService());
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new IllegalArgumentException("no service " + appId + "." + serviceName);
        }
        Method method = Arrays.stream(service.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no method " + methodName));
        try {
            return method.invoke(service, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
