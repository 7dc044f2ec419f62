/*
 * The fields are mutable so FreeDrawView can rescale points in place when the view is resized.
 */
package com.HBiSoft.ProGolf.freedrawview;

/**
 * One touch point of a free-hand stroke.
 */
class Point {
    float x;
    float y;

    Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
