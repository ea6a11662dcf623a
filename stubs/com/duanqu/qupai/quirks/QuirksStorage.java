// Stand-in for the recording SDK's QuirksStorage (qupai quirks): per-device settings; this device
// stand-in knows one, the camera's colour range.
package com.duanqu.qupai.quirks;

import com.duanqu.qupai.media.ColorRange;

import java.util.EnumMap;
import java.util.Map;

public class QuirksStorage {
    private static final Map<Quirk, Object> values = new EnumMap<>(Quirk.class);

    static {
        values.put(Quirk.CAMERA_COLOR_RANGE, ColorRange.LIMITED);
    }

    public static Object get(Quirk quirk) {
        return values.get(quirk);
    }
}
