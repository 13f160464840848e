// Stand-in for JBox2D 2.0's API: a convex polygon in its body's coordinates.
package org.jbox2d.collision;

import org.jbox2d.common.Vec2;

public class PolygonShape extends Shape {
    private final Vec2[] v;
    private final float area2; // twice the signed area: positive when counter-clockwise
    private final float reach; // farthest vertex from the body's origin

    public PolygonShape(PolygonDef def) {
        super(def);
        v = def.vertices.toArray(new Vec2[0]);
        float a = 0, r = 0;
        for (int i = 0; i < v.length; i++) {
            Vec2 p = v[i], q = v[(i + 1) % v.length];
            a += p.x * q.y - q.x * p.y;
            r = Math.max(r, (float) Math.hypot(p.x, p.y));
        }
        area2 = a;
        reach = r;
    }

    public ShapeType getType() {
        return ShapeType.POLYGON_SHAPE;
    }

    public float getArea() {
        return Math.abs(area2) / 2;
    }

    /**
     * For a point (x, y) in body coordinates: the outward normal of the nearest boundary and the
     * point's distance from it (negative inside), or null when that distance is margin or more.
     */
    public float[] contact(float x, float y, float margin) {
        if (Math.hypot(x, y) >= reach + margin) return null;
        // side flips the normals for clockwise vertices, so either winding works here, unlike
        // JBox2D, which needs counter-clockwise ones.
        float side = area2 > 0 ? 1 : -1;
        float outside = Float.MAX_VALUE, outX = 0, outY = 0; // nearest boundary point, from outside
        float inside = -Float.MAX_VALUE, inX = 0, inY = 0; // nearest edge, from inside
        for (int i = 0; i < v.length; i++) {
            Vec2 a = v[i], b = v[(i + 1) % v.length];
            float ex = b.x - a.x, ey = b.y - a.y, len = (float) Math.hypot(ex, ey);
            float nx = side * ey / len, ny = -side * ex / len;
            float line = (x - a.x) * nx + (y - a.y) * ny;
            if (line > inside) {
                inside = line;
                inX = nx;
                inY = ny;
            }
            float t = Math.max(0, Math.min(1, ((x - a.x) * ex + (y - a.y) * ey) / (len * len)));
            float dx = x - a.x - t * ex, dy = y - a.y - t * ey, d = (float) Math.hypot(dx, dy);
            if (line > 0 && d < outside) {
                outside = d;
                outX = dx / d;
                outY = dy / d;
            }
        }
        if (inside <= 0) return new float[] {inX, inY, inside};
        return outside < margin ? new float[] {outX, outY, outside} : null;
    }
}
