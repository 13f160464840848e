/*
 * Builds a random maze level, turns it into physics bodies and draws it with its balls, moving on
 * to the next level once every ball has fallen. StartNewLevel sizes the grid from the level number
 * and calls GenerateLab, which fills labirint, lab_rects and end_pos. It then places balls at dead
 * ends and adds each wall rectangle to physicsWorld as a shape. onDraw draws walls, the goal and
 * the balls, animates balls in falledBalls into their holes, and starts the next level when both
 * ball lists are empty. setLoadingBar and mPreferences must be set before StartNewLevel, which
 * uses both directly.
 */
package com.valbevex.labirint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.ContactListener;
import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;

public class GameView extends View implements ContactListener {

	public Context mContext;
	
	final int SCENE_WIDTH = 480;
	final int SCENE_HEIGHT = 320;

	int mWidth;
	int mHeight;
	float Scale;
	
	public  PhysicsWorld physicsWorld;
	public  SharedPreferences mPreferences;
	
	public Vibrator vibe;    

	
	public Handler mHandler;
	public RenderRunnable update;

	float BALL_SIZE = 0.1f;
	float SCREEN_BALL_SIZE;
	
	/**
	 * Maze coordinates are divided by this to get world units, and world y is flipped around
	 * SCENE_HEIGHT.
	 */
	float indp = 75.0f; // Пикселей сцены на единицу мира
	public float FRICTION;
	
	/**
	 * Size of one maze cell in maze units; wall_width is half a wall's thickness.
	 */
	int SHIFT = 20;
	int wall_width = 1;
	int lab_width;
	int lab_height;
	int ball_count;
	
	int game_difficulty = 1;
	public boolean play_fg;
	boolean levelComplete;
	boolean snd_fg = true;
	boolean vibro_fg = true;
	public int game_type;
	
	float sceneLevelScale;
	float sceneShiftX;
	float sceneShiftY;
	int currentLevel;
	
	Vec2 acc_vec = new Vec2(); 
	
	String level_str;
	
	ArrayList<Vec2> local_vertex= new  ArrayList<Vec2>();
	ArrayList<ballShape> Balls = new  ArrayList<ballShape>();
	ArrayList<ballShape> falledBalls = new  ArrayList<ballShape>();
	
	Paint ballPaint;
	Bitmap ball_texture;
	Bitmap end_texture;
	drawElement end_shape;
	
	RectF rc = new RectF();
	
	boolean already_vibrating = false;
	
	ArrayList<Cell> labirint = new ArrayList<Cell>();
	ArrayList<Rect> lab_rects = new ArrayList<Rect>();
	ArrayList<Point> end_pos= new  ArrayList<Point>();
	
	Random rn = new Random();
	
	private ProgressBar pbWait = null;
	
	DisplayMetrics metrics;
	SoundPool soundPool;
		
	public GameView(Context c)
	{
		super(c);
		mContext = c;

		physicsWorld = new PhysicsWorld();
		physicsWorld.createWorld(this);
		
		physicsWorld.setContactListener(this);
		vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		update = new RenderRunnable(this);
		mHandler = new Handler();
		
		ballPaint = new Paint();
		ballPaint.setDither(true);
		ballPaint.setFilterBitmap(true);
		ballPaint.setAntiAlias(true);
		
		InputStream is = mContext.getResources().openRawResource(R.drawable.ball );
		ball_texture = BitmapFactory.decodeStream(is);
			
		try{
			is.close();
			mContext.getResources().openRawResource(R.drawable.end ).close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		end_texture = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.end);
		end_texture = Bitmap.createScaledBitmap (end_texture, 50, 50, true);
		
		currentLevel = 1;		
		
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(mContext, R.raw.hole, 1);
		soundPool.load(mContext, R.raw.complete, 1);
	}

	/**
	 * Reads "a b" and returns Vec2(b, a), with the order swapped; "1.5 2" gives (2, 1.5). With
	 * fewer than two tokens or a bad number it returns (0,0).
	 */
	public Vec2 parseFloatStr(String str)
	{
		Vec2 res;
		try
		{
			String[] coords = str.split(" ");
			res = new Vec2(Float.parseFloat(coords[1]), Float.parseFloat(coords[0]));
			
		}
		catch(Exception e)
		{
			res = new Vec2(0,0);
		}
		return res;
	
	}
	
