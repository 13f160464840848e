// Stand-in for JBox2D 2.0's API: a shape fixed to a body.
package org.jbox2d.collision;

public abstract class Shape {
    public final float density;
    public final float restitution;

    protected Shape(ShapeDef def) {
        density = def.density;
        restitution = def.restitution;
    }

    public abstract ShapeType getType();

    public abstract float getArea();
}
