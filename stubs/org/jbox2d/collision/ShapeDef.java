// Stand-in for JBox2D 2.0's API: what a shape is made of. Friction is kept but not modelled:
// the balls roll, so it would barely slow them.
package org.jbox2d.collision;

public class ShapeDef {
    public float density;
    public float friction;
    public float restitution;
}
