// Stand-in for JBox2D 2.0's API: moves the bodies that have mass under gravity and keeps circles
// out of polygons and of each other. Each step is cut into four sub-steps at least, and into more
// where a circle would move over half its radius in one, so that a circle cannot pass through a
// thin wall and resting circles barely sink into each other.
package org.jbox2d.dynamics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.CircleShape;
import org.jbox2d.collision.PolygonShape;
import org.jbox2d.collision.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.contacts.ContactPoint;

public class World {
    private static final float SLOP = 0.005f; // shapes this close still count as touching

    private final Vec2 gravity = new Vec2();
    private Body bodyList;
    private ContactListener listener;
    private Set<List<Shape>> touching = new HashSet<>();
    private Set<List<Shape>> touchingNow;

    /**
     * The bounds and doSleep are ignored, so unlike in JBox2D no body is frozen outside the bounds
     * or put to sleep.
     */
    public World(AABB worldAABB, Vec2 gravity, boolean doSleep) {
        this.gravity.set(gravity);
    }

    /** Sub-stepping is always on here, so this changes nothing. */
    public void setContinuousPhysics(boolean flag) {
    }

    public void setGravity(Vec2 g) {
        gravity.set(g);
    }

    public void setContactListener(ContactListener listener) {
        this.listener = listener;
    }

    public Body getBodyList() {
        return bodyList;
    }

    public Body createBody(BodyDef def) {
        Body b = new Body(def);
        b.next = bodyList;
        if (bodyList != null) bodyList.prev = b;
        bodyList = b;
        return b;
    }

    /** Takes the body out of the list; it keeps its next, so a walk over the list can go on. */
    public void destroyBody(Body b) {
        if (b.prev != null) b.prev.next = b.next;
        else if (bodyList == b) bodyList = b.next;
        if (b.next != null) b.next.prev = b.prev;
        b.prev = null;
    }

    public void step(float dt, int iterations) {
        List<Body> bodies = new ArrayList<>();
        int subSteps = 4;
        for (Body b = bodyList; b != null; b = b.next) {
            bodies.add(b);
            if (b.mass == 0) continue;
            float reach = (float) Math.hypot(b.velocity.x + gravity.x * dt, b.velocity.y + gravity.y * dt) * dt;
            for (Shape s : b.shapes)
                if (s instanceof CircleShape)
                    subSteps = Math.max(subSteps, (int) Math.ceil(2 * reach / ((CircleShape) s).getRadius()));
        }
        float h = dt / subSteps;
        touchingNow = new HashSet<>();
        for (int n = 0; n < subSteps; n++) {
            for (Body b : bodies) {
                if (b.mass == 0) continue;
                b.velocity.set(b.velocity.x + gravity.x * h, b.velocity.y + gravity.y * h);
                b.position.set(b.position.x + b.velocity.x * h, b.position.y + b.velocity.y * h);
            }
            // moving bodies against each other first, then against the fixed ones, which win
            for (int k = 0; k < 2 * Math.max(1, iterations); k++)
                for (int i = 0; i < bodies.size(); i++) {
                    Body a = bodies.get(i);
                    if (a.mass == 0) continue;
                    for (int j = 0; j < bodies.size(); j++) {
                        Body b = bodies.get(j);
                        if (k % 2 == 0 ? b.mass > 0 && j > i : b.mass == 0) collide(a, b);
                    }
                }
        }
        touching = touchingNow;
    }

    private void collide(Body a, Body b) {
        for (Shape sa : a.shapes)
            for (Shape sb : b.shapes) {
                if (sa instanceof CircleShape) collide(a, (CircleShape) sa, b, sb);
                else if (sb instanceof CircleShape) collide(b, (CircleShape) sb, a, sa);
            }
    }

    private void collide(Body cb, CircleShape cs, Body ob, Shape os) {
        float r = cs.getRadius();
        float dx = cb.position.x - ob.position.x, dy = cb.position.y - ob.position.y;
        float nx, ny, dist;
        if (os instanceof CircleShape) {
            float len = (float) Math.hypot(dx, dy);
            dist = len - ((CircleShape) os).getRadius();
            if (dist >= r + SLOP) return;
            nx = len > 0 ? dx / len : 0;
            ny = len > 0 ? dy / len : 1;
        } else {
            float cos = (float) Math.cos(ob.angle), sin = (float) Math.sin(ob.angle);
            float[] c = ((PolygonShape) os).contact(cos * dx + sin * dy, cos * dy - sin * dx, r + SLOP);
            if (c == null) return;
            nx = cos * c[0] - sin * c[1];
            ny = sin * c[0] + cos * c[1];
            dist = c[2];
        }
        float rvx = cb.velocity.x - ob.velocity.x, rvy = cb.velocity.y - ob.velocity.y;
        List<Shape> pair = List.of(cs, os);
        // Only add is ever called here; unlike JBox2D, this never calls persist, remove or result.
        if (touchingNow.add(pair) && !touching.contains(pair) && listener != null) {
            ContactPoint point = new ContactPoint();
            point.velocity.set(rvx, rvy);
            listener.add(point);
        }
        float depth = r - dist;
        if (depth <= 0) return;
        float ic = cb.mass > 0 ? 1 / cb.mass : 0, io = ob.mass > 0 ? 1 / ob.mass : 0, sum = ic + io;
        cb.position.set(cb.position.x + nx * depth * ic / sum, cb.position.y + ny * depth * ic / sum);
        ob.position.set(ob.position.x - nx * depth * io / sum, ob.position.y - ny * depth * io / sum);
        float vn = rvx * nx + rvy * ny;
        if (vn >= 0) return;
        float j = -(1 + Math.max(cs.restitution, os.restitution)) * vn / sum;
        cb.velocity.set(cb.velocity.x + nx * j * ic, cb.velocity.y + ny * j * ic);
        ob.velocity.set(ob.velocity.x - nx * j * io, ob.velocity.y - ny * j * io);
    }
}
