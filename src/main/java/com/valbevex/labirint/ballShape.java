/*
 * Per-frame ball record: screen position, radius, hole point, timer, state.
 */
package com.valbevex.labirint;

public class ballShape 
{
	float x=0, y=0, radius=0,hl_x,hl_y;
	int time,state;

	ballShape()
	{
	}
}
