// Stand-in for JBox2D 2.0's API: a rigid body without rotation; it moves only when it has mass.
package org.jbox2d.dynamics;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.CircleShape;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.PolygonShape;
import org.jbox2d.collision.Shape;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;

public class Body {
    final Vec2 position = new Vec2();
    final Vec2 velocity = new Vec2();
    final float angle;
    final List<Shape> shapes = new ArrayList<>();
    float mass;
    Object userData;
    Body prev, next;

    Body(BodyDef def) {
        position.set(def.position);
        angle = def.angle;
    }

    public Shape createShape(ShapeDef def) {
        Shape s = def instanceof CircleDef ? new CircleShape((CircleDef) def) : new PolygonShape((PolygonDef) def);
        shapes.add(s);
        return s;
    }

    /**
     * Density times area only; unlike JBox2D, this computes no rotational inertia and does not
     * shift the centre of mass.
     */
    public void setMassFromShapes() {
        mass = 0;
        for (Shape s : shapes) mass += s.density * s.getArea();
    }

    public float getMass() {
        return mass;
    }

    public Vec2 getPosition() {
        return position;
    }

    public void setLinearVelocity(Vec2 v) {
        velocity.set(v);
    }

    public Vec2 getLinearVelocity() {
        return velocity;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public Shape getShapeList() {
        return shapes.isEmpty() ? null : shapes.get(0);
    }

    /** The next body in the world's list; a destroyed body keeps the successor it had. */
    public Body getNext() {
        return next;
    }
}
