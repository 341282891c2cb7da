/*
 * Looks up a class by name and calls one of its public methods that takes a single Map, so callers
 * need no compile-time dependency on that class.
 */
package com.elvano.bcore.repair;

import com.elvano.bcore.base.BCoreLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * 反射调用其他模块的方法，模块不存在或调用失败时返回null
 */
public class RepairOut {

    public static Object invoke(String className, String methodName, Map<String, Object> params) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(methodName, Map.class);
            // Static methods are called with no target. Instance methods are called on whatever
            // the class's public static getInstance() returns.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getMethod("getInstance").invoke(null);
            return method.invoke(target, params);
        } catch (Throwable e) {
            BCoreLog.d("invoke " + className + "." + methodName + " 失败: " + e);
            return null;
        }
    }
}
