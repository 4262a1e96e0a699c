/*
 * Each test builds a fresh activity through GameScreen, drives it only with taps, and checks what
 * the next drawing shows. Saved state lives in the default SharedPreferences under USERPOINTKEY
 * and WRSTRINGKEY. Tests that need other starting points or results write them before creating the
 * screen, because the game reads them at launch. Without saved values a launch shows 99 points and
 * no results. The @After method stops the render thread that every GameScreen starts.
 */
package com.syvivex.horseracing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the betting screen, each through MainActivity and the classes it creates. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    /**
     * Every test must assign this, because stopRenderThread dereferences it after the test.
     */
    private GameScreen screen;

    private SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopRenderThread()
    {
        // Ends the render thread so it cannot keep running into the next test. A test that
        // replaces the screen partway destroys the old one first, as at the first reassignment
        // below.
        screen.surfaceDestroyed();
    }

    @Test
    public void launchPutsTheGameInMainLayoutWithTheBannerInFront()
    {
        screen = new GameScreen();
        assertSame(screen.mainLayout, screen.game.getParent());
        assertSame(screen.activity.findViewById(R.id.adView),
                screen.mainLayout.getChildAt(screen.mainLayout.getChildCount() - 1));
    }

    @Test
    public void setUpReadsSavedPointsAndResults()
    {
        screen = new GameScreen();
        assertEquals("99", screen.points());
        assertEquals("btnnewoods", screen.button());
        // The first results row is at (725, 225), with later rows 48 below it. Null here means no
        // result is drawn.
        assertNull(screen.textAt(725, 225));
        assertTrue(Arrays.asList(HorseRaceView.oddsTables).contains(screen.odds()));
        screen.surfaceDestroyed();

        // With these saved values, the first two rows show "1 - 2" and "5 - 6", and the third row
        // stays empty. Zero points turn the main button into btninsert.
        prefs().edit().putInt("USERPOINTKEY", 0).putString("WRSTRINGKEY", "34,12,56,0,0").commit();
        screen = new GameScreen();
        assertEquals("0", screen.points());
        assertEquals("btninsert", screen.button());
        assertEquals("1 - 2", screen.textAt(725, 225));
        assertEquals("5 - 6", screen.textAt(725, 273));
        assertNull(screen.textAt(725, 321));
    }

    @Test
    public void newOddsLoadsAnotherTableAndKeepsThePoints()
    {
        screen = new GameScreen();
        // Three presses in a row must each give a table different from the one before, and always
        // one of oddsTables.
        for (int i = 0; i < 3; i++) {
            String odds = screen.odds();
            screen.tapMainButton();
            assertNotEquals(odds, screen.odds());
            assertTrue(Arrays.asList(HorseRaceView.oddsTables).contains(screen.odds()));
        }
        assertEquals("99", screen.points());
        assertEquals("btnnewoods", screen.button());
    }

    @Test
    public void tapsStakeOnePointEachAndTurnTheButtonToStart() throws Exception
    {
        screen = new GameScreen();
        // Called before the taps, so the bet sound is ready when the first tap plays it.
        ShadowSoundPool sounds = screen.sounds();
        screen.tapCell(12);
        screen.tapCell(12);
        screen.tapCell(46);
        assertEquals(2, screen.stake(12));
        assertEquals(1, screen.stake(46));
        assertEquals(0, screen.stake(13));
        // Three taps cost one point each: 99 - 3 = 96.
        assertEquals("96", screen.points());
        assertEquals("btnstart", screen.button());
        assertTrue(sounds.wasResourcePlayed(R.raw.betsound));
    }

    @Test
    public void stakesStopAt99AndWithoutPoints()
    {
        // With 120 points, 100 taps on 23 stake only 99 and leave 21. Then 22 taps on 15 stake
        // those 21, and the last tap finds no points.
        prefs().edit().putInt("USERPOINTKEY", 120).commit();
        screen = new GameScreen();
        for (int i = 0; i < 100; i++)
            screen.tapCell(23);
        assertEquals(99, screen.stake(23));
        assertEquals("21", screen.points());
        for (int i = 0; i < 22; i++)
            screen.tapCell(15);
        assertEquals(21, screen.stake(15));
        assertEquals("0", screen.points());
    }

    @Test
    public void holdingACellStakesFasterAndFaster() throws Exception
    {
        screen = new GameScreen();
        // This first bet costs a point, so 98 remain for the held cell, hence 98 - stake below.
        screen.tapCell(34);
        screen.pressCell(56);
        Thread.sleep(2000);
        screen.releaseCell(56);
        // A fixed gap of 160 ms would give at most 13 stakes in 2 s; the shrinking gap gives more.
        int stake = screen.stake(56);
        // Reaching more than 20 stakes in 2 s shows that the gap between repeats shrinks while the
        // cell is held.
        assertTrue("stake " + stake, stake > 20);
        assertEquals(String.valueOf(98 - stake), screen.points());
    }

    @Test
    public void insertRefillsAndSavesThePoints()
    {
        prefs().edit().putInt("USERPOINTKEY", 0).commit();
        screen = new GameScreen();
        // With no points the tap stakes nothing. The button shows btninsert, and pressing it
        // restores 99 points and writes them to preferences.
        screen.tapCell(12);
        assertEquals(0, screen.stake(12));
        screen.tapMainButton();
        assertEquals("99", screen.points());
        assertEquals("btnnewoods", screen.button());
        assertEquals(99, prefs().getInt("USERPOINTKEY", -1));
    }

    @Test
    public void rateOpensTheStorePage()
    {
        screen = new GameScreen();
        // (256, 486) is the rate button. Robolectric records started activities without resolving
        // them at first, so the market: intent appears as started.
        screen.tap(256, 486);
        Intent store = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.horseracingmachine"), store.getData());

        // With no store app, the market: link fails and the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Once checkActivities(true) is on, an intent that no activity resolves throws
        // ActivityNotFoundException. Only this web intent is given a resolver, so the game has to
        // fall back to it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.horseracingmachine"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        screen.tap(256, 486);
        assertEquals(web.getData(), shadowOf(screen.activity).getNextStartedActivity().getData());
    }

    @Test
    public void aRecreatedSurfaceRestartsTheRenderThreadAndKeepsTheGame() throws Exception
    {
        screen = new GameScreen();
        String odds = screen.odds();
        screen.tapCell(25);
        screen.surfaceDestroyed();
        // Asserted right away, so surfaceDestroyed must have ended the thread before it returned.
        assertEquals(0, renderThreads());
        screen.surfaceCreated();
        assertEquals(1, renderThreads());
        // The odds, stake, points and button live in the view, not the thread, so they survive the
        // restart.
        assertEquals(odds, screen.odds());
        assertEquals(1, screen.stake(25));
        assertEquals("98", screen.points());
        assertEquals("btnstart", screen.button());
    }

    private static long renderThreads()
    {
        // Counts every live RenderThread in the JVM, so a thread left behind by an earlier test
        // would count too.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof RenderThread && t.isAlive()).count();
    }
}
