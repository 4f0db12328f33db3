// Stand-in for the sibling base-services application's cross-application service calls. A call
// to service "IXxxService" runs the static method of the same name on the stand-in class
// kd.wtc.wtbs.business.servicehelper.service.XxxService, which works on the store.
package kd.wtc.wtbs.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WTCServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return invoke(serviceName, methodName, args);
    }

    public static Object invokeWtcWtsBizService(String serviceName, String methodName, Object... args) {
        return invoke(serviceName, methodName, args);
    }

    private static Object invoke(String serviceName, String methodName, Object[] args) {
        String className = WTCServiceHelper.class.getPackage().getName() + ".service." + serviceName.substring(1);
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new IllegalStateException("no service method " + serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no service " + serviceName, e);
        }
    }
}
