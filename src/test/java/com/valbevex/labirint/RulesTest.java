/*
 * Checks the rules the jobs rest on, reusing JobsTest's helpers and the same default
 * SharedPreferences. unlock writes open_max before a level is started, so the grid built by
 * startLevel already sees it. The maze of level 18 is walked as a graph to prove it is connected
 * and has no loops. Ball moves are tested frame by frame against every wall rectangle, with
 * positions converting bodies back to maze units.
 */
package com.valbevex.labirint;

import static com.valbevex.labirint.JobsTest.firstBall;
import static com.valbevex.labirint.JobsTest.frames;
import static com.valbevex.labirint.JobsTest.sinkAll;
import static com.valbevex.labirint.JobsTest.startLevel;
import static com.valbevex.labirint.JobsTest.tap;
import static com.valbevex.labirint.JobsTest.unlocked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the jobs rest on: locked levels, the maze, the walls and the unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest
{
	static void unlock(int level)
	{
		// commit writes at once, so the value is there when the activity starts right after.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(util.open_max_str, level).commit();
	}

	@Test
	public void levelsAboveTheSavedOneAreLockedAndIgnoreTaps()
	{
		unlock(5);
		// Level 6 is locked with 5 saved, so this tap should change nothing.
		MainActivity a = startLevel(6);
		ListAdapter levels = a.mLevelsGrid.getAdapter();
		View tile = levels.getView(4, null, a.mLevelsGrid);
		assertEquals(R.drawable.b_b, JobsTest.background(tile));
		// a recycled tile takes the background of its new level
		assertEquals(R.drawable.b_d, JobsTest.background(levels.getView(5, tile, a.mLevelsGrid)));
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());
		assertEquals(View.INVISIBLE, a.gameRL.getVisibility());
		// No bodies at all: the locked tap built no maze.
		assertEquals(null, a.mView.physicsWorld.getBodyList());
	}

	@Test
	public void theLargestMazeIsCappedAndJoinsEveryCellWithoutLoops()
	{
		unlock(18);
		GameView v = startLevel(18).mView;
		int w = v.lab_width, h = v.lab_height;
		assertEquals(23, w);
		assertEquals(15, h);
		// Four balls on level 18.
		assertEquals(4, positions(v).size());
		// walls: 1 top, 2 right, 4 bottom, 8 left
		int[] bit = {1, 2, 4, 8}, dx = {0, 1, 0, -1}, dy = {-1, 0, 1, 0};
		boolean[] seen = new boolean[w * h];
		List<Integer> todo = new ArrayList<>(List.of(0));
		seen[0] = true;
		int passages = 0;
		// Every passage leaves both of its cells open, so it is counted twice.
		for (int i = 0; i < w * h; i++)
			for (int d = 0; d < 4; d++)
				if ((v.labirint.get(i).connect & bit[d]) == 0) passages++;
		while (!todo.isEmpty())
		{
			// Taking the last entry makes this a depth-first walk from cell 0.
			Cell c = v.labirint.get(todo.remove(todo.size() - 1));
			for (int d = 0; d < 4; d++)
			{
				if ((c.connect & bit[d]) != 0) continue;
				int x = c.x + dx[d], y = c.y + dy[d];
				// No open side may lead out of the grid.
				assertTrue(x >= 0 && x < w && y >= 0 && y < h);
				// (d + 2) % 4 is the opposite side, e.g. top (1) against the neighbour's bottom
				// (4).
				assertEquals(0, v.labirint.get(y * w + x).connect & bit[(d + 2) % 4]);
				if (!seen[y * w + x]) todo.add(y * w + x);
				seen[y * w + x] = true;
			}
		}
		// Every cell was reached, so the maze is connected.
		for (boolean s : seen) assertTrue(s);
		// A connected maze of n cells with exactly n − 1 passages has no loops: 345 cells, 344
		// passages, 688 open sides.
		assertEquals(2 * (w * h - 1), passages);
	}

	@Test
	public void wallsAndOtherBallsStopTheBallsWhateverTheTilt()
	{
		unlock(18);
		MainActivity a = startLevel(18);
		GameView v = a.mView;
		tap(v);
		List<Vec2> before = positions(v);
		for (float[] g : new float[][] {{0, 9.8f}, {9.8f, 0}, {0, -9.8f}, {-9.8f, 0}})
		{
			JobsTest.tilt(a, -g[1], g[0]); // rotation 1 makes the gravity (values[1], -values[0])
			// as fast as a full tilt held for seconds makes them
			for (Body b = v.physicsWorld.getBodyList(); b != null; b = b.getNext())
				if (b.getMass() != 0) b.setLinearVelocity(new Vec2(g[0], g[1]));
			// 90 frames, about 3 s, for each of the four directions.
			for (int f = 0; f < 90; f++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
				List<Vec2> now = positions(v);
				// Returning ends the whole test, because after a sink the lists no longer pair up
				// ball by ball.
				if (now.size() != before.size()) return; // a ball sank
				for (int i = 0; i < now.size(); i++)
				{
					// Each ball's move since the last frame is checked against every wall.
					for (Rect r : v.lab_rects) assertFalse(crosses(r, before.get(i), now.get(i)));
					for (int j = 0; j < i; j++) // never sunk into each other by a fifth of their width
						assertTrue(Math.hypot(now.get(i).x - now.get(j).x, now.get(i).y - now.get(j).y) > 12);
				}
				before = now;
			}
		}
	}

	/** The balls' centres in maze units, where a cell is 20 wide. */
	static List<Vec2> positions(GameView v)
	{
		List<Vec2> out = new ArrayList<>();
		for (Body b = v.physicsWorld.getBodyList(); b != null; b = b.getNext())
			if (b.getMass() != 0) out.add(new Vec2(b.getPosition().x * v.indp, 320 - b.getPosition().y * v.indp));
		return out;
	}

	/** Whether a move from p to q passes through the long side of a wall. */
	static boolean crosses(Rect r, Vec2 p, Vec2 q)
	{
		// A wall wider than tall is crossed when both points lie within its x span but on opposite
		// sides of its centre line. For a wall from x 0 to 20 centred on y 40, (10, 38) to (10,
		// 42) crosses.
		if (r.width() > r.height())
			return p.x >= r.left && p.x <= r.right && q.x >= r.left && q.x <= r.right
					&& Math.signum(p.y - r.exactCenterY()) != Math.signum(q.y - r.exactCenterY());
		// Otherwise, squares included, the wall counts as upright and x is tested against its
		// centre instead.
		return p.y >= r.top && p.y <= r.bottom && q.y >= r.top && q.y <= r.bottom
				&& Math.signum(p.x - r.exactCenterX()) != Math.signum(q.x - r.exactCenterX());
	}

	@Test
	public void theUnlockIsSavedOnlyWhenHigherAndNeverPast18()
	{
		unlock(5);
		// Finishing level 1 with 5 saved moves play on to level 2 but must not lower the saved 5.
		GameView v = startLevel(1).mView;
		sinkAll(v);
		frames(v, 120);
		assertEquals(2, v.currentLevel);
		assertEquals(5, unlocked());

		unlock(18);
		// Finishing level 18 restarts it at full size with new balls, and the saved value stays
		// 18.
		v = startLevel(18).mView;
		sinkAll(v);
		frames(v, 120);
		assertEquals(18, v.currentLevel);
		assertEquals(18, unlocked());
		assertEquals(23, v.lab_width);
		assertTrue(firstBall(v) != null);
	}

	@Test
	public void soundAndVibrationSwitchedOffStayQuiet()
	{
		// Both switches are off before the activity is launched.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_play_snd", false).putBoolean("key_vibrate", false).commit();
		MainActivity a = startLevel(1);
		GameView v = a.mView;
		tap(v);
		// The tilt rolls the ball into a wall, which would vibrate with vibration on.
		JobsTest.tilt(a, -9.8f, 0);
		frames(v, 60);
		sinkAll(v);
		frames(v, 120);
		assertEquals(2, v.currentLevel);
		assertEquals(0, JobsTest.vibrated());
		assertFalse(shadowOf(v.soundPool).wasResourcePlayed(R.raw.complete));
	}
}
