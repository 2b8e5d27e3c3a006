/*
 * Converts and pads camera frames. It packs 24-bit RGB bytes into int pixels, turns those into a
 * 4:2:0 YUV frame with interleaved chroma, and turns such a frame back into RGB or BGR. It also
 * centers YUV or RGB frames inside larger dimensions, such as a height rounded up by
 * get32ModeHeight. The padding methods keep their fill arrays or offsets in static fields, rebuilt
 * only when the target size passed in changes, so all callers share that cache.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.util.Log;

import java.util.Arrays;

public class RGBTraslateYUVUtils {
    private static final String TAG = "Asapp_RGBTraslateUtils";
    private static byte[] mode64WYBytes;
    private static byte[] mode64WUVBytes;
    private static byte[] mode64HYBytes;
    private static byte[] mode64HUVBytes;
    private static int mode64Width;
    private static int mode64Height;

    private static byte[] mode32HeightYBytes;
    private static byte[] mode32HeightUVBytes;
    private static int mode32Height;

    private static Size rgbMode32Size = new Size();
    private static int rgbModeH32Offset = 0;
    private static Size rgbMode128Size = new Size();
    private static int rgbModeW128Offset = 0;
    private static int rgbModeH128Offset = 0;

    /**
     * Packs each triple into 0xRRGGBB with alpha left at 0; masking with 0xff undoes byte sign
     * extension, so byte -1 becomes 255.
     */
    public static int[] rgb24ToPixel(byte[] data, int w, int h) {
        int[] colors = new int[data.length / 3];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int r = data[(i + j * w) * 3];
                int g = data[(i + j * w) * 3 + 1];
                int b = data[(i + j * w) * 3 + 2];
                colors[i + j * w] = ((0xff & r) << 16) | ((0xff & g) << 8) | (0xff & b);
            }
        }
        return colors;
    }

    /**
     * Output is width * height luma bytes, then width * height / 2 chroma bytes with U before V
     * per 2x2 block; luma is clamped to at least 16.
     */
    public static byte[] rgb2YCbCr420(int[] pixels, int width, int height) {
        int len = width * height;
        byte[] yuv = new byte[len * 3 / 2];
        int y, u, v;
        int r, g, b;
        int index = 0, pos = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pos = i * width + j;
                b = pixels[pos] & 0x000000FF;
                g = (pixels[pos] >> 8) & 0x000000FF;
                r = (pixels[pos] >> 16) & 0x000000FF;
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);
                yuv[pos] = (byte) y;
                // All four pixels of a 2x2 block write the same chroma pair, so the block keeps
                // the values of the last pixel visited.
                index = len + (i >> 1) * width + (j & ~1);
                yuv[index + 0] = (byte) u;
                yuv[index + 1] = (byte) v;
            }
        }
        return yuv;
    }

    /**
     * Takes the first byte of each chroma pair as U and the second as V, both minus 128, with
     * fixed-point factors over 256; Y gets no 16 offset. For Y = 100 and U = V = 128 every channel
     * is 100. rgb needs w * h * 3 bytes.
     */
    public static void NV212RGBorBGR(byte[] data, int w, int h, byte[] rgb, boolean isRGB) {
        final int frameSize = w * h;
        int Y = 0;
        int U = 0;
        int V = 0;
        for (int j = 0, yp = 0; j < h; j++) {
            int uvp = frameSize + (j >> 1) * w;
            for (int i = 0; i < w; i++, yp++) {
                Y = 0xff & data[yp];
                int uvOffset = uvp + (i & ~1);
                U = (0xff & data[uvOffset]) - 128;
                V = (0xff & data[uvOffset + 1]) - 128;
                int R = Y + ((V * 360) >> 8);
                int G = Y - ((184 * V + 88 * U) >> 8);
                int B = Y + ((455 * U) >> 8);
                R = R > 255 ? 255 : Math.max(R, 0);
                G = G > 255 ? 255 : Math.max(G, 0);
                B = B > 255 ? 255 : Math.max(B, 0);
                if (isRGB) {
                    rgb[yp * 3] = (byte) R;
                    rgb[yp * 3 + 1] = (byte) G;
                    rgb[yp * 3 + 2] = (byte) B;
                } else {
                    rgb[yp * 3] = (byte) B;
                    rgb[yp * 3 + 1] = (byte) G;
                    rgb[yp * 3 + 2] = (byte) R;
                }
            }
        }
    }

    /**
     * Rounds up to a multiple of 32: 1080 gives 1111 / 32 * 32 = 1088, while 480 stays 480.
     */
    public static int get32ModeHeight(int height) {
        return (height + 31) / 32 * 32;
    }

    /**
     * Centers a 4:2:0 frame vertically in mode32Height rows of the same width; newBytes must hold
     * width * mode32Height * 3 / 2 bytes. The fill arrays are cached by height alone.
     */
    public static void changeToMode32Height(byte[] bytes32Mode, byte[] newBytes, int width, int height, int mode32Height) {
        if (bytes32Mode == null || newBytes == null) {
            Log.w(TAG, "changeToMode32Height: null");
            return;
        }
        if (RGBTraslateYUVUtils.mode32Height != mode32Height) {
            RGBTraslateYUVUtils.mode32Height = mode32Height;
            // For width 1920, height 1080 and mode32Height 1088, addH is 8, so each luma pad is
            // 7680 bytes (4 rows) and each chroma pad 3840 bytes (2 rows).
            int addH = mode32Height - height;
            mode32HeightYBytes = new byte[(addH * width) / 2];
            Arrays.fill(mode32HeightYBytes, (byte) 16);
            mode32HeightUVBytes = new byte[(addH / 2 * width) / 2];
            Arrays.fill(mode32HeightUVBytes, (byte) 127);
        }

        int oldYSize = height * width;
        int newYSize = mode32Height * width;
        // Luma goes top pad, source, bottom pad; chroma repeats that pattern from newYSize.
        System.arraycopy(mode32HeightYBytes, 0, newBytes, 0, mode32HeightYBytes.length);
        System.arraycopy(bytes32Mode, 0, newBytes, mode32HeightYBytes.length, oldYSize);
        System.arraycopy(mode32HeightYBytes, 0, newBytes, oldYSize + mode32HeightYBytes.length, mode32HeightYBytes.length);
        System.arraycopy(mode32HeightUVBytes, 0, newBytes, newYSize, mode32HeightUVBytes.length);
        System.arraycopy(bytes32Mode, oldYSize, newBytes, newYSize + mode32HeightUVBytes.length, oldYSize / 2);
        System.arraycopy(mode32HeightUVBytes, 0, newBytes, newYSize + mode32HeightUVBytes.length + oldYSize / 2, mode32HeightUVBytes.length);
    }

    /**
     * Pads on all four sides, copying row by row because each source row lands at the wider
     * mode64Width stride.
     */
    public static void changeToMode128WH(byte[] bytes128Mode, byte[] newBytes, int width, int height, int mode64Width, int mode64Height) {
        if (bytes128Mode == null || newBytes == null) {
            Log.w(TAG, "changeTo64Mode: bytes null");
            return;
        }
        if (RGBTraslateYUVUtils.mode64Width != mode64Width || RGBTraslateYUVUtils.mode64Height != mode64Height) {
            RGBTraslateYUVUtils.mode64Width = mode64Width;
            RGBTraslateYUVUtils.mode64Height = mode64Height;
            // For 1200x720 into 1280x768, each side gets 40 bytes, each luma pad 24 rows (30720
            // bytes) and each chroma pad 12 rows (15360 bytes).
            int addW = mode64Width - width;
            mode64WYBytes = new byte[addW / 2]; //Y分量左右
            Arrays.fill(mode64WYBytes, (byte) 16);
            mode64WUVBytes = new byte[addW / 2]; //UV分量左右
            Arrays.fill(mode64WUVBytes, (byte) 127);
            int addH = mode64Height - height;
            mode64HYBytes = new byte[(addH * mode64Width) / 2]; //Y分量上下
            Arrays.fill(mode64HYBytes, (byte) 16);
            mode64HUVBytes = new byte[(addH / 2 * mode64Width) / 2]; //UV分量上下
            Arrays.fill(mode64HUVBytes, (byte) 127);
        }

        int oldYSize = width * height;
        int newYSize = mode64Height * mode64Width;
        System.arraycopy(mode64HYBytes, 0, newBytes, 0, mode64HYBytes.length);
        int offsetIndex = mode64HYBytes.length;
        for (int i = 0; i < height; i++) {
            System.arraycopy(mode64WYBytes, 0, newBytes, offsetIndex + i * mode64Width, mode64WYBytes.length);
            System.arraycopy(bytes128Mode, i * width, newBytes, offsetIndex + mode64WYBytes.length + i * mode64Width, width);
            System.arraycopy(mode64WYBytes, 0, newBytes, offsetIndex + mode64WYBytes.length + width + i * mode64Width, mode64WYBytes.length);
        }
        System.arraycopy(mode64HYBytes, 0, newBytes, offsetIndex + height * mode64Width, mode64HYBytes.length);

        System.arraycopy(mode64HUVBytes, 0, newBytes, newYSize, mode64HUVBytes.length);
        offsetIndex = newYSize + mode64HUVBytes.length;
        // Interleaved chroma rows are width bytes wide, like luma rows, so the same side pads fit;
        // there are height / 2 of them.
        for (int i = 0; i < height / 2; i++) {
            System.arraycopy(mode64WUVBytes, 0, newBytes, offsetIndex + i * mode64Width, mode64WUVBytes.length);
            System.arraycopy(bytes128Mode, oldYSize + i * width, newBytes, offsetIndex + mode64WUVBytes.length + i * mode64Width, width);
            System.arraycopy(mode64WUVBytes, 0, newBytes, offsetIndex + mode64WUVBytes.length + width + i * mode64Width, mode64WUVBytes.length);
        }
        System.arraycopy(mode64HUVBytes, 0, newBytes, offsetIndex + (height * mode64Width) / 2, mode64HUVBytes.length);
    }

    public static byte[] changRgbToMode32Height(byte[] bytes32Mode, int width, int height, int mode32Width, int mode32Height) {
        if (rgbMode32Size.getHeight() != mode32Height || rgbMode32Size.getWidth() != mode32Width) {
            // Half the added rows times mode32Width * 3 bytes: 720 to 736 rows at width 1280 gives
            // 8 * 1280 * 3 = 30720.
            rgbModeH32Offset = ((mode32Height - height) / 2) * mode32Width * 3;
            rgbMode32Size = new Size(mode32Width, mode32Height);
        }
        // A fresh zeroed array each call, so the padding is black; the source is copied as one
        // block, with no horizontal padding.
        byte[] newFrame = new byte[mode32Width * mode32Height * 3];
        System.arraycopy(bytes32Mode, 0, newFrame, rgbModeH32Offset, width * height * 3);
        return newFrame;
    }

    public static byte[] changRgbToMode128WH(byte[] bytes128Mode, int width, int height, int mode128Width, int mode128Height) {
        if (rgbMode128Size.getHeight() != mode128Height || rgbMode128Size.getWidth() != mode128Width) {
            // Both offsets are in bytes: for 1200x720 into 1280x768 they are 40 * 3 = 120 and 24 *
            // 1280 * 3 = 92160.
            rgbModeW128Offset = ((mode128Width - width) / 2) * 3;
            rgbModeH128Offset = (((mode128Height - height) / 2) * mode128Width) * 3;
            rgbMode128Size = new Size(mode128Width, mode128Height);
        }
        byte[] newFrames = new byte[mode128Height * mode128Width * 3];
        for (int i = 0; i < height; i++) {
            System.arraycopy(bytes128Mode, i * width * 3, newFrames, i * mode128Width * 3 + rgbModeH128Offset + rgbModeW128Offset, width * 3);
        }
        return newFrames;
    }
}
