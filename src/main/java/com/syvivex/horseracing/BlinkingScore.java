package com.syvivex.horseracing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BlinkingScore
{
    //position and size
    private int x, y, index;
    private Typeface typeface;
    private long lastBlinkTime;

    //score
    private int odds = 0;
    private int stake = 0;
    private boolean blinkOn = true;

    public BlinkingScore(int renderX, int renderY, int cellIndex, Typeface tp)
    {
        //typeface for drawing text
        typeface = tp;

        //position variables
        x = renderX;
        y = renderY;
        index = cellIndex;

        lastBlinkTime = System.nanoTime();
    }

    public int getStake() {
        return stake;
    }

    public void setStake(int value)
    {
        this.stake = value;
    }

    public void draw(Canvas canvas)
    {
        // Integer arithmetic: 18*5 = 90, and 90/6 = 15 exactly, so the odds are drawn at 15.
        float fontSize = 18 * 5/6;
        Paint myPaint = new Paint();
        myPaint.setTextSize(fontSize);
        myPaint.setTypeface(typeface);
        // Right-aligned, so x is where the text ends.
        myPaint.setTextAlign(Paint.Align.RIGHT);
        //yellow color
        myPaint.setColor( Color.rgb(229, 222, 0) );

        //draw text
        canvas.drawText(odds + "", x, y + 2, myPaint);

        //draw stake value
        if(stake > 0 && blinkOn) {
            myPaint.setTextSize(18);
            //orange color
            myPaint.setColor(Color.rgb(189, 40, 4));
            canvas.drawText(stake + "", x, y + 20 + 2, myPaint);
        }
    }

    /**
     * Forces the current phase. The next toggle is still timed from lastBlinkTime.
     */
    public void setBlinkOn(boolean blinkOn) {
        this.blinkOn = blinkOn;
    }

    public int getOdds() {
        return odds;
    }

    public void setOdds(int odds) {
        this.odds = odds;
    }

    /**
     * Flips the phase once more than 500 ms have passed. The stake shows only when it is positive
     * and the phase is on.
     */
    public void updateBlink()
    {
        if ((System.nanoTime() - lastBlinkTime) / 1000000 > 500) {
            blinkOn = !blinkOn;
            lastBlinkTime = System.nanoTime();
        }
    }
}
