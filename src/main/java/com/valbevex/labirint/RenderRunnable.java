/*
 * Runs one frame on GameView's handler and then reschedules itself. It steps physics while play_fg
 * is set and rebuilds Balls from every circle body with nonzero mass. In game_type 1 it removes
 * any ball within BALL_SIZE of the end shape's center, moves it to falledBalls with state 1 and
 * timer 100, and plays sound 2 if sound is on.
 */
package com.valbevex.labirint;

import org.jbox2d.collision.CircleShape;
import org.jbox2d.collision.Shape;
import org.jbox2d.collision.ShapeType;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class RenderRunnable implements Runnable 
{
	long lasttime=0l;

	GameView mView;
	
	public RenderRunnable(GameView gView)
	{
		mView = gView;
	}
	
	public void run()
	{
		if (mView != null)
		{
			lasttime = System.currentTimeMillis();
			mView.Balls.clear();
			if (mView.play_fg)
			{
				mView.physicsWorld.update();
			}

			ballShape ball;		 
			
			Body _body = mView.physicsWorld.getBodyList();
			if (_body != null)
				while (true) 
				{
					if (_body.getMass() != 0)
					{
						Shape _shape = _body.getShapeList();
						if (_shape != null)
							if (ShapeType.CIRCLE_SHAPE == _shape.getType())
							{
				
								// Scaling velocity by FRICTION each frame acts as damping.
								_body.setLinearVelocity(_body.getLinearVelocity().mul(mView.FRICTION));
								
								Vec2 vec = _body.getPosition();
								
								Vec2 cc = mView.toScreen(vec);
								
								CircleShape sh = (CircleShape) _shape; 
								
								ball = new ballShape();
								ball.x = cc.x;
								ball.y = cc.y;
								ball.radius = sh.getRadius();
								
								if (mView.game_type == 1)
								{
									drawElement dr = mView.end_shape;
									
									// Distance is measured in world units, so the end center is
									// converted from screen coordinates.
									Vec2 hc = mView.toWorld(dr.center);
									float d=(float) Math.sqrt((hc.x - vec.x)*(hc.x - vec.x)+(hc.y - vec.y)*(hc.y - vec.y)); 
									
									if (d <= mView.BALL_SIZE)
									{
										mView.physicsWorld.destroyBody(_body);
										ball.state = 1; 
										ball.hl_x = dr.center.x;
										ball.hl_y = dr.center.y;
										ball.time = 100;
										mView.falledBalls.add(ball);
										
										if (mView.snd_fg)
										{
											if (ball.state == 1) 
												mView.soundPool.play(2, 1, 1, 0, 0, 1);								
											else
												mView.soundPool.play(1, 1, 1, 0, 0, 1);
										}
									}
								}
								mView.Balls.add(ball);
							}
					}
					_body = _body.getNext();
					if (_body == null) break;
				}

			mView.invalidate();
			long dtime;
			// Limit 30 frames/sec
			dtime = lasttime + 33 - System.currentTimeMillis();
			if(dtime<0) dtime = 0;
			mView.mHandler.postDelayed(this, dtime);	
		}
	}	
}
