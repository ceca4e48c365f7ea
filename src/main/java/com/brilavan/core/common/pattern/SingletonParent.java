/*
 * Creates at most one instance per subclass, lazily, through its no-argument constructor by
 * reflection, and keeps them in a static map keyed by class.
 */
package com.brilavan.core.common.pattern;

import java.util.HashMap;

/**
 * 单例基类：每个子类只创建一个实例;
 */
public class SingletonParent {
    private static final HashMap<Class<?>, SingletonParent> instances = new HashMap<>();

    /**
     * Synchronized so two threads asking at once cannot create two instances; a subclass without
     * an accessible no-argument constructor makes this throw IllegalStateException.
     */
    public static synchronized SingletonParent getInstance(Class<? extends SingletonParent> clazz) {
        SingletonParent instance = instances.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + clazz.getName(), e);
            }
            instances.put(clazz, instance);
        }
        return instance;
    }
}
