// Stand-in for JBox2D 2.0's API: a circle centred on its body.
package org.jbox2d.collision;

public class CircleShape extends Shape {
    private final float radius;

    public CircleShape(CircleDef def) {
        super(def);
        radius = def.radius;
    }

    public ShapeType getType() {
        return ShapeType.CIRCLE_SHAPE;
    }

    public float getArea() {
        return (float) Math.PI * radius * radius;
    }

    public float getRadius() {
        return radius;
    }
}
