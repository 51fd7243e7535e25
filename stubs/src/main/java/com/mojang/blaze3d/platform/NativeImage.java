// Stand-in: an image as a plain pixel array, each pixel packed as ABGR; read and written as PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        // The clear flag is ignored and pixels always start zeroed, since Java arrays are zeroed;
        // Minecraft leaves the memory uninitialized when the flag is false.
        pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("not an image");
        }
        NativeImage read = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < read.height; y++) {
            for (int x = 0; x < read.width; x++) {
                read.setPixelRGBA(x, y, swap(image.getRGB(x, y)));
            }
        }
        return read;
    }

    // ARGB and ABGR differ only in where red and blue sit, so one swap converts either way.
    private static int swap(int color) {
        return color & 0xFF00FF00 | (color & 0xFF) << 16 | (color >> 16) & 0xFF;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return y * width + x;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, swap(getPixelRGBA(x, y)));
            }
        }
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    @Override
    public void close() {
        // The pixels live on the Java heap; there is no native memory to free.
    }
}
