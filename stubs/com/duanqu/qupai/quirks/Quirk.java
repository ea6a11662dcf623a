// Stand-in for the recording SDK's Quirk (qupai quirks): names of per-device settings.
package com.duanqu.qupai.quirks;

public enum Quirk {
    CAMERA_COLOR_RANGE
}
