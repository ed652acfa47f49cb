/*
 * Emits React Native device events to the JavaScript side through the RCTDeviceEventEmitter of the
 * context given to the constructor. Each typed sender wraps its payload as a single "body" string
 * in a fresh map and passes it on to sendEmitterEvent, so JavaScript listeners read event.body.
 */
package com.elmerex.cameramodule;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;

import javax.annotation.Nullable;

public class CommunicationUtils {

  private ThemedReactContext mThemedReactContext;

  public CommunicationUtils(final ThemedReactContext themedReactContext) {
    mThemedReactContext = themedReactContext;
  }

  public void sendBallPosition(int x, int y) {
    WritableMap ballPositionMap = Arguments.createMap();
    // Encodes the position as one comma-separated string, e.g. x=12, y=-5 gives "12,-5", so
    // listeners must split it back into numbers.
    String positionData = Integer.toString(x) + "," + Integer.toString(y);
    ballPositionMap.putString("body", positionData);
    sendEmitterEvent("BallPositionEvent", ballPositionMap);
  }

  public void sendStartTrackingEvent(String label) {
    WritableMap startTracking = Arguments.createMap();
    startTracking.putString("body", label);
    sendEmitterEvent("StartTrackingEvent", startTracking);
  }

  public void sendScanningDetectedEvent(String orientation) {
    WritableMap scanningStatus = Arguments.createMap();
    scanningStatus.putString("body", orientation);
    sendEmitterEvent("ScanningDetectedEvent", scanningStatus);
  }

  /**
   * The params may be null, in which case the event is emitted with no payload.
   */
  public void sendEmitterEvent(final String eventName, @Nullable final WritableMap params) {
    mThemedReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }
}
