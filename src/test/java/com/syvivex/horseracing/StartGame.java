/*
 * Launches the game once, waits for the render thread to run, renders the view onto a bitmap the
 * size of its layout, saves it as a PNG and prints the drawn values.
 */
package com.syvivex.horseracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity in Robolectric on a 1024x512 landscape screen, lets the game's
 * own render thread run, and writes what HorseRaceView draws to target/screen.png. Robolectric's
 * graphics put the drawn images into the picture; the drawn texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start() throws Exception
    {
        GameScreen screen = new GameScreen();
        // Gives the render thread a second to run before the picture is taken.
        Thread.sleep(1000);
        Bitmap picture = Bitmap.createBitmap(screen.game.getWidth(), screen.game.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws onto a real bitmap here, unlike GameScreen's recording canvas, so the picture
        // holds the images.
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Odds 1-2 ... 5-6: " + screen.odds());
        System.out.println("Points: " + screen.points() + ", win: " + screen.win() + ", button: " + screen.button());
        System.out.println("Screen written to " + file.getAbsolutePath());
        // Stops the render thread this test started.
        screen.surfaceDestroyed();
    }
}
