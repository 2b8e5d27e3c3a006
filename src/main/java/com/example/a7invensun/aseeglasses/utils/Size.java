/*
 * Holds a pair of ints that only the two-argument constructor sets; there are no setters, so a
 * Size never changes after construction.
 */
package com.example.a7invensun.aseeglasses.utils;

/**
 * A width and height, 0 by 0 until set. RGBTraslateYUVUtils keys its padding offsets on it.
 */
public class Size {
    private int width;
    private int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
