// Stand-in for React Native's native map: Arguments.createMap builds a WritableNativeMap, which
// needs React Native's Android .so. This Robolectric shadow hands out React Native's own
// pure-Java JavaOnlyMap instead.
package com.elmerex.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Arguments.class, isInAndroidSdk = false)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
