/*
 * Works on NativeImage pixels read as ABGR-packed ints (alpha in the top byte, red in the lowest)
 * to support multiply-tinted lookalike textures. mostCommonOpaqueRgb finds a dominant flat color
 * by bucketing channels, and forMultiply scales such a color by 255 divided by a multiply
 * constant. raiseMeanLuma returns a uniformly brightened copy whose mean luma approaches a target,
 * such as one of the template constants here. All three methods that read pixels ignore those with
 * alpha below 16.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

/**
 * CPU helpers for multiply-tinted lookalike textures: sample the most-common opaque color
 * of a texture and scale it against a multiply constant, or raise a texture's mean luma.
 */
public final class MultiplyTintSampling {

    /**
     * Target mean luma values on the 0–255 scale that raiseMeanLuma works in; all are 220 except
     * the cobble value.
     */
    public static final float CHIPPED_TEMPLATE_MEAN_LUMA = 220f;

    public static final float PLANKS_TEMPLATE_MEAN_LUMA = 220f;

    public static final float STONE_TEMPLATE_MEAN_LUMA = 220f;

    public static final float COBBLE_TEMPLATE_MEAN_LUMA = 109f;

    public static final float GRAVEL_TEMPLATE_MEAN_LUMA = 220f;
    public static final float SAND_TEMPLATE_MEAN_LUMA = 220f;

    /**
     * Channels are rounded down to multiples of 8, so red values 37 and 39 both fall in bucket 32.
     */
    private static final int MODE_BUCKET = 8;

    private MultiplyTintSampling() {
    }

    /**
     * Most-common opaque RGB (colors grouped in buckets of 8), or -1 when no pixel is opaque.
     * Samples only the top square when the image is taller than wide.
     */
    public static int mostCommonOpaqueRgb(NativeImage image) {
        Int2IntOpenHashMap counts = new Int2IntOpenHashMap();
        Int2IntOpenHashMap sumR = new Int2IntOpenHashMap();
        Int2IntOpenHashMap sumG = new Int2IntOpenHashMap();
        Int2IntOpenHashMap sumB = new Int2IntOpenHashMap();
        int width = image.getWidth();
        int height = image.getHeight();
        // For a texture taller than wide, such as a 16x256 strip, only the top 16x16 square is
        // counted; zero width leaves height as is and the inner loop does nothing.
        int sampleH = height > width && width > 0 ? width : height;
        for (int y = 0; y < sampleH; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = image.getPixelRGBA(x, y);
                int a = abgr >>> 24 & 255;
                if (a < 16) {
                    continue;
                }
                int r = abgr & 255;
                int g = abgr >> 8 & 255;
                int b = abgr >> 16 & 255;
                int key = packBucket(r, g, b);
                // Channel sums are kept per bucket so the result is the real mean color of the
                // winning bucket's pixels, not the bucket's rounded corner.
                counts.addTo(key, 1);
                sumR.addTo(key, r);
                sumG.addTo(key, g);
                sumB.addTo(key, b);
            }
        }
        if (counts.isEmpty()) {
            return 0xFFFFFFFF;
        }
        // Among equal counts, the first entry met in hash-map order wins.
        int bestKey = 0;
        int bestCount = -1;
        for (Int2IntMap.Entry e : counts.int2IntEntrySet()) {
            if (e.getIntValue() > bestCount) {
                bestCount = e.getIntValue();
                bestKey = e.getIntKey();
            }
        }
        int n = counts.get(bestKey);
        int r = sumR.get(bestKey) / n;
        int g = sumG.get(bestKey) / n;
        int b = sumB.get(bestKey) / n;
        // Packed as 0xRRGGBB with a zero alpha byte, so a real result never equals the all-ones
        // no-pixel value.
        return r << 16 | g << 8 | b;
    }

    private static int packBucket(int r, int g, int b) {
        // Example: r = 37, g = 200, b = 5 packs as 0x20C800.
        return (r / MODE_BUCKET) * MODE_BUCKET << 16
                | (g / MODE_BUCKET) * MODE_BUCKET << 8
                | (b / MODE_BUCKET) * MODE_BUCKET;
    }

    /** Scale a flat sample color by (255 / multiply), clamping each channel. */
    public static int forMultiply(int rgb, float multiply) {
        // Multiply values below 1 are treated as 1, which avoids dividing by zero; example:
        // channel 96 with multiply 192 scales by 1.328 to 127.5, rounding to 128.
        float scale = 255f / Math.max(1f, multiply);
        return clamp255(Math.round((rgb >> 16 & 0xFF) * scale)) << 16
                | clamp255(Math.round((rgb >> 8 & 0xFF) * scale)) << 8
                | clamp255(Math.round((rgb & 0xFF) * scale));
    }

    /**
     * Returns a copy uniformly scaled so the mean Rec.709 luma of opaque pixels matches the
     * target; the copy is left unchanged when the scale is within 2% of 1.
     */
    public static NativeImage raiseMeanLuma(NativeImage source, float targetMeanLuma) {
        int width = source.getWidth();
        int height = source.getHeight();
        double lumaSum = 0;
        int opaque = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = source.getPixelRGBA(x, y);
                int a = abgr >>> 24 & 255;
                if (a < 16) {
                    continue;
                }
                int r = abgr & 255;
                int g = abgr >> 8 & 255;
                int b = abgr >> 16 & 255;
                // Rec.709 luma weights, summed over opaque pixels only.
                lumaSum += 0.2126 * r + 0.7152 * g + 0.0722 * b;
                opaque++;
            }
        }
        // A new image is always returned, even on the early exits, so the source is never
        // modified.
        NativeImage out = new NativeImage(width, height, false);
        out.copyFrom(source);
        // With no opaque pixels, or a total luma under 1, the copy is returned as is rather than
        // dividing by a mean near zero.
        if (opaque == 0 || lumaSum < 1.0) {
            return out;
        }
        double mean = lumaSum / opaque;
        // Example: mean 110 and target 220 give a scale of 2, so a channel of 150 becomes 300 and
        // clamps to 255; clamping can leave the final mean below the target.
        double scale = targetMeanLuma / mean;
        // Example: mean 216 against 220 gives a scale of about 1.0185, inside the 2% band, so the
        // copy stays unchanged.
        if (Math.abs(scale - 1.0) < 0.02) {
            return out;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = source.getPixelRGBA(x, y);
                int a = abgr >>> 24 & 255;
                // Near-transparent pixels keep the values copied from the source.
                if (a < 16) {
                    continue;
                }
                int r = clamp255((int) Math.round((abgr & 255) * scale));
                int g = clamp255((int) Math.round((abgr >> 8 & 255) * scale));
                int b = clamp255((int) Math.round((abgr >> 16 & 255) * scale));
                // Repacks in ABGR order with the original alpha.
                out.setPixelRGBA(x, y, a << 24 | r | g << 8 | b << 16);
            }
        }
        return out;
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