	/**
	 * Carves a random maze with a depth-first walk from the centre cell. Each cell's connect holds
	 * walls as bits: 1 top, 2 right, 4 bottom, 8 left, and 15 means the cell has not been visited.
	 */
	void GenerateLab()
	{
		ArrayList<Point> moves = new ArrayList<Point>();
		ArrayList<Point> new_p = new ArrayList<Point>();
		end_pos.clear();
		labirint.clear();
		lab_rects.clear();
		
		for(int i=0; i <lab_width*lab_height; i++)
		{
			Cell ctemp=new Cell();
			ctemp.y=i/lab_width;
			ctemp.x=i%lab_width;
			ctemp.connect=15;
			labirint.add(ctemp);
		}
		for(int i=0; i<lab_width; i++) labirint.get(i).connect|=1;
		for(int i=0; i<lab_height; i++) labirint.get((i+1)*lab_width-1).connect|=2;
		
		//Придумаем лабиринт
		int steps=500000;
		moves.clear();
		int x=lab_width/2;
		int y=lab_height/2;
		int back_cnt=1;
		moves.add(new Point(x,y));
		for(int i=0; i<steps; i++)
		{
			new_p.clear();
			Cell ctemp = labirint.get(y*lab_width+x);
			// Only neighbours still at 15 (not yet visited) can be stepped into.
			if((x<lab_width-1)&&(labirint.get(y*lab_width+x+1).connect==15))new_p.add(new Point(x+1,y));
			if((x>0)&&(labirint.get(y*lab_width+x-1).connect==15))new_p.add(new Point(x-1,y));
			if((y<lab_height-1)&&(labirint.get((y+1)*lab_width+x).connect==15))new_p.add(new Point(x,y+1));
			if((y>0)&&(labirint.get((y-1)*lab_width+x).connect==15))new_p.add(new Point(x,y-1));
			if(new_p.size()>0)
				//Добавить шаг
				{
				back_cnt=1;
	                Point p = new_p.get(rn.nextInt(new_p.size()));
					// A step clears the shared wall on both cells: going right clears bit 2 here
					// and bit 8 in the new cell, and the other directions work the same way.
					if(p.x>x)
					{
						x=x+1;
						ctemp.connect&=13;
						ctemp = labirint.get(y*lab_width+x);
						ctemp.connect&=7;
					}
					if(p.x<x)
					{
						x=x-1;
						ctemp.connect&=7;
						ctemp = labirint.get(y*lab_width+x);
						ctemp.connect&=13;
					}
					if(p.y>y)
					{
						y=y+1;
						ctemp.connect&=11;
						ctemp = labirint.get(y*lab_width+x);
						ctemp.connect&=14;
					}
					if(p.y<y)
					{
						y=y-1;
						ctemp.connect&=14;
						ctemp = labirint.get(y*lab_width+x);
						ctemp.connect&=11;
					}
					moves.add(new Point(x,y));
				}
			else
				//вернуться
				{
					// moves is never shortened. back_cnt walks back through it, one entry further
					// on each stuck step, and is reset to 1 after any forward step.
					if(back_cnt>moves.size()) break;
					// back_cnt is 1 only on the first stuck step after a forward move, so each
					// dead end is recorded once. The balls are placed at these cells.
					if(back_cnt==1) end_pos.add(new Point(x,y));
					//Сдвиг
                        Point p=moves.get(moves.size()-back_cnt);
					x=p.x;
					y=p.y;
					back_cnt=back_cnt+1;
				}
		
		}
		
		//Добавить стены
		//границы
		Rect rc = new Rect(-wall_width, -wall_width, (lab_width)*SHIFT+wall_width,  wall_width);
		lab_rects.add(rc);
		rc = new Rect(-wall_width,(lab_height)*SHIFT-wall_width, (lab_width)*SHIFT+wall_width,  (lab_height)*SHIFT+wall_width);
		lab_rects.add(rc);
		rc = new Rect(-wall_width,-wall_width, wall_width, (lab_height)*SHIFT+wall_width);
		lab_rects.add(rc);
		rc = new Rect((lab_width)*SHIFT-wall_width,-wall_width, (lab_width)*SHIFT+wall_width,  (lab_height)*SHIFT+wall_width);
		lab_rects.add(rc);
		
		
		// Only top and right walls are emitted per cell: a left or bottom wall is the right or top
		// wall of a neighbour, or lies on the border. Row 0 and the last column are skipped
		// because the border strips cover them.
		for(int i=0; i<labirint.size(); i++)
		{
			Cell ctemp= labirint.get(i);
			if(((ctemp.connect&1)!=0) && (i>=lab_width))
			{
				rc = new Rect();
				rc.left = ctemp.x*SHIFT-wall_width;
				rc.right = (ctemp.x+1)*SHIFT+wall_width;
				rc.top = (ctemp.y)*SHIFT-wall_width;
				rc.bottom = (ctemp.y)*SHIFT+wall_width;
				lab_rects.add(rc);
			}
			if(((ctemp.connect&2)!=0) && (i%lab_width!=(lab_width-1)))
			{
				rc = new Rect();
				rc.left = (ctemp.x+1)*SHIFT-wall_width;
				rc.right = (ctemp.x+1)*SHIFT+wall_width;
				rc.top = (ctemp.y)*SHIFT-wall_width;
				rc.bottom = (ctemp.y+1)*SHIFT+wall_width;
				lab_rects.add(rc);
			}
		}
	}
	
