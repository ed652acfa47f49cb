// Stand-in for React Native's JavaScript side, which can't run on the JVM: a BridgeReactContext
// whose JavaScript modules record each event that JavaScript would receive, for the example and
// the tests to read.
package com.elmerex.stubs;

import android.content.Context;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaScriptModule;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JavaScriptSide extends BridgeReactContext {
    /** One event as JavaScript receives it; viewTag is null for device events. */
    public static final class Event {
        public final String name;
        public final Integer viewTag;
        public final Object payload;

        Event(String name, Integer viewTag, Object payload) {
            this.name = name;
            this.viewTag = viewTag;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return name + (viewTag == null ? "" : " tag=" + viewTag) + " " + payload;
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();

    public JavaScriptSide(Context base) {
        super(base);
    }

    /**
     * RCTEventEmitter.receiveEvent(tag, name, map) and RCTDeviceEventEmitter.emit(name, data) are
     * recorded; any other call is not part of what JavaScript receives here.
     */
    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> module) {
        return module.cast(Proxy.newProxyInstance(
            module.getClassLoader(), new Class<?>[] {module}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "receiveEvent":
                        events.add(new Event((String) args[1], (Integer) args[0], args[2]));
                        return null;
                    case "emit":
                        events.add(new Event((String) args[0], null, args[1]));
                        return null;
                    default:
                        throw new UnsupportedOperationException(method.toString());
                }
            }));
    }
}
