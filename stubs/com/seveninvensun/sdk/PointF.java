/*
 * Stand-in for the glasses maker's SDK class of the same name, which no registry serves.
 * It holds only what this library reads: a gaze point as fractions of the view's size.
 */
package com.seveninvensun.sdk;

public class PointF {
    public float x;
    public float y;
}
