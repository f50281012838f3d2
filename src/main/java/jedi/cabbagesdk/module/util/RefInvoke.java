/*
 * Two reflection helpers. One builds an instance through a named class's declared constructor, the
 * other calls a declared method on an object. Both make the member accessible first and pass any
 * reflection or target exception on to the caller.
 */
package jedi.cabbagesdk.module.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reaches optional libraries by name, so the app builds and runs without them.
 */
public class RefInvoke {

    public static Object createObject(String className, Class[] paramTypes, Object[] paramValues) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(paramValues);
    }

    public static Object invokeInstanceMethod(Object obj, String methodName, Class[] paramTypes, Object[] paramValues) throws Exception {
        // getDeclaredMethod searches only the object's runtime class, not inherited methods, and
        // paramTypes must match the declaration exactly.
        Method method = obj.getClass().getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(obj, paramValues);
    }
}
