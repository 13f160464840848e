package com.valbevex.labirint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Hosts three overlaid screens (menu, level select, game) and shows one at a time by toggling
 * visibility; also feeds accelerometer readings into the game view.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnClickListener, AdapterView.OnItemClickListener
{    	
	GameView mView;
	SensorManager mSensorManager;
    Sensor mAccelerometer;
    int rotation, openMAXLevel;
    SharedPreferences mPreferences;
    RelativeLayout menuRL, gameRL,selectRL;
    Button btn_play, btn_options;
    ProgressBar loading; 
    AdView adView;
    RelativeLayout adRL;
    GridView mLevelsGrid;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        // Android DPI helper
        util.c = this;
        mView = new GameView(this);
        mView.setKeepScreenOn(true);
        mView.setBackgroundColor(Color.GRAY);
        
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
   
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	 
        rotation = display.getRotation();

        // Detect best window size for 1.5 aspect ratio
        int z = (int) (dm.heightPixels-util.convertDpToPixel(50));
        // Fit a 3:2 game area: take full height minus 50dp for the ad strip, widen to 1.5x, and if
        // that overflows the screen, shrink to full width instead. Example: 1280x720 with 75px for
        // 50dp gives z=645, x=967, which fits.
        int x  = (int) (z*1.5f);
        if(x>dm.widthPixels) 
        {
        	x = dm.widthPixels;
        	z = (int) (x/1.5f);	
        }
     
        menuRL = findViewById(R.id.menuRL);
        menuRL.setVisibility(View.VISIBLE);
        
        selectRL = findViewById(R.id.selectRL);
        selectRL.setVisibility(View.INVISIBLE);
        
        // Get references for ads and gameRL
        adRL = findViewById(R.id.adRL);
        gameRL = findViewById(R.id.gameRL);
        
         // place GameView inside RelativeLayout
        RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(x, z);
        gameRL.addView(mView, gameParams);
        gameRL.setVisibility(View.INVISIBLE);
        
        // Get reference for loading ProgressBar
        loading = findViewById(R.id.pbWait);
        loading.setVisibility(View.INVISIBLE);
        mView.setLoadingBar(loading);

        // Get references and assign callbacks to buttons
        btn_play = findViewById(R.id.btn_play);
        btn_options = findViewById(R.id.btn_options);
		btn_play.setOnClickListener(this);
		btn_options.setOnClickListener(this);
		mLevelsGrid = findViewById(R.id.lvView);
		mLevelsGrid.setOnItemClickListener(this);
	
		// will listen all ACCELEROMETER sensor change
 	    mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        // Get reference to SharedPreferences and assign to GameView
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);   
        mView.mPreferences = mPreferences;

        
        // Get max open level and set Levels grid
        openMAXLevel = mPreferences.getInt (util.open_max_str, 1);
		// Levels are 1-based in preferences; the default 1 means only the first level is open on a
		// fresh install.
		mLevelsGrid.setAdapter(new LevelAdapter (this,openMAXLevel));

		// Turn volume control to game
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
        AdmobADD();
    }   
    
    @Override
    public void onBackPressed ()
    {
    	// Detect touched back key and properly navigate back
    	if (menuRL.getVisibility() == View.VISIBLE) 
    	{
    		super.onBackPressed ();
    	}
    	if (selectRL.getVisibility() == View.VISIBLE) 
    	{
    		menuRL.setVisibility(View.VISIBLE);
        	selectRL.setVisibility(View.INVISIBLE);
    	}
    	if (gameRL.getVisibility() == View.VISIBLE) 
    	{
    		// Stop the render loop before hiding the game so no frames are stepped or posted while
    		// invisible.
    		mView.mHandler.removeCallbacks(mView.update);
    		if (mView.game_type == 1)
    		{
    			// Re-read the unlock count because finishing a level may have raised it while
    			// playing.
    			openMAXLevel = mPreferences.getInt (util.open_max_str, 1);
    			mLevelsGrid.setAdapter(new LevelAdapter (this,openMAXLevel));
        		selectRL.setVisibility(View.VISIBLE);
    		}
    		else menuRL.setVisibility(View.VISIBLE);
        	gameRL.setVisibility(View.INVISIBLE);
    	}
    }    
    
    @Override
    protected void onPause()
    {
        // Unregister the listener if activity stopped
  
    	if(adView != null) adView.pause();

    	// and unregister listener  
        if(mSensorManager != null){
            mSensorManager.unregisterListener(this);
        }
        // The render loop only runs while the game screen is shown, so it is stopped and restarted
        // only in that state; otherwise a second loop would be posted on resume.
        if (gameRL.getVisibility() == View.VISIBLE) 
        	if(mView != null) mView.mHandler.removeCallbacks(mView.update);
        super.onPause();    
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // and register again
        // will listen all ACCELEROMETER sensor change
        if(mSensorManager != null){
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gameRL.getVisibility() == View.VISIBLE) 
        	if(mView != null) mView.mHandler.post(mView.update);
        //to resume when returning to the app
        if(adView != null) adView.resume();
    }        
    
    @Override
    protected void onDestroy() 
    {
      // Destroy the AdView.
      if(adView != null) adView.destroy();
      super.onDestroy();
    }
    
    /**
     * Accuracy changes are ignored; only the raw values are used.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) 
    {
    }

    // executed every time when accelerometer sensor status changed.
    // Update our gravity. Use apropriate landsape or portrait value.
    public void onSensorChanged(SensorEvent event) 
    {
    	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
    	// Save vector's values till next changes
    	// Divide by 2 for decreasing speed
        if (rotation == Surface.ROTATION_90)
        {
        	mView.physicsWorld.setGrav(event.values[1], -event.values[0]);
        	mView.acc_vec.x = util.convertDpToPixel(event.values[1]/2f);
        	mView.acc_vec.y = util.convertDpToPixel(event.values[0]/2f);
        }
        else 
        {
        	mView.physicsWorld.setGrav((-event.values[0]), -event.values[1]);
        	mView.acc_vec.x = util.convertDpToPixel((-event.values[0]/2f));
        	mView.acc_vec.y = util.convertDpToPixel(event.values[1]/2f);
        }
        
       }
    }

	public void onClick(View v) 
	{
		if (v == btn_play) 
		{
    		menuRL.setVisibility(View.INVISIBLE);
    		selectRL.setVisibility(View.VISIBLE);
        	gameRL.setVisibility(View.INVISIBLE);
        	mView.game_type = 1;
		}
		else if (v == btn_options) 
		{
			startActivity(new Intent(this, PreferencesActivity.class));
		}
	}

	
    /**
     * Positions are 0-based, levels 1-based; taps on locked levels (pos >= openMAXLevel) are
     * ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
    	if (pos< openMAXLevel)
    	{
    		menuRL.setVisibility(View.INVISIBLE);
    		selectRL.setVisibility(View.INVISIBLE);
    		mView.game_type = 1;
    		mView.currentLevel = pos+1;
    		// The level is built before the game screen is shown and the loop is posted, so the
    		// first frame already has bodies.
    		mView.StartNewLevel (0,mView.currentLevel);
        	gameRL.setVisibility(View.VISIBLE);
        	mView.mHandler.post(mView.update);
    	}
    }	

    /**
     * Creates a banner and adds it centered in the ad strip; it has no size until an ad loads.
     */
    void AdmobADD() 
    {
    	// Create the adView
    	adView = new AdView(this);
    	adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    	adView.setAdSize(AdSize.BANNER);
    
    	// Add the AdView to the view hierarchy. The view will have no size
    	// until the ad is loaded.
    	// Initiate a generic request to load it with an ad
    	AdRequest adRequest = new AdRequest.Builder().build(); 
    	// Placed centered horizontally
    	adView.loadAd(adRequest);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    	RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	adRL.addView(adView, params);
    }
    
}
