/*
 * Builds one running game per test and keeps it until surfaceDestroyed is called. The constructor
 * launches the activity, finds the game view and fires surfaceCreated, so every instance has a
 * render thread that the test must stop. Query methods such as points, odds, stake and button each
 * draw again first, then read the text or bitmap list of that one drawing. The tap helpers turn a
 * pair code into screen coordinates through cellX and cellY.
 */
package com.syvivex.horseracing;

import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity on the landscape screen of robolectric.properties and plays the part of the
 * device that Robolectric leaves out: it calls the surface callbacks, draws the game and sends
 * touches, each under the holder lock that the render thread ticks under. What the game drew is
 * read back at the virtual coordinates it draws at (the screen is 512 high: a unit is a pixel).
 */
class GameScreen
{
    final MainActivity activity;
    final HorseRaceView game;
    final RelativeLayout mainLayout;
    private final SurfaceHolder holder;
    /**
     * The callbacks the game registered on Robolectric's fake holder. The test invokes them
     * itself, because no real surface is ever created or destroyed.
     */
    private final Set<SurfaceHolder.Callback> callbacks;
    /**
     * The shadow of the latest draw's canvas. It stays null until the first draw(), so textAt and
     * bitmaps throw if they run before one.
     */
    private ShadowCanvas drawn;

    GameScreen()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainLayout = activity.findViewById(R.id.main_layout);
        // Assumes the game view is the first child of main_layout. The launch test checks that the
        // ad banner is the last child.
        game = (HorseRaceView) mainLayout.getChildAt(0);
        holder = game.getHolder();
        callbacks = ((ShadowSurfaceView) Shadow.extract(game)).getFakeSurfaceHolder().getCallbacks();
        // Because of this call, every GameScreen starts with a live render thread, which
        // GameTest's @After stops.
        surfaceCreated();
    }

    void surfaceCreated()
    {
        for (SurfaceHolder.Callback callback : callbacks)
            callback.surfaceCreated(holder);
    }

    void surfaceDestroyed()
    {
        for (SurfaceHolder.Callback callback : callbacks)
            callback.surfaceDestroyed(holder);
    }

    /**
     * Draws the game between two steps of its render thread. Without a Bitmap the canvas only
     * records what is drawn: Robolectric fails to copy the pixels of an image drawn wholly off it.
     */
    void draw(Canvas canvas)
    {
        synchronized (holder) {
            game.draw(canvas);
        }
        // Kept after the lock is released, so later reads see exactly this drawing even while the
        // render thread keeps ticking.
        drawn = shadowOf(canvas);
    }

    void draw()
    {
        draw(new Canvas());
    }

    /** The text that the last draw() put at (x, y), or null. */
    String textAt(int x, int y)
    {
        // The shadow stores text positions as floats, and the int arguments widen to compare with
        // them. So only text drawn at whole-number positions can match, and the first match in
        // draw order wins.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
            if (text.x == x && text.y == y)
                return text.text;
        }
        return null;
    }

    /** The bitmaps that the last draw() put on the screen, one line each. */
    String bitmaps()
    {
        return drawn.getDescription();
    }

    String points()
    {
        draw();
        // A fixed spot on the virtual screen where the game draws the point count. The draw()
        // first makes the value current.
        return textAt(833, 460);
    }

    String win()
    {
        draw();
        return textAt(191, 460);
    }

    /** The main button's drawable: btnnewoods, btnstart or btninsert. */
    String button()
    {
        draw();
        String bitmaps = bitmaps();
        // Needs a button bitmap in the description, which waitForResult in RaceTest waits for. For
        // a line holding "drawable/btnstart ...", adding the 9 characters of "drawable/" to the
        // match lands on "btnstart", and the next space ends the name.
        int at = bitmaps.indexOf("drawable/btn") + "drawable/".length();
        return bitmaps.substring(at, bitmaps.indexOf(' ', at));
    }

    /** The odds drawn in the 15 cells, in bettingCode order, as one table string. */
    String odds()
    {
        draw();
        StringBuilder odds = new StringBuilder();
        for (int code : HorseRaceView.bettingCode)
            odds.append(odds.length() > 0 ? " " : "").append(textAt(cellX(code), cellY(code) + 2));
        return odds.toString();
    }

    /** The stake drawn in the cell of a pair, 0 when none is drawn. */
    int stake(int code)
    {
        draw();
        String stake = textAt(cellX(code), cellY(code) + 22);
        // A missing stake text counts as 0, while any other drawn text must parse as an int or
        // this throws.
        return stake == null ? 0 : Integer.parseInt(stake);
    }

    void tapCell(int code)
    {
        // Touches 29 units left of where the cell's text ends, on its row. For pair 12 that is
        // (578, 194).
        tap(cellX(code) - 29, cellY(code));
    }

    void pressCell(int code)
    {
        // Leaves the cell held until releaseCell sends the matching ACTION_UP, as the holding test
        // needs.
        touch(MotionEvent.ACTION_DOWN, cellX(code) - 29, cellY(code));
    }

    void releaseCell(int code)
    {
        touch(MotionEvent.ACTION_UP, cellX(code) - 29, cellY(code));
    }

    void tapMainButton()
    {
        // The fixed spot of the main button, whichever of its three drawables is showing.
        tap(512, 435);
    }

    void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, int x, int y)
    {
        // Both times are 0 and metaState is 0. The coordinates go in unscaled, since a virtual
        // unit is a pixel on this screen.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        synchronized (holder) {
            // Dispatch runs on the test thread under the holder lock, so the game's state is
            // settled before the next draw.
            game.dispatchTouchEvent(event);
        }
        // Recycled only after dispatch has returned, since the view handles the event
        // synchronously.
        event.recycle();
    }

    /** Does the device's part: reports a sound loaded, which readies the game's sounds; tells which played. */
    ShadowSoundPool sounds() throws Exception
    {
        // Reads MainActivity's private soundPool field by name, so renaming that field makes this
        // throw NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(activity));
        sounds.notifyResourceLoaded(R.raw.betsound, true);
        return sounds;
    }

    /** Cells of pair ab: column b-2 from the right, row a-1 from the top; x is where text ends. */
    private static int cellX(int code)
    {
        // The second digit picks the column, counted leftward from 607 in steps of 64. For pair
        // 46: 607 - 64 * (6 - 2) = 351.
        return 607 - 64 * (code % 10 - 2);
    }

    private static int cellY(int code)
    {
        // The first digit picks the row, downward from 194 in steps of 46. For pair 46: 194 + 46 *
        // (4 - 1) = 332.
        return 194 + 46 * (code / 10 - 1);
    }
}
