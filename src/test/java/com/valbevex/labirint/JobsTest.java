/*
 * Drives MainActivity under Robolectric in landscape with native graphics, one test per job,
 * through the app's own buttons, touches and sensor events. Each test calls launch, then usually
 * openLevel, and for play a tap to start, before advancing the main looper with frames. Time moves
 * only when a test idles the looper, in 33 ms steps, and the game view is drawn onto an offscreen
 * canvas after each step. Results are read back from the game view's fields, the default
 * SharedPreferences where open_max is kept, and the shadow vibrator, sound pool, toasts and sensor
 * manager. RulesTest reuses these static helpers.
 */
package com.valbevex.labirint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

/** One test a job of ../shared/JOBS.md, each started from MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest
{
	static ActivityController<MainActivity> launch()
	{
		// The accelerometer is added before setup(), so it already exists when setup() creates and
		// resumes the activity.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Plays, then taps the level's tile. */
	static MainActivity openLevel(MainActivity a, int level)
	{
		a.mView.rn.setSeed(2); // the same mazes on every run
		a.btn_play.performClick();
		// Runs the main-looper work posted by the click, so that the grid's tile views exist
		// before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		// Position and id are both level - 1, so level 1 taps child 0.
		a.mLevelsGrid.performItemClick(a.mLevelsGrid.getChildAt(level - 1), level - 1, level - 1);
		return a;
	}

	static MainActivity startLevel(int level)
	{
		return openLevel(launch().get(), level);
	}

	/** Runs the frame loop; the host draws the game after each frame, as invalidate asks. */
	static void frames(GameView v, int count)
	{
		// The bitmap matches the view's size; Bitmap.createBitmap throws if the view has not been
		// laid out and either size is 0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++)
		{
			// 33 ms per step is one frame of the game's loop, as measured in
			// tappingAnUnlockedLevelBuildsItsMaze.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			v.draw(canvas);
		}
	}

	static void tap(View v)
	{
		// Only an ACTION_UP at (10, 10) is sent, with no down before it; down and event times are
		// 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static void tilt(MainActivity a, float x, float y)
	{
		// The third value, z, is always 0.
		shadowOf(a.mSensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(a.mAccelerometer).setValues(new float[] {x, y, 0}).build());
	}

	static Body firstBall(GameView v)
	{
		// Only balls have mass: walls get 0 from setMassFromShapes. Gives null once every ball has
		// sunk.
		for (Body b = v.physicsWorld.getBodyList(); b != null; b = b.getNext())
			if (b.getMass() != 0) return b;
		return null;
	}

	/** Puts the balls into the hole one at a time, a frame each. */
	static void sinkAll(GameView v)
	{
		// The ball is fetched again after each frame, because the frame destroys a ball that
		// reached the hole.
		for (Body b = firstBall(v); b != null; b = firstBall(v))
		{
			// getPosition returns the body's own vector, so set moves the ball directly, to the
			// hole's centre in world units.
			b.getPosition().set(v.toWorld(v.end_shape.center));
			frames(v, 1);
		}
	}

	static long vibrated()
	{
		// The duration of the last vibrate call, or 0 if there was none.
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	static int unlocked()
	{
		// With nothing saved, level 1 counts as the only one unlocked.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(util.open_max_str, 1);
	}

	static int background(View tile)
	{
		// The drawable's resource id tells an unlocked tile (b_b) from a locked one (b_d).
		return shadowOf(tile.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchOpensTheMenu()
	{
		MainActivity a = launch().get();
		assertTrue(a.btn_play.isShown());
		assertTrue(a.btn_options.isShown());
		assertEquals(View.INVISIBLE, a.selectRL.getVisibility());
		assertEquals(View.INVISIBLE, a.gameRL.getVisibility());
		assertTrue(a.adRL.getChildAt(0) instanceof AdView);
		assertSame(a.gameRL, a.mView.getParent());
		// 320dp high less the 50dp ad strip, widened to 3:2
		assertEquals(405, a.mView.getLayoutParams().width);
		// 320 − 50 = 270 high, 270 × 3 / 2 = 405 wide.
		assertEquals(270, a.mView.getLayoutParams().height);
	}

	@Test
	public void playShowsEighteenLevelsWithTheFirstUnlocked()
	{
		MainActivity a = launch().get();
		a.btn_play.performClick();
		assertEquals(View.INVISIBLE, a.menuRL.getVisibility());
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());
		ListAdapter levels = a.mLevelsGrid.getAdapter();
		assertEquals(18, levels.getCount());
		for (int i = 0; i < 18; i++)
		{
			TextView tile = (TextView) levels.getView(i, null, a.mLevelsGrid);
			assertEquals(String.valueOf(i + 1), tile.getText().toString());
			// Only level 1 is open by default, so only tile 0 gets b_b.
			assertEquals(i == 0 ? R.drawable.b_b : R.drawable.b_d, background(tile));
		}
	}

	@Test
	public void tappingAnUnlockedLevelBuildsItsMaze() throws InterruptedException
	{
		MainActivity a = startLevel(1);
		GameView v = a.mView;
		assertEquals(View.INVISIBLE, a.selectRL.getVisibility());
		assertEquals(View.VISIBLE, a.gameRL.getVisibility());
		assertEquals("Tap to start", ShadowToast.getTextOfLatestToast());
		assertEquals(6, v.lab_width);
		assertEquals(6, v.lab_height);
		// one ball, on the first dead end; the hole on the centre cell
		Vec2 ball = v.toScreen(firstBall(v).getPosition());
		// A cell is 20 units wide, so a cell's centre is its index × 20 + 10.
		assertEquals(v.end_pos.get(0).x * 20 + 10, ball.x, 0.01f);
		assertEquals(v.end_pos.get(0).y * 20 + 10, ball.y, 0.01f);
		// Centre cell (3, 3) gives 3 × 20 + 10 = 70 on each axis.
		assertEquals(3 * 20 + 10, v.end_shape.center.x, 0.01f);
		assertEquals(3 * 20 + 10, v.end_shape.center.y, 0.01f);
		frames(v, 1);
		assertEquals(1, v.Balls.size());
		// each frame waits 33 ms less its own work, so 6 frames take about 200 ms
		long[] delay = new long[1];
		// postDelayed reaches sendMessageAtTime, so this handler records how long the loop asks to
		// wait instead of queuing the next frame.
		v.mHandler = new Handler()
		{
			@Override
			public boolean sendMessageAtTime(Message m, long at)
			{
				delay[0] = at - SystemClock.uptimeMillis();
				return true;
			}
		};
		long waited = 0;
		for (int i = 0; i < 6; i++)
		{
			// Each run draws one frame and books the next; the real sleep afterwards makes the
			// next frame's work start later, as it would on the device.
			v.update.run();
			waited += delay[0];
			Thread.sleep(delay[0]);
		}
		// Six waits of 33 ms would make 198; more than 150 leaves room for frames whose own work
		// shortens the wait.
		assertTrue(waited > 150);
	}

	@Test
	public void tiltRollsTheBallUntilAWallStopsIt()
	{
		MainActivity a = startLevel(1);
		GameView v = a.mView;
		tap(v);
		assertTrue(v.play_fg);
		// rotation 1 (landscape): values[0] of -9.8 pulls the balls up the screen
		tilt(a, -9.8f, 0);
		// Measured before any frame has applied the tilt.
		Vec2 start = v.toScreen(firstBall(v).getPosition());
		frames(v, 60);
		Vec2 end = v.toScreen(firstBall(v).getPosition());
		assertTrue(end.y < start.y);
		// One more frame under the same tilt leaves y unchanged within 0.01, so the ball has come
		// to rest against a wall.
		frames(v, 1);
		assertEquals(end.y, v.toScreen(firstBall(v).getPosition()).y, 0.01f);
		assertTrue(vibrated() > 0);
		// in game type 2 a later tap adds a ball where it lands on the drawn maze
		v.game_type = 2;
		Vec2 hole = v.end_shape.center;
		// Maze to touch coordinates: add the scene shift, then multiply by the level scale. For
		// the hole at (70, 70) that gives (70 + sceneShiftX) × sceneLevelScale.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				(hole.x + v.sceneShiftX) * v.sceneLevelScale, (hole.y + v.sceneShiftY) * v.sceneLevelScale, 0));
		// The newest ball is read first, because World.createBody puts new bodies at the head of
		// the list.
		Vec2 added = v.toScreen(firstBall(v).getPosition());
		assertEquals(hole.x, added.x, 0.01f);
		assertEquals(hole.y, added.y, 0.01f);
	}

	@Test
	public void aBallInTheHoleSinksWithItsSound()
	{
		MainActivity a = startLevel(1);
		GameView v = a.mView;
		tap(v);
		// The ball is moved onto the hole without tilting, and one frame is enough for it to sink.
		firstBall(v).getPosition().set(v.toWorld(v.end_shape.center));
		frames(v, 1);
		assertNull(firstBall(v));
		assertEquals(1, v.falledBalls.size());
		assertTrue(shadowOf(v.soundPool).wasResourcePlayed(R.raw.complete));
	}

	@Test
	public void theLastBallInTheHoleUnlocksAndStartsTheNextLevel()
	{
		MainActivity a = startLevel(1);
		GameView v = a.mView;
		tap(v);
		sinkAll(v);
		// 120 frames, about 4 s of looper time, lets the next level start after the last ball
		// sinks.
		frames(v, 120);
		// Exactly 30: the last vibration lasted 30 ms.
		assertEquals(30, vibrated());
		assertEquals(2, unlocked());
		assertEquals(2, v.currentLevel);
		// Level 2's maze is one cell wider than level 1's 6.
		assertEquals(7, v.lab_width);
		assertTrue(firstBall(v) != null);
	}

	@Test
	public void backLeavesTheGameThenTheGridThenTheApp()
	{
		MainActivity a = startLevel(1);
		// Written while the game is showing, so the next assertion shows the grid reading open_max
		// again when back returns to it.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt(util.open_max_str, 3).commit();
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());
		assertEquals(View.INVISIBLE, a.gameRL.getVisibility());
		// Leaving the game also stops the frame loop.
		assertFalse(a.mView.mHandler.hasCallbacks(a.mView.update));
		assertEquals(R.drawable.b_b, background(a.mLevelsGrid.getAdapter().getView(2, null, a.mLevelsGrid)));
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.menuRL.getVisibility());
		assertEquals(View.INVISIBLE, a.selectRL.getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void optionsSwitchSoundAndVibrationForTheNextLevel()
	{
		MainActivity a = launch().get();
		a.btn_options.performClick();
		// The options button starts an activity, and its intent is used to build
		// PreferencesActivity.
		Intent next = shadowOf(a).getNextStartedActivity();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("key_play_snd");
		CheckBoxPreference vibration = (CheckBoxPreference) settings.findPreference("key_vibrate");
		assertTrue(sound.isChecked());
		assertTrue(vibration.isChecked());
		// The checkbox preferences write their values to the default SharedPreferences, which the
		// game reads when a level opens.
		sound.setChecked(false);
		vibration.setChecked(false);
		// The same activity, still on the menu, opens level 1 after the settings change.
		openLevel(a, 1);
		assertFalse(a.mView.snd_fg);
		assertFalse(a.mView.vibro_fg);
	}

	@Test
	public void pauseStopsTheSensorAndTheLoopAndResumeRestartsThem()
	{
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		// on the menu the frame loop is not started by a resume
		c.pause().resume();
		assertFalse(a.mView.mHandler.hasCallbacks(a.mView.update));
		openLevel(a, 1);
		c.pause();
		// The activity itself is the registered sensor listener.
		assertFalse(shadowOf(a.mSensorManager).hasListener(a));
		assertFalse(a.mView.mHandler.hasCallbacks(a.mView.update));
		c.resume();
		assertTrue(shadowOf(a.mSensorManager).hasListener(a));
		assertTrue(a.mView.mHandler.hasCallbacks(a.mView.update));
	}
}
