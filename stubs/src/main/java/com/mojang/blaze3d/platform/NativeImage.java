// Stand-in for Mojang's NativeImage: an RGBA texture in memory, pixels packed as ABGR ints the way the game stores them.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.IntUnaryOperator;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * useCalloc is ignored here and the pixels live in a Java array, whereas the game's
     * NativeImage allocates native memory for them.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) throw new IOException("Not a readable PNG image");
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.pixels[y * image.width + x] = swapRedBlue(decoded.getRGB(x, y));
            }
        }
        return image;
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage encoded = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                encoded.setRGB(x, y, swapRedBlue(pixels[y * width + x]));
            }
        }
        if (!ImageIO.write(encoded, "png", path.toFile())) throw new IOException("No PNG writer available");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) throw new IllegalArgumentException("Image size mismatch");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    public NativeImage mappedCopy(IntUnaryOperator function) {
        NativeImage copy = new NativeImage(width, height, false);
        for (int i = 0; i < pixels.length; i++) {
            copy.pixels[i] = function.applyAsInt(pixels[i]);
        }
        return copy;
    }

    // ARGB (Java's image layout) and ABGR (the game's) differ only in where red and blue sit.
    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /**
     * close frees nothing here, whereas the game's NativeImage releases its native pixel memory
     * when closed.
     */
    @Override
    public void close() {
    }
}
