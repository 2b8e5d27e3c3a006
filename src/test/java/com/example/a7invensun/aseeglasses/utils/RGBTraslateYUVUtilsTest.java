/*
 * Pins RGBTraslateYUVUtils' conversions and padding helpers against small hand-built frames, with
 * every output byte written out. The conversion tests cover packed RGB to planar YUV 4:2:0, and
 * NV21 to RGB or BGR. The padding tests cover centring a YUV frame in a taller or a larger buffer,
 * null buffers, and centring RGB frames.
 */
package com.example.a7invensun.aseeglasses.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric only for android.util.Log on the null-buffer path. The class caches padding by
// target size in static fields, so each test pads to a size of its own.
@RunWith(RobolectricTestRunner.class)
public class RGBTraslateYUVUtilsTest {

    /**
     * Casts each int to a byte, so 128 to 255 wrap to negative bytes. This lets the tests write
     * samples as unsigned values.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void rgb24ToYuv420GivesYPlaneThenUvPairsPerBlock() {
        // 4x2: a white 2x2 block on the left, a red one on the right, red as each pixel's first byte.
        byte[] rgb = bytes(255, 255, 255, 255, 255, 255, 255, 0, 0, 255, 0, 0,
                255, 255, 255, 255, 255, 255, 255, 0, 0, 255, 0, 0);
        byte[] yuv = RGBTraslateYUVUtils.rgb2YCbCr420(RGBTraslateYUVUtils.rgb24ToPixel(rgb, 4, 2), 4, 2);
        // The whole Y plane comes first, row by row, then one U and V pair for each 2x2 block in
        // order. White gives Y 235 with U and V 128, and red gives Y 82, U 90, V 240.
        assertArrayEquals(bytes(235, 235, 82, 82, 235, 235, 82, 82, 128, 128, 90, 240), yuv);
    }

    @Test
    public void nv21ToRgbOrBgrSwapsOnlyTheOuterBytes() {
        // 2x2, Y 128, one chroma pair: U 128 then V 228.
        byte[] yuv = bytes(128, 128, 128, 128, 128, 228);
        byte[] rgb = new byte[12];
        RGBTraslateYUVUtils.NV212RGBorBGR(yuv, 2, 2, rgb, true);
        // V is 100 above neutral and U is neutral. This pushes the first byte past 255, where it
        // clips, and lowers the middle one to 57, while the third stays at 128. So true gives red,
        // green, blue order, and false gives blue, green, red.
        assertArrayEquals(bytes(255, 57, 128, 255, 57, 128, 255, 57, 128, 255, 57, 128), rgb);
        RGBTraslateYUVUtils.NV212RGBorBGR(yuv, 2, 2, rgb, false);
        assertArrayEquals(bytes(128, 57, 255, 128, 57, 255, 128, 57, 255, 128, 57, 255), rgb);
    }

    @Test
    public void changeToMode32HeightCentresTheFrameBetweenPaddingRows() {
        int height = RGBTraslateYUVUtils.get32ModeHeight(4);
        byte[] source = bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 101, 102, 103, 104, 105, 106, 107, 108);
        byte[] padded = new byte[4 * height * 3 / 2];
        // The padded length works out only if get32ModeHeight(4) is 32. The Y plane is then 4 by
        // 32 = 128 bytes and the chroma plane 64. The 4 source rows sit after (32 - 4) / 2 = 14
        // padding rows, at offset 56. The 2 chroma rows sit after 7 rows, at 128 + 28 = 156. Luma
        // padding is 16 and chroma padding 127.
        RGBTraslateYUVUtils.changeToMode32Height(source, padded, 4, 4, height);

        byte[] expected = new byte[padded.length];
        Arrays.fill(expected, 0, 128, (byte) 16);        // 14 rows, 4 source rows, 14 rows
        Arrays.fill(expected, 128, 192, (byte) 127);     // 7 rows, 2 source rows, 7 rows
        System.arraycopy(source, 0, expected, 56, 16);
        System.arraycopy(source, 16, expected, 156, 8);
        assertArrayEquals(expected, padded);
    }

    @Test
    public void changeToMode128WHPadsEveryRowAndAddsRowsAboveAndBelow() {
        byte[] source = bytes(1, 2, 3, 4, 5, 6, 7, 8, 101, 102, 103, 104);
        byte[] padded = new byte[6 * 8 * 3 / 2];
        // Width goes from 2 to 6 and height from 4 to 8. Each Y row gets (6 - 2) / 2 = 2 bytes on
        // either side, with 2 rows above and below. The interleaved chroma rows are as wide in
        // bytes as the Y rows, so they get the same 2 bytes and one row above and below.
        RGBTraslateYUVUtils.changeToMode128WH(source, padded, 2, 4, 6, 8);
        assertArrayEquals(bytes(
                16, 16, 16, 16, 16, 16,
                16, 16, 16, 16, 16, 16,
                16, 16, 1, 2, 16, 16,
                16, 16, 3, 4, 16, 16,
                16, 16, 5, 6, 16, 16,
                16, 16, 7, 8, 16, 16,
                16, 16, 16, 16, 16, 16,
                16, 16, 16, 16, 16, 16,
                127, 127, 127, 127, 127, 127,
                127, 127, 101, 102, 127, 127,
                127, 127, 103, 104, 127, 127,
                127, 127, 127, 127, 127, 127), padded);
    }

    @Test
    public void yuvPaddingWritesNothingWhenABufferIsNull() {
        byte[] untouched = new byte[96];
        // A null source leaves the target's zeros untouched.
        RGBTraslateYUVUtils.changeToMode32Height(null, untouched, 2, 2, 64);
        RGBTraslateYUVUtils.changeToMode128WH(null, untouched, 2, 2, 8, 8);
        assertArrayEquals(new byte[96], untouched);
        // A null target passes only if neither helper throws.
        RGBTraslateYUVUtils.changeToMode32Height(new byte[6], null, 2, 2, 64);
        RGBTraslateYUVUtils.changeToMode128WH(new byte[6], null, 2, 2, 8, 8);
    }

    /**
     * Pixels here are 3 bytes each, so a one-pixel shift moves a row by 3 bytes. A padding row is
     * 3 bytes per pixel of target width, and padding stays 0.
     */
    @Test
    public void rgbPaddingPlacesTheFrameAtItsCentringOffsets() {
        // 2x1 into 2x3: one zero row above and below.
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0, 0, 0),
                RGBTraslateYUVUtils.changRgbToMode32Height(bytes(1, 2, 3, 4, 5, 6), 2, 1, 2, 3));
        // 1x2 into 3x4: each row one pixel in, one row down.
        assertArrayEquals(bytes(
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 2, 3, 0, 0, 0,
                0, 0, 0, 4, 5, 6, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0),
                RGBTraslateYUVUtils.changRgbToMode128WH(bytes(1, 2, 3, 4, 5, 6), 1, 2, 3, 4));
    }
}
