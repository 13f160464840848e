// Stand-in for JBox2D 2.0's API: a 2D vector.
package org.jbox2d.common;

public class Vec2 {
    public float x, y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vec2 v) {
        set(v.x, v.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 sub(Vec2 v) {
        return new Vec2(x - v.x, y - v.y);
    }

    public Vec2 mul(float a) {
        return new Vec2(x * a, y * a);
    }
}
