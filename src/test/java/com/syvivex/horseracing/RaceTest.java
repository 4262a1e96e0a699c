/*
 * One test plays two full rounds and checks both the saved preferences and what is drawn
 * afterward. The game's Random is replaced so the draw is known in advance. The test polls
 * preferences until the render thread has saved each result, then waits for the betting screen to
 * return. A new activity at the end shows that points and results persist.
 */
package com.syvivex.horseracing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two whole rounds, a win and then a loss of every point, run by the game's own render thread. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest
{
    /**
     * The test thread reads these while the render thread writes them during the race.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void racesRecordTheDrawnPairAndPayStakeTimesOdds() throws Exception
    {
        // Registers racesound with ShadowMediaPlayer: a 1000 ms duration and a preparation delay
        // of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.syvivex.horseracing/" + R.raw.racesound),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameScreen screen = new GameScreen();
        ShadowSoundPool sounds = screen.sounds();
        // Every draw lands on the most likely pair, which the table in use rates at 3.
        screen.game.random = new Random() {
            @Override
            public int nextInt(int bound)
            {
                // Only calls with bound 2000 are pinned, to their top value 1999. Every other
                // bound still draws at random.
                return bound == 2000 ? 1999 : super.nextInt(bound);
            }
        };
        // Finds the cell whose odds text is "3" and maps its position in the table to a pair
        // through bettingCode order. If no cell shows 3, indexOf gives -1 and the lookup throws.
        int winner = HorseRaceView.bettingCode[Arrays.asList(screen.odds().split(" ")).indexOf("3")];
        // Any pair other than the winner works as the loser. 56 is used unless it is the winner.
        int loser = winner == 56 ? 12 : 56;

        screen.tapCell(winner);
        // 1 + 98 stakes use all 99 points.
        for (int i = 0; i < 98; i++)
            screen.tapCell(loser);
        assertEquals("0", screen.points());
        screen.tapMainButton();
        // Starting the race already saves the emptied points, before any result.
        assertEquals(0, prefs.getInt("USERPOINTKEY", -1));
        Thread.sleep(3000);
        screen.draw();
        assertTrue(screen.bitmaps().contains("drawable/horsebgr_1 "));
        // Mid-race, the first track tile is drawn and (512, 512) holds a pair in "a - b" form.
        assertTrue(screen.textAt(512, 512).matches("[1-6] - [1-6]"));

        // The new result is saved first, followed by zeros. One point on the winner at odds 3
        // saves 3 points.
        waitForResult(screen, winner + ",0,0,0,0");
        assertEquals(3, prefs.getInt("USERPOINTKEY", -1));
        assertTrue(sounds.wasResourcePlayed(R.raw.winsound));
        assertEquals("btnnewoods", screen.button());
        assertEquals("0", screen.points());
        // The win is shown apart from the points, which stay 0 until the next bet.
        assertEquals("3", screen.win());

        // The next round's first bet pays the win in and clears the old stakes.
        screen.tapCell(loser);
        // The 3 won are added and 1 is staked: 0 + 3 - 1 = 2.
        assertEquals("2", screen.points());
        assertEquals("0", screen.win());
        assertEquals(0, screen.stake(winner));
        screen.tapCell(loser);
        screen.tapCell(loser);
        screen.tapMainButton();
        // The new result goes in front and the older one moves one place right. All 3 points went
        // on the loser, so 0 remain.
        waitForResult(screen, winner + "," + winner + ",0,0,0");
        assertEquals("btninsert", screen.button());
        assertEquals("0", screen.points());
        screen.surfaceDestroyed();

        // Points and results outlive the activity.
        screen = new GameScreen();
        assertEquals("0", screen.points());
        assertEquals("btninsert", screen.button());
        assertEquals(winner / 10 + " - " + winner % 10, screen.textAt(725, 225));
        screen.surfaceDestroyed();
    }

    /** Waits for the race to end with these saved results, and the betting screen to return. */
    private void waitForResult(GameScreen screen, String results) throws InterruptedException
    {
        // One 60 s deadline covers both waits.
        long deadline = System.currentTimeMillis() + 60000;
        while (!results.equals(prefs.getString("WRSTRINGKEY", null)) && System.currentTimeMillis() < deadline)
            Thread.sleep(200);
        assertEquals(results, prefs.getString("WRSTRINGKEY", null));
        // Draws at least once, so bitmaps() describes a fresh drawing. The loop ends once any btn
        // drawable is on screen.
        do {
            Thread.sleep(200);
            screen.draw();
        } while (!screen.bitmaps().contains("drawable/btn") && System.currentTimeMillis() < deadline);
    }
}