	/**
	 * Rebuilds all level state for the given level number; LevelPack is not read.
	 */
	void StartNewLevel(int LevelPack, int level)
	{
		pbWait.setVisibility(View.VISIBLE);
		Toast.makeText(mContext, mContext.getString(R.string.str_tap_to_start), Toast.LENGTH_SHORT).show();
		Vec2 v = new Vec2(0,0);

		//Сгенерировать лабиринт
		lab_height = level+5;
		lab_width = level+5;
		if(lab_width > 23) lab_width = 23;
		if(lab_height > 15) lab_height = 15;
	
		
		// One ball per five columns: 1 ball on level 1 and 4 on level 18. Fewer are placed if the
		// maze has fewer dead ends.
		int ball_cnt = lab_width/5;
		
		GenerateLab();

		// Fits lab_height+1 cells into the 320-unit scene height. For level 1: 320/7/20 ≈ 2.286.
		float lab_scale = (float) SCENE_HEIGHT/(lab_height+1)/SHIFT;
		
		// Scales the 480-unit scene width to the real view width from onSizeChanged.
		sceneLevelScale = lab_scale * mWidth/SCENE_WIDTH;
		
		// Centres the maze horizontally in scene units. Level 1: 10 + (480/2.286 − 140)/2 = 45.
		// The offset is applied after canvas.scale, so it is in maze units.
		sceneShiftX =  SHIFT/2 + ((SCENE_WIDTH/lab_scale) - ((lab_width +1)*SHIFT))/2 ;
		sceneShiftY =  (SHIFT)/2;
		
		
		game_difficulty = 1;
		snd_fg = true;
		vibro_fg = true;

    	try{
            // These defaults stay in force if reading preferences throws.
            snd_fg = mPreferences.getBoolean("key_play_snd", true);
            vibro_fg = mPreferences.getBoolean("key_vibrate", true);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		
		FRICTION = 0.97f;
		play_fg = false;
		ball_count = 0;
		levelComplete=false;
		
		// The ball radius in scene units: 0.1 × 75 = 7.5. It is also used as the goal circle's
		// radius.
		SCREEN_BALL_SIZE = BALL_SIZE*Scale;
		
		physicsWorld.clear();
		falledBalls.clear();
		
		// Each ball starts at the centre of a dead-end cell.
		for(int i=0; (i<ball_cnt)&&(i<end_pos.size()); i++)
		{
			Point p=end_pos.get(i);
			v = toWorldN(new Vec2(p.x*SHIFT+SHIFT/2, p.y*SHIFT+SHIFT/2));
			physicsWorld.addBall(v, BALL_SIZE);
		}
		
		
		
		// The goal sits in the centre cell, where GenerateLab starts carving.
		int stx = lab_width/2;
		int sty = lab_height/2;
		
		Vec2 center = toWorldN(new Vec2( SHIFT*stx +SHIFT/2, SHIFT*sty +SHIFT/2));

		end_shape = new drawElement(new Path());
		end_shape.center = toScreen(center);
		end_shape.path.addCircle(end_shape.center.x, end_shape.center.y, SCREEN_BALL_SIZE , Path.Direction.CW);

		// Each wall rectangle becomes a four-vertex world polygon, added with its centroid as the
		// position.
		for(int r=0; r<lab_rects.size(); r++)
		{
			Rect rc=lab_rects.get(r);
			local_vertex.clear();
			v = toWorldN(new Vec2(rc.left, rc.top));
			local_vertex.add(v);
			v = toWorldN(new Vec2(rc.right, rc.top));
			local_vertex.add(v);
			v = toWorldN(new Vec2(rc.right, rc.bottom));
			local_vertex.add(v);
			v = toWorldN(new Vec2(rc.left, rc.bottom));
			local_vertex.add(v);
			
			v = physicsWorld.FindCentroid(local_vertex);
			physicsWorld.addShape(local_vertex, v.x, v.y, 0, false, Color.BLACK);
				
		}
		
		pbWait.setVisibility(View.INVISIBLE);		
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// Save width and height
		mWidth = w;
		mHeight = h;
	
		// Scale is fixed at indp whatever the view size; fitting to the view is done by
		// sceneLevelScale in onDraw.
		Scale = indp;
	}
	
	/**
	 * Inverse of toWorldN: multiplies by Scale and flips y. World (0.1333, 4.1333) maps back to
	 * (10, 10).
	 */
	public Vec2 toScreen(Vec2 pos)
	{
	  Vec2 outV = new Vec2();
	
	outV.x = Scale*pos.x;	
	outV.y = SCENE_HEIGHT - Scale*pos.y;
	
	return outV;
	}
	
	public Vec2 toScreenSize(Vec2 pos)
	{
	Vec2 outV = new Vec2(pos.x*Scale,pos.y*Scale);
	
	return outV;
	}
	
	public Vec2 toWorld(Vec2 pos)
	{
	
	  Vec2 outV = new Vec2();
	
	outV.x = pos.x/Scale;
	outV.y = (SCENE_HEIGHT - pos.y) / Scale;
	
	return outV;
	}
	
	/**
	 * Uses the constant indp rather than Scale, so it works even before onSizeChanged has set
	 * Scale. For example, (10, 10) gives (0.1333, 4.1333).
	 */
	public Vec2 toWorldN(Vec2 pos)
	{
		Vec2 outV = new Vec2();
		
		outV.x = pos.x/indp;
		outV.y = (SCENE_HEIGHT - pos.y) / indp;
		
		return outV;
	}

	public Vec2 toWorld(float x, float y)
	{
	
	  Vec2 outV = new Vec2();
	
	outV.x = x/Scale;
	outV.y = (SCENE_HEIGHT - y) / Scale;
	
	return outV;
	}

	
	/**
	 * Drawing happens in maze units: scale first, then translate, so both the walls and the ball
	 * positions use maze coordinates.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// A NullPointerException, for example from end_shape before the first StartNewLevel, is
		// logged and the rest of the frame is not drawn.
		try
		{
		canvas.save();
		canvas.scale(sceneLevelScale, sceneLevelScale);
		canvas.translate(sceneShiftX, sceneShiftY);
		
		for(int i = 0; i < lab_rects.size(); i++) 
	 	{
			canvas.drawRect(lab_rects.get(i), ballPaint);
		}
		
		if(game_type == 1)
			DrawTextureInRect(canvas, end_shape.center, BALL_SIZE, end_texture);
		
		for(int i = 0; i < Balls.size(); i++) 
		{
				ballShape ball = Balls.get(i);
				
				// Ball positions are in scene units and radii in world units, so the radius is
				// multiplied by Scale.
				rc.left=ball.x-ball.radius*Scale;
				rc.right=ball.x+ball.radius*Scale;
				rc.top=ball.y-ball.radius*Scale;
				rc.bottom=ball.y+ball.radius*Scale;
				if(ball_texture!=null) canvas.drawBitmap(ball_texture, null, rc, ballPaint);
			 
		}
		
		
		for(int i = 0; i < falledBalls.size(); i++) 
		{
			 ballShape ball = falledBalls.get(i);
			 
			 // Each frame moves the ball toward its hole; once it is close enough it shrinks by 5%
			 // per frame.
			 if(transformBall(ball) == true)
			 {
				 ball.radius *= 0.95;
			 }
			 
			 rc.left=ball.x-ball.radius*Scale;
			 rc.right=ball.x+ball.radius*Scale;
			 rc.top=ball.y-ball.radius*Scale;
			 rc.bottom=ball.y+ball.radius*Scale;
			 if(ball_texture!=null) canvas.drawBitmap(ball_texture, null, rc, ballPaint);
				
			 ball.time--;
			 
			 // A fallen ball is dropped when its frame counter runs out or it has shrunk below
			 // 0.01. i is stepped back so the next ball isn't skipped.
			 if((ball.time <= 0) || (ball.radius < 0.01f))
			 {
				 falledBalls.remove(i--);

			 }

			 
			 // Runs inside the loop, so the level ends only on a frame that removes the last
			 // fallen ball while Balls is empty.
			 if((Balls.size() == 0) && (falledBalls.size() == 0))
			 {
				Vibrate(30);
				 // The level number stops at 18, matching LevelAdapter's count, and the highest
				 // reached level is saved under util.open_max_str.
				 if(currentLevel < 18) currentLevel++; 
					
				 int openMAXLevel = mPreferences.getInt(util.open_max_str, 1);
					 
				 if(currentLevel > openMAXLevel)
				 {
					 	SharedPreferences.Editor localEditor = mPreferences.edit();
					 	localEditor.putInt(util.open_max_str, currentLevel);
					 	localEditor.commit();
				 }
				 
				 play_fg = false;
				physicsWorld.setGrav(0, 0);
				StartNewLevel(0, currentLevel);
				 // StartNewLevel has just cleared falledBalls, so the loop must not go on.
				 break;
			 }
		}
					
		
		canvas.restore();
		}
		
		catch ( NullPointerException e )
		{
			e.printStackTrace();
		}

	}
	
	void  DrawTextureInRect(Canvas canvas, Vec2 c, float r, Bitmap texture)
	{
		rc.left=c.x-Scale*r;
		rc.right=c.x+Scale*r;
		rc.top=c.y-Scale*r;
		rc.bottom=c.y+Scale*r;
		if(texture!=null) canvas.drawBitmap(texture, null, rc, ballPaint);
	}
	
	/**
	 * Moves the ball toward (hl_x, hl_y) by at most 5% of SCREEN_BALL_SIZE per axis (0.375 units).
	 * It returns true once the remaining distance, converted to world units, is within 0.05.
	 */
	private boolean transformBall(ballShape ball)
	{
		boolean ret_val = false;
		
		float max_shift = 0.05f * SCREEN_BALL_SIZE;
		float shift_x = Math.abs(ball.x - ball.hl_x);
		if(shift_x > max_shift) shift_x = max_shift;
		
		float shift_y = Math.abs(ball.y - ball.hl_y);
		if(shift_y >  max_shift) shift_y = max_shift;
		

		if(ball.x > ball.hl_x) ball.x -= shift_x;
		else ball.x += shift_x;
		
		if(ball.y > ball.hl_y) ball.y -= shift_y;
		else ball.y += shift_y;
		
		
		float dest = (float) (Math.sqrt((ball.x - ball.hl_x) * (ball.x - ball.hl_x) + 
				(ball.y - ball.hl_y) * (ball.y - ball.hl_y))/Scale);
		
		if(dest > 0.05) ret_val = false;
        else  ret_val = true;
		
		return ret_val;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
	   	// The first release after a level starts only sets play_fg. Later releases in game type 2
	   	// drop a ball where the touch landed, at most 15 per level.
	   	if((action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_UP))
    	{
    		if(play_fg == false)
    			play_fg = true;
    		else
    		{
    			if(game_type == 2)
    			{
    				if(ball_count < 15)
    				{
    					// Undoes the onDraw scale and translate to get maze units, then converts
    					// to world units.
    					physicsWorld.addBall(toWorld(x/sceneLevelScale - sceneShiftX, y/sceneLevelScale - sceneShiftY), BALL_SIZE);
    					ball_count++;
    				}
    				
    			}

    			
    		}
    	}
		
		return true;
	}

	
	@Override
	public void add(ContactPoint point) 
	{
		// Vibration length in ms is 2 × game_difficulty × contact speed. At difficulty 1, a speed
		// of 3 gives 6 ms; speeds of 0.5 or less give no vibration.
		float vel = (game_difficulty * 2) * FloatMath.sqrt(point.velocity.x*point.velocity.x + point.velocity.y*point.velocity.y);
	
		if(vel > 1)
			Vibrate((int) vel);
	}

	@Override
	public void persist(ContactPoint point) 
	{
	}

	@Override
	public void remove(ContactPoint point) 
	{
	}

	@Override
	public void result(ContactResult contactResult) 
	{
	}
	
	/**
	 * Does nothing when vibration is off in preferences (vibro_fg).
	 */
	void Vibrate(int time)
	{
		if(already_vibrating == false) 
		{
			if(vibro_fg)
			{
				already_vibrating = true;
				vibe.vibrate(time); //В милисекундах
				already_vibrating = false;
			}
		}
	}
	
	public void setLoadingBar(ProgressBar loading)
	{
		pbWait = loading;
	}


}
