// Stand-in for the push SDK's DataCodec (Getui internals): decodes data the push service received
// (Base64 here); null when it cannot.
package com.igexin.core.codec;

import android.util.Base64;

public class DataCodec {
    public static byte[] decode(byte[] data) {
        if (data == null) return null;
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
