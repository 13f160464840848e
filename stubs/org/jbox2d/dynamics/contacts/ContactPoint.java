// Stand-in for JBox2D 2.0's API: a new contact; velocity is the shapes' relative velocity there.
package org.jbox2d.dynamics.contacts;

import org.jbox2d.common.Vec2;

/**
 * Only velocity here, unlike JBox2D's class, which also holds shapes, position, normal and
 * separation.
 */
public class ContactPoint {
    public Vec2 velocity = new Vec2();
}
