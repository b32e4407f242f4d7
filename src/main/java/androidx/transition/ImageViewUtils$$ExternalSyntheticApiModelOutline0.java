/*
 * Static one-line forwarders that reach framework media, codec, binder and tracing APIs through
 * one class, so callers need not reference those types directly.
 */
package androidx.transition;

import android.media.MediaCodecInfo;
import android.media.MediaParser;
import android.os.Binder;
import android.webkit.TracingConfig;

public final class ImageViewUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns how many bytes were read into buffer from offset, at most length; an IOException
     * from the reader propagates.
     */
    public static int m(MediaParser.InputReader inputReader, byte[] buffer, int offset, int length) throws java.io.IOException {
        return inputReader.read(buffer, offset, length);
    }

    public static long m(MediaParser.InputReader inputReader) {
        return inputReader.getLength();
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * A non-matching object throws ClassCastException; null passes through unchanged.
     */
    public static MediaParser.InputReader m(Object object) {
        return (MediaParser.InputReader) object;
    }

    public static Binder m(String descriptor) {
        return new Binder(descriptor);
    }

    public static TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void m_2() {}
}
