/*
 * Hands out one manager object per robot context and service name. Each manager is created by
 * reflection on the first request and cached per context. The name is first looked up in a fixed
 * table of class names, and unknown names return null. Creation picks the first declared
 * constructor that takes RobotContext first and has one or two parameters, passing the application
 * Context as the second.
 */
package com.calrorex.manager;

import android.content.Context;

import com.calrorex.context.RobotContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the manager of a system service name for a context, once per context. A manager is built
 * through its constructor of (RobotContext), or of (RobotContext, Object) with the application's
 * Context.
 */
public class ServiceFetcher {

    /**
     * Filled once in the static block and only read afterwards. The classes are loaded only when a
     * manager is first created, so a missing class fails at that point, as an
     * IllegalStateException.
     */
    private static final Map<String, String> MANAGERS = new HashMap<>();

    static {
        MANAGERS.put("skill", "com.calrorex.skill.SkillManager");
        MANAGERS.put("servo", "com.calrorex.servo.ServoManager");
        MANAGERS.put("motion", "com.calrorex.motion.MotionManager");
        MANAGERS.put("light", "com.calrorex.light.LightManager");
        MANAGERS.put("sensor", "com.calrorex.sensor.SensorManager");
        MANAGERS.put("part", "com.calrorex.part.PartManager");
        MANAGERS.put("locomotion", "com.calrorex.locomotion.LocomotionManager");
        MANAGERS.put("diagnosis", "com.calrorex.diagnosis.DiagnosisManager");
        MANAGERS.put("speech", "com.calrorex.speech.SpeechManager");
        MANAGERS.put("speech.context", "com.calrorex.speech.SpeechContextManager");
        MANAGERS.put("property", "com.calrorex.property.PropertyManager");
        MANAGERS.put("competition", "com.calrorex.competition.CompetitionManager");
        MANAGERS.put("emotion", "com.calrorex.emotion.EmotionManager");
        MANAGERS.put("audio", "com.calrorex.audio.AudioManager");
        MANAGERS.put("navigation", "com.calrorex.navigation.NavigatorProxy");
    }

    private final Context mApplicationContext;

    /**
     * Guarded by itself.
     */
    private final WeakHashMap<RobotContext, Map<String, Object>> mManagers = new WeakHashMap<>();

    public ServiceFetcher(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * @return the manager, or null for a name of no system service
     */
    @SuppressWarnings("unchecked")
    public <T> T getSystemService(RobotContext context, String name) {
        String className = MANAGERS.get(name);
        if (className == null) {
            return null;
        }

        // Creation runs inside the lock, so two threads asking for the same context and name
        // always get the same instance.
        synchronized (mManagers) {
            // Weak keys: the per-context map can be dropped once its RobotContext is no longer
            // strongly reachable elsewhere.
            Map<String, Object> managers = mManagers.get(context);
            if (managers == null) {
                managers = new HashMap<>();
                mManagers.put(context, managers);
            }

            Object manager = managers.get(name);
            if (manager == null) {
                // If create throws, nothing is stored for the name, so the next call tries again.
                manager = create(context, className);
                managers.put(name, manager);
            }

            return (T) manager;
        }
    }

    private Object create(RobotContext context, String className) {
        try {
            // Declared constructors come in no particular order, so when several match, the first
            // one found wins.
            for (Constructor<?> constructor : Class.forName(className).getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                // The second parameter's type is not checked; whatever it is, it receives the
                // application Context.
                if (types.length == 0 || types[0] != RobotContext.class || types.length > 2) {
                    continue;
                }

                constructor.setAccessible(true);
                return types.length == 1 ? constructor.newInstance(context)
                        : constructor.newInstance(context, mApplicationContext);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can not create " + className, e);
        }

        throw new IllegalStateException("No constructor of (RobotContext) in " + className);
    }

}
