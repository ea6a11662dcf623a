// Stand-in for the recording SDK's ColorRange (qupai media): the colour range of camera frames,
// with the number the encoder is configured with.
package com.duanqu.qupai.media;

public enum ColorRange {
    LIMITED(0), FULL(1);

    public final int value;

    ColorRange(int value) {
        this.value = value;
    }
}
