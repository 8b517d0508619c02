/*
 * Checks MultiplyTintSampling's colour helpers on one-row images built from ABGR ints. It covers
 * picking the commonest opaque colour, scaling a colour for a multiply tint, and raising mean luma
 * while leaving translucent pixels alone.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.NativeImage;
import dev.nathan.nbtcompat.client.MultiplyTintSampling;
import org.junit.jupiter.api.Test;

class MultiplyTintSamplingTest {
    /**
     * Lays the values out left to right in a single row, so pixel x holds abgr[x].
     */
    private static NativeImage image(int... abgr) {
        NativeImage img = new NativeImage(abgr.length, 1, false);
        for (int x = 0; x < abgr.length; x++) img.setPixelRGBA(x, 0, abgr[x]);
        return img;
    }

    @Test
    void modeColourIgnoresTransparentPixels() {
        // ABGR: two red-ish pixels, one blue, two transparent white.
        NativeImage img = image(0xFF0000C8, 0xFF0000CA, 0xFFFF0000, 0x00FFFFFF, 0x00FFFFFF);
        // The expected 0xC90000 is the mean of reds 0xC8 and 0xCA. Those two near pixels count as
        // one colour and beat the single blue one, and the transparent pixels never count.
        assertEquals(0xC90000, MultiplyTintSampling.mostCommonOpaqueRgb(img));
        // With no opaque pixel the result has every bit set rather than being an RGB colour.
        assertEquals(0xFFFFFFFF, MultiplyTintSampling.mostCommonOpaqueRgb(image(0x00FFFFFF)));
        assertEquals(0x808080, MultiplyTintSampling.forMultiply(0x404040, 127.5f));
    }

    @Test
    void raiseMeanLumaScalesOpaquePixelsOnly() {
        // Target 160 doubles the opaque grey 0x50 (80) to 0xA0 (160). That only holds if the alpha
        // 0x08 pixel is left out of the mean, and that pixel also comes back unchanged.
        NativeImage out = MultiplyTintSampling.raiseMeanLuma(image(0xFF505050, 0x08101010), 160f);
        assertEquals(0xFFA0A0A0, out.getPixelRGBA(0, 0));
        assertEquals(0x08101010, out.getPixelRGBA(1, 0));
    }
}
