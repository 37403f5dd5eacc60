// Stand-in for the Hermes library, which is not served: an app calls the objects another app
// registered, here both in the one process, with arguments and results carried as Gson JSON.
package xiaofei.library.hermes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import xiaofei.library.hermes.annotation.ClassId;
import xiaofei.library.hermes.annotation.MethodId;

/**
 * Classes are matched by their {@link ClassId} and methods by their {@link MethodId} (else by
 * name), as between two apps. A call on an instance runs on the caller's thread and loses its
 * generic types on the way, as JSON does; an interface argument with a class id becomes a callback
 * that runs on the main thread.
 */
public class Hermes {

    private static final String TAG = "Hermes";
    private static final Gson GSON = new Gson();

    private static final Map<String, Class<?>> sClasses = new HashMap<>();
    private static HermesListener sListener;
    private static ServiceConnection sConnection;
    private static IBinder sService;

    private Hermes() {
    }

    /**
     * Serves a class to the apps that connect: its static getInstance makes the object they call.
     */
    public static void register(Class<?> clazz) {
        sClasses.put(classId(clazz), clazz);
    }

    public static void setHermesListener(HermesListener listener) {
        sListener = listener;
    }

    /**
     * Binds the Hermes service of the app; does nothing while bound or binding.
     */
    public static void connectApp(Context context, String packageName) {
        if (sConnection != null) {
            return;
        }
        sConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sService = service;
                if (sListener != null) {
                    sListener.onHermesConnected(HermesService.HermesService0.class);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                sService = null;
                sConnection = null;
                if (sListener != null) {
                    sListener.onHermesDisconnected(HermesService.HermesService0.class);
                }
            }
        };
        context.getApplicationContext().bindService(new Intent().setComponent(new ComponentName(
                        packageName, HermesService.HermesService0.class.getName())),
                sConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @return the instance the other app's class of the same id makes, or null when it can't
     * @throws IllegalStateException when not connected
     */
    public static <T> T getInstance(Class<T> clazz, Object... parameters) {
        // In this stub the binder is only checked for being set and no call goes through it,
        // unlike the library, which carries each call to the other app over its service's binder.
        if (sService == null) {
            throw new IllegalStateException("Hermes is not connected.");
        }
        try {
            Method factory = find(sClasses.get(classId(clazz)), "getInstance", parameters.length);
            if (!Modifier.isStatic(factory.getModifiers())) {
                throw new NoSuchMethodException("getInstance is not static.");
            }
            final Object remote = factory.invoke(null, convert(parameters, factory));
            return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            try {
                                Method target = find(remote.getClass(), methodId(method),
                                        args == null ? 0 : args.length);
                                Object result = target.invoke(remote, convert(args, target));
                                return method.getReturnType() == void.class ? null
                                        : GSON.fromJson(GSON.toJson(result), method.getReturnType());
                            } catch (Exception e) {
                                Log.e(TAG, "Calling " + methodId(method) + " failed.", e);
                                return null;
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, "No instance of " + classId(clazz) + ".", e);
            return null;
        }
    }

    /**
     * Carries the arguments to the method's parameter types.
     */
    private static Object[] convert(Object[] args, Method method) {
        if (args == null) {
            return null;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                converted[i] = null;
            } else if (types[i].isInterface() && types[i].isAnnotationPresent(ClassId.class)) {
                converted[i] = callback(types[i], args[i]);
            } else {
                converted[i] = GSON.fromJson(GSON.toJson(args[i]), types[i]);
            }
        }
        return converted;
    }

    private static Object callback(Class<?> type, final Object local) {
        Class<?> localType = type;
        for (Class<?> implemented : local.getClass().getInterfaces()) {
            if (classId(implemented).equals(classId(type))) {
                localType = implemented;
            }
        }
        final Class<?> calledType = localType;
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        final Method target = find(calledType, methodId(method),
                                args == null ? 0 : args.length);
                        final Object[] localArgs = convert(args, target);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    target.invoke(local, localArgs);
                                } catch (Exception e) {
                                    Log.e(TAG, "Calling back " + target.getName() + " failed.", e);
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    private static Method find(Class<?> clazz, String methodId, int parameterCount)
            throws NoSuchMethodException {
        if (clazz == null) {
            throw new NoSuchMethodException("No class is registered.");
        }
        for (Method method : clazz.getMethods()) {
            if (method.getParameterTypes().length == parameterCount
                    && methodId(method).equals(methodId)) {
                return method;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + " has no method " + methodId);
    }

    private static String classId(Class<?> clazz) {
        ClassId id = clazz.getAnnotation(ClassId.class);
        return id == null ? clazz.getName() : id.value();
    }

    private static String methodId(Method method) {
        MethodId id = method.getAnnotation(MethodId.class);
        return id == null ? method.getName() : id.value();
    }

}
