/*
 * Wraps a JBox2D World bounded by a 40-by-40 box around the origin, starting with zero gravity so
 * bodies stay still until setGrav supplies a tilt vector. createWorld must run before any other
 * method, because every call goes through the world it builds. Balls are added as dynamic circles
 * and other pieces as polygons tagged with a color. update advances one fixed step, and callers
 * walk getBodyList to draw and test bodies.
 */
package com.valbevex.labirint;

import java.util.ArrayList;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.ContactListener;
import org.jbox2d.dynamics.World;

public class PhysicsWorld 
{
	/**
	 * Fixed step length, so simulated speed depends on how often update is called, not on real
	 * elapsed time.
	 */
	private float 
		_timeStep = 1.0f / 30.0f;
	private int 
		_iterations = 1;
	private AABB
		_worldAABB;
	private World
		_myWorld;
	GameView mView;
	public PhysicsWorld()
	{
	}
	
	public void createWorld(GameView gameView)
	{
		mView = gameView;
		_worldAABB = new AABB();
		_worldAABB.lowerBound.set(new Vec2(-20.0f, -20.0f));
		_worldAABB.upperBound.set(new Vec2(20.0f, 20.0f));
		Vec2 gravity = new Vec2(0.0f, 0.0f);
		boolean doSleep = false;
		// Sleeping is off, so resting bodies still react when gravity changes.
		_myWorld = new World(_worldAABB, gravity, doSleep);	    
		_myWorld.setContinuousPhysics(false);
	}

	public void setGrav(float x, float y)
	{
		_myWorld.setGravity(new Vec2(x, y)); 
	}
	
	public void addBall(Vec2 pos,float r) 
	{
	    BodyDef _ballBody = new BodyDef(); 
	    _ballBody.position.set(pos);
	    Body ballBody = _myWorld.createBody(_ballBody);
	    CircleDef _ballShape = new CircleDef(); 
	    _ballShape.radius = r; 
		_ballShape.density = 5.0f;
		_ballShape.friction = 0.2f;
		_ballShape.restitution = 0;
	    ballBody.createShape(_ballShape); 
	    // Mass comes from density 5 and the radius, which makes the ball dynamic.
	    ballBody.setMassFromShapes(); 
	}   
	
	// Centroid of a polygon given by its vertices
	public Vec2 FindCentroid(ArrayList<Vec2> vx) {
		
		double  area;
		double  xcentroid, ycentroid;
		 
		int cnt = vx.size();
		int i;
	 
		area = 0;
		xcentroid = 0;
		ycentroid = 0;
	 
		// Shoelace sums, where t is twice the signed triangle area with the origin. For example,
		// the square (0,0),(2,0),(2,2),(0,2) gives area 4 and centroid (1,1). Clockwise input
		// gives a negative area but the same centroid, and zero area divides by zero.
		for(i = 0; i < cnt; i++) {
	 
			Vec2 x1 = vx.get(i);
			Vec2 x2;
	 
			if(i == cnt-1) x2 = vx.get(0);
			else x2 = vx.get(i+1);
			
			double t = (x1.x * x2.y - x2.x * x1.y);
			area+= t;
			
			xcentroid += (x1.x + x2.x) * t;
			ycentroid += (x1.y + x2.y) * t;
		}
	 
		area/= 2;
		xcentroid/= 6 * area;
		ycentroid/= 6 * area;
        
		return new Vec2((float)xcentroid,(float)ycentroid);
		}	
	
    public void addShape (ArrayList<Vec2> vertx, float x, float y, float angle, boolean dynamic,int color) 
    {
		addShape(vertx, x, y, angle, dynamic, new Vec2(0,0),color);
    }	
	
    public void addShape (ArrayList<Vec2> vertx, float x, float y, float angle, boolean dynamic,Vec2 LinearVelocity,int color) 
    {
	    BodyDef _groundBody = new BodyDef();
	    // A position of (0,0) means the body is placed at the polygon's centroid.
	    if(x ==0 && y == 0)
	    {
	    	_groundBody.position.set(FindCentroid(vertx));
	    }
	    else
	    	_groundBody.position.set(x, y); 
	    _groundBody.angle = angle;

	    Body groundBody = _myWorld.createBody(_groundBody); 
	    groundBody.setLinearVelocity(LinearVelocity);
	    groundBody.setUserData(color);
	    
	    PolygonDef _groundShape = new PolygonDef(); 
	    
	    // Vertices are moved into body-local coordinates by subtracting the body position. Only
	    // the first eight are used, and they are added in reverse order.
	    Vec2 vc = groundBody.getPosition();

	    int cnt = vertx.size();
	    if(cnt > 8) cnt = 8;
	    for(int i=cnt-1; i>=0; i--)
	    {
	    	_groundShape.addVertex(vertx.get(i).sub(vc));
	    }
	    _groundShape.density = 5.0f;
	    _groundShape.friction = 0.2f;
	    _groundShape.restitution = 0;
	    groundBody.createShape(_groundShape); 
	    // Static shapes keep zero mass, which RenderRunnable uses to skip them.
	    if(dynamic) groundBody.setMassFromShapes();
	}
		
	public void clear() 
	{
	    Body _body = _myWorld.getBodyList();

	    do {
	        if (_body != null) {
	            _myWorld.destroyBody(_body); 
	            _body = _body.getNext(); 
	        }
	    }
	    // while bodies in _world not empty
	    while (_body != null); 
	 }
	 

	public void update()
	{
	    _myWorld.step(_timeStep, _iterations);
	}

	public Body getBodyList()
	{
	    return _myWorld.getBodyList();
	}
	
	public void destroyBody(Body b)
	{
		_myWorld.destroyBody(b);
	}
	
	public void setContactListener(ContactListener cListener)
	{
	   	_myWorld.setContactListener(cListener);
	}	
}
