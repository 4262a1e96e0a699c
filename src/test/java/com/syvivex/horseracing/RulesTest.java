/*
 * Checks the rules under the screen-level tests, one class at a time, with no activity involved.
 * It covers the panel's hit codes at the exact cell and button edges. It checks a horse's progress
 * over time in 33 ms frames and where it is drawn beside the horse the view follows. It checks
 * that both scrolling layers stay continuous across stage boundaries and freeze past the end. It
 * checks that a frame animation steps one frame per advance. Positions are read back from
 * Robolectric's canvas description.
 */
package com.syvivex.horseracing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the jobs rest on, class by class. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hitTestGivesEachPairItsCodeAndEachEdgeOneButton()
    {
        // The 10 shifts every x the panel tests, so it is added to each expected left edge below.
        ButtonPanel panel = new ButtonPanel(null, 10, 0);
        for (int i = 0; i < HorseRaceView.bettingCode.length; i++) {
            int first = HorseRaceView.bettingCode[i] / 10, second = HorseRaceView.bettingCode[i] % 10;
            // A cell is 64 wide and 46 high. For pair 12: left = 10 + 546 - 0 = 556, top = 171.
            // For pair 46: left = 556 - 256 = 300, top = 171 + 138 = 309.
            int left = 10 + 546 - 64 * (second - 2), top = 171 + 46 * (first - 1);
            // Cells answer with their index in bettingCode plus 1. The top-left and bottom-right
            // corners both hit.
            assertEquals(i + 1, panel.hitTest(left, top));
            assertEquals(i + 1, panel.hitTest(left + 63, top + 45));
        }
        assertEquals(ButtonPanel.ButtonId.BTN_START.getCode(), panel.hitTest(10, 410));
        assertEquals(ButtonPanel.ButtonId.BTN_RATE.getCode(), panel.hitTest(521, 461));
        assertEquals(ButtonPanel.ButtonId.BTN_HISCORE.getCode(), panel.hitTest(522, 510));
        // 620 is one past the right edge of the column for second digit 2 (556 + 64). 217 below is
        // the slot of 22, which is no betting pair. x 9 is one left of the start button, and (500,
        // 460) is off every button.
        assertEquals(ButtonPanel.ButtonId.BTN_NON.getCode(), panel.hitTest(10 + 610, 171));
        assertEquals(ButtonPanel.ButtonId.BTN_NON.getCode(), panel.hitTest(10 + 546, 217));
        assertEquals(ButtonPanel.ButtonId.BTN_NON.getCode(), panel.hitTest(9, 420));
        assertEquals(ButtonPanel.ButtonId.BTN_NON.getCode(), panel.hitTest(500, 460));
    }

    @Test
    public void theShorterFinishValueCrossesTheLineFirstAndOnTimeAndStopsAtTheEnd()
    {
        // drawnAt later finds these two at x 100, with y 50 and y 96 respectively.
        HorseSprite first = new HorseSprite(context, 1, 100, 50, 164, 147, 36);
        HorseSprite second = new HorseSprite(context, 2, 100, 96, 164, 147, 36);
        // The two finish values differ by 240, and the horse with the smaller one must reach
        // progress 12288 first.
        first.startRace(28000);
        second.startRace(28240);
        long firstTime = 0, secondTime = 0;
        // Time advances in 33 ms frames until the second horse crosses. 9999 is exactly 303
        // frames, so the check below runs once.
        for (long time = 33; secondTime == 0; time += 33) {
            first.advance(33);
            second.advance(33);
            if (firstTime == 0 && first.getProgress() >= 12288)
                firstTime = time;
            if (second.getProgress() >= 12288)
                secondTime = time;
            if (time == 9999) {
                // On the first straight the horse the view follows stays at its start and the other is
                // drawn as far ahead or behind as its progress differs.
                first.updatePosition(first.getProgress());
                second.updatePosition(first.getProgress());
                assertEquals("100,50", drawnAt(first));
                // For example, if the first horse leads by 40, the second is drawn at x 60.
                assertEquals((100 - (int) (first.getProgress() - second.getProgress())) + ",96", drawnAt(second));
            }
        }
        assertTrue("first at " + firstTime, firstTime > 0 && firstTime < secondTime);
        // 150 ms allows an error of about four 33 ms frames around 28000.
        assertTrue("first at " + firstTime, Math.abs(firstTime - 28000) < 150);
        // Past the last position the horse stops instead of running off the end of its stages.
        for (int i = 0; i < 300; i++)
            first.advance(33);
        float end = first.getProgress();
        first.advance(33);
        // After 300 more frames (9.9 s), progress has stopped at 14080 or beyond, and one more
        // frame leaves it unchanged.
        assertTrue("stopped at " + end, end >= 14080 && first.getProgress() == end);
    }

    @Test
    public void bothScrollingLayersMoveWithoutJumpsAndStopAtTheEnd()
    {
        Object[] layers = { new BackgroundScroller(28, context, 0), new ForegroundScroller(28, context, 0) };
        for (Object layer : layers) {
            // Each listed offset is stepped across by one unit on each side. The tile origin may
            // move at most 2 units, x and y changes summed, so no jump shows.
            for (int bound : new int[] { 5376, 5888, 6400, 6912, 12288 }) {
                int[] before = scrollOrigin(layer, bound - 1), at = scrollOrigin(layer, bound), after = scrollOrigin(layer, bound + 1);
                assertTrue(bound + " " + layer, Math.abs(at[0] - before[0]) + Math.abs(at[1] - before[1]) <= 2);
                assertTrue(bound + " " + layer, Math.abs(after[0] - at[0]) + Math.abs(after[1] - at[1]) <= 2);
            }
            // At offset 1000 the origin is 1000 left. At 8000 it is 1536 up, which is three 512
            // rows.
            assertEquals(-1000, scrollOrigin(layer, 1000)[0]);
            assertEquals(-1536, scrollOrigin(layer, 8000)[1]);
            // At 12288 and beyond the origin no longer changes.
            int[] end = scrollOrigin(layer, 12288), past = scrollOrigin(layer, 20000);
            assertEquals(end[0], past[0]);
            assertEquals(end[1], past[1]);
        }
    }

    @Test
    public void frameAnimationStepsOneFrameAtATimeAndWraps() throws Exception
    {
        Bitmap[] frames = new Bitmap[3];
        for (int i = 0; i < frames.length; i++)
            frames[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        FrameAnimation animation = new FrameAnimation();
        animation.setFrames(frames);
        // Each advance moves at most one frame. After 200 ms, four durations, it still shows only
        // frames[1], and after frames[2] it wraps to frames[0].
        animation.setFrameDuration(50);
        animation.advance();
        assertSame(frames[0], animation.getCurrentFrame());
        Thread.sleep(200);
        animation.advance();
        assertSame(frames[1], animation.getCurrentFrame());
        Thread.sleep(60);
        animation.advance();
        assertSame(frames[2], animation.getCurrentFrame());
        Thread.sleep(60);
        animation.advance();
        assertSame(frames[0], animation.getCurrentFrame());
    }

    private static String drawnAt(HorseSprite horse)
    {
        Canvas canvas = new Canvas();
        horse.draw(canvas);
        // Each drawn bitmap gets its own " at (x,y)" part, and the last one found wins. A bitmap
        // drawn at the origin has no such part, so the default "0,0" stands for it.
        Matcher at = Pattern.compile(" at \\((-?\\d+),(-?\\d+)\\)").matcher(shadowOf(canvas).getDescription());
        String found = "0,0";
        while (at.find())
            found = at.group(1) + "," + at.group(2);
        return found;
    }

    /** Where the layer puts its tile grid's origin for a track offset, read from a drawn tile. */
    private static int[] scrollOrigin(Object layer, int offset)
    {
        Canvas canvas = new Canvas();
        if (layer instanceof BackgroundScroller) {
            ((BackgroundScroller) layer).setOffset(offset);
            ((BackgroundScroller) layer).updateScroll(0);
            ((BackgroundScroller) layer).drawTiles(canvas);
        } else {
            ((ForegroundScroller) layer).setOffset(offset);
            ((ForegroundScroller) layer).updateScroll(0);
            ((ForegroundScroller) layer).drawTiles(canvas);
        }
        // Reads the first tile drawn. The tiles form a grid 7 columns wide of 1024 by 512. For
        // "gr_12 at (-24,-30)", index 11 is in column 4, row 1, so the origin is (-24 - 4096, -30
        // - 512) = (-4120, -542).
        Matcher tile = Pattern.compile("gr_(\\d+)(?: at \\((-?\\d+),(-?\\d+)\\))?").matcher(shadowOf(canvas).getDescription());
        assertTrue(tile.find());
        int index = Integer.parseInt(tile.group(1)) - 1;
        int x = tile.group(2) == null ? 0 : Integer.parseInt(tile.group(2));
        int y = tile.group(3) == null ? 0 : Integer.parseInt(tile.group(3));
        return new int[] { x - index % 7 * 1024, y - index / 7 * 512 };
    }
}
