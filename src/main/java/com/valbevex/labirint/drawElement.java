/*
 * Pairs a drawable Path with a center point; setCenter copies coordinates into it.
 */
package com.valbevex.labirint;

import android.graphics.Path;

import org.jbox2d.common.Vec2;

public class drawElement 
{
	Path path;
	Vec2 center;
	
	drawElement(Path in_pth)
	{
		path = in_pth;
		center = new Vec2(0,0);
	}
	public void setCenter (Vec2 cc)
	{
		center.set(cc);
	}
}
