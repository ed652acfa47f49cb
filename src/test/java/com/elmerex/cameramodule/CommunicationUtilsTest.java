/*
 * Checks that CommunicationUtils sends each message as a device event with no view tag. Each
 * payload holds a single key, body, which carries the data as a string.
 */
package com.elmerex.cameramodule;

import static org.junit.Assert.assertEquals;

import com.elmerex.stubs.JavaScriptSide;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunicationUtilsTest {
    @Test
    public void eachEventIsADeviceEventWithItsDataUnderBody() {
        JavaScriptSide js = new JavaScriptSide(RuntimeEnvironment.getApplication());
        CommunicationUtils utils = new CommunicationUtils(new ThemedReactContext(js, js));
        // A ball position goes out as x and y joined by a comma, so 120 and 45 become "120,45".
        utils.sendBallPosition(120, 45);
        utils.sendStartTrackingEvent("basketball");
        utils.sendScanningDetectedEvent("portrait");

        String[][] expected = {
            {"BallPositionEvent", "120,45"},
            {"StartTrackingEvent", "basketball"},
            {"ScanningDetectedEvent", "portrait"}};
        assertEquals(expected.length, js.events.size());
        for (int i = 0; i < expected.length; i++) {
            JavaScriptSide.Event event = js.events.get(i);
            assertEquals(expected[i][0], event.name);
            // No view tag: unlike onDetectionsEvent, these events are not addressed to a view.
            assertEquals(null, event.viewTag);
            ReadableMap payload = (ReadableMap) event.payload;
            assertEquals(1, payload.toHashMap().size());
            assertEquals(expected[i][1], payload.getString("body"));
        }
    }
}
