// Stand-in for JBox2D 2.0's API: a circle centred on its body.
package org.jbox2d.collision;

public class CircleDef extends ShapeDef {
    public float radius;
}
