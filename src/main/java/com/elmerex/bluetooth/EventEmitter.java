/*
 * Forwards named events to the React Native JavaScript side. Every send overload ends in the
 * WritableMap version, which emits on the single "BluetoothCentral" channel through the device
 * event emitter. A failure there is logged rather than thrown.
 */
package com.elmerex.bluetooth;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class EventEmitter {

  private final ReactApplicationContext context;
  private final Logger logger = new Logger("EventEmitter");


  public EventEmitter(ReactApplicationContext context) {
    this.context = context;
  }

  public void send(String event, WritableMap params) {
    try {
      // The event name is written into the payload itself, so a caller's own "event" entry is
      // overwritten and the caller's map is changed.
      params.putString("event", event);
      context
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("BluetoothCentral", params);
    }catch (Exception ex) {
      logger.error(ex, "Unable to send event: " + ex.getMessage());
    }
  }

  public void send(String event, HashMap<String, String> params) {
    WritableMap paramsMap = Arguments.createMap();

    // Only string values are supported; each entry is copied as a string into a new bridge map.
    for (Map.Entry<String, String> param: params.entrySet()) {
      paramsMap.putString(param.getKey(), param.getValue());
    }

    this.send(event, paramsMap);
  }

  public void send(String event) {
    this.send(event, Arguments.createMap());
  }
}
