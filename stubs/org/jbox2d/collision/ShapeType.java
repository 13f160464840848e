// Stand-in for JBox2D 2.0's API: the kinds of shape.
package org.jbox2d.collision;

public enum ShapeType {
    CIRCLE_SHAPE,
    POLYGON_SHAPE
}
