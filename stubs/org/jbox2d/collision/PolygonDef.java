// Stand-in for JBox2D 2.0's API: a convex polygon, vertices in body coordinates, either winding.
package org.jbox2d.collision;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.common.Vec2;

public class PolygonDef extends ShapeDef {
    final List<Vec2> vertices = new ArrayList<>();

    public void addVertex(Vec2 v) {
        vertices.add(new Vec2(v.x, v.y));
    }
}
