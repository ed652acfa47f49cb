// Stand-in for TensorFlow Lite's native engine (an Android .so) and for the trained models, which
// can't be had here. Each placeholder model asset holds its output tensor order as words, e.g.
// "locations classes scores count". run() fills the outputs by index in that order with one
// detection computed from the uint8 RGB input: the box of the bright pixels (channel sum above
// 3*128) as ymin, xmin, ymax, xmax in 0..1, class 0, score = bright share of that box, count 1;
// count 0 when nothing is bright.
package com.elmerex.stubs;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@Implements(className = "org.tensorflow.lite.NativeInterpreterWrapper", isInAndroidSdk = false)
public class ShadowNativeInterpreterWrapper {
    private String[] outputOrder;

    @Implementation
    protected void __constructor__(
        ByteBuffer model, @ClassName("org.tensorflow.lite.InterpreterImpl$Options") Object options) {
        byte[] bytes = new byte[model.limit()];
        model.duplicate().rewind().get(bytes);
        outputOrder = new String(bytes, StandardCharsets.US_ASCII).trim().split("\\s+");
    }

    @Implementation
    protected String[] getSignatureKeys() {
        return new String[0];
    }

    @Implementation
    protected void run(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer image = ((ByteBuffer) inputs[0]).duplicate();
        image.rewind();
        int side = (int) Math.round(Math.sqrt(image.limit() / 3.0));
        int minX = side, minY = side, maxX = -1, maxY = -1, bright = 0;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int sum = (image.get() & 0xFF) + (image.get() & 0xFF) + (image.get() & 0xFF);
                if (sum > 3 * 128) {
                    bright++;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        float area = (float) (maxX - minX + 1) * (maxY - minY + 1);
        for (int i = 0; i < outputOrder.length; i++) {
            Object out = outputs.get(i);
            switch (outputOrder[i]) {
                case "locations":
                    ((float[][][]) out)[0][0] = new float[] {
                        minY / (float) side, minX / (float) side,
                        (maxY + 1) / (float) side, (maxX + 1) / (float) side};
                    break;
                case "classes":
                    ((float[][]) out)[0][0] = 0;
                    break;
                case "scores":
                    ((float[][]) out)[0][0] = bright > 0 ? bright / area : 0;
                    break;
                case "count":
                    ((float[]) out)[0] = bright > 0 ? 1 : 0;
                    break;
                default:
                    throw new IllegalStateException("unknown output " + outputOrder[i]);
            }
        }
    }

    @Implementation
    protected void close() {
    }
}
