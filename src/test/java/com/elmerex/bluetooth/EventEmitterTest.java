/*
 * Tests two bluetooth helpers under Robolectric. EventEmitter is checked through the events the
 * JavaScriptSide records, and Logger through the messages ShadowLog captures under its tag.
 */
package com.elmerex.bluetooth;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.elmerex.stubs.JavaScriptSide;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventEmitterTest {
    @Test
    public void everyEventGoesOutAsBluetoothCentralWithItsNameUnderEvent() {
        JavaScriptSide js = new JavaScriptSide(RuntimeEnvironment.getApplication());
        EventEmitter emitter = new EventEmitter(js);

        // The caller's own "event" value is replaced by the name passed to send, as the first
        // payload assertion shows.
        emitter.send("connected", JavaOnlyMap.of("event", "caller", "id", "A1"));
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "B2");
        emitter.send("discovered", params);
        // With no params, the payload holds only the event key.
        emitter.send("scanStopped");

        assertEquals(3, js.events.size());
        for (JavaScriptSide.Event event : js.events) {
            assertEquals("BluetoothCentral", event.name);
        }
        assertEquals(Map.of("event", "connected", "id", "A1"),
            ((ReadableMap) js.events.get(0).payload).toHashMap());
        assertEquals(Map.of("event", "discovered", "id", "B2"),
            ((ReadableMap) js.events.get(1).payload).toHashMap());
        // The caller's HashMap is left without the added "event" key.
        assertEquals(Map.of("id", "B2"), params);
        assertEquals(Map.of("event", "scanStopped"),
            ((ReadableMap) js.events.get(2).payload).toHashMap());
    }

    @Test
    public void loggerFormats() {
        Logger logger = new Logger("BLE");
        logger.log("scan", "started");
        logger.error(new IllegalStateException("off"), "unable", "to scan");
        logger.error(new IllegalStateException("gone"));
        logger.error("no", "adapter");

        String[][] expected = {
            {"D", "scan started"}, {"E", "(off) unable to scan"}, {"E", "gone"}, {"E", "no adapter"}};
        assertEquals(expected.length, ShadowLog.getLogsForTag("BLE").size());
        for (int i = 0; i < expected.length; i++) {
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("BLE").get(i);
            assertEquals(expected[i][0].equals("D") ? Log.DEBUG : Log.ERROR, item.type);
            assertEquals(expected[i][1], item.msg);
        }
    }
}
