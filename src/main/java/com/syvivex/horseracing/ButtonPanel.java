/*
 * Turns a touch point into a button code by testing it against fixed rectangles. The fifteen pair
 * buttons form a triangle of 64 by 46 pixel cells, and below them sit a start strip and a strip
 * split between rate and hiscore. The panel only paints one background bitmap, so these rectangles
 * must line up with the artwork for the buttons to match what the player sees.
 */
package com.syvivex.horseracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/*
    Handle the 15 horse-pair betting buttons and the start, rate and hiscore buttons
 */

public class ButtonPanel
{
    /**
     * Codes match declaration order: 0 means no button was hit, 1 to 15 are the pair buttons and
     * 16 to 18 are the utility buttons.
     */
    public enum ButtonId {
        BTN_NON(0),
        BTN_12(1),
        BTN_13(2),
        BTN_23(3),
        BTN_14(4),
        BTN_24(5),
        BTN_34(6),
        BTN_15(7),
        BTN_25(8),
        BTN_35(9),
        BTN_45(10),
        BTN_16(11),
        BTN_26(12),
        BTN_36(13),
        BTN_46(14),
        BTN_56(15),
        BTN_START(16),
        BTN_RATE(17),
        BTN_HISCORE(18);

        private int code;
        private ButtonId(int c) { code = c; }
        public int getCode() { return code; }
    };

    /*
        btn16 btn15 btn14 btn13 btn12
        btn26 btn25 btn24 btn23
        btn36 btn35 btn34
        btn46 btn45
        btn56
         btnStart
         btnRate btnHiscore
     */

    private int x, y; //render point
    private Bitmap background;
    private Rect btn12, btn13, btn14, btn15, btn16;
    private Rect btn23, btn24, btn25, btn26;
    private Rect btn34, btn35, btn36;
    private Rect btn45, btn46;
    private Rect btn56;
    private Rect btnStart, btnRate, btnHiscore;

    public ButtonPanel(Bitmap bgImage, int renderX, int renderY)
    {
        x = renderX;
        y = renderY;
        background = bgImage;

        // Columns step 64 pixels to the left from here, and each row is 46 pixels tall starting at
        // y 171, so btn12 spans renderX+546 to renderX+610 horizontally.
        int deltaX = renderX + 512 + 34; //rightmost column of betting buttons
        btn12 = new Rect(deltaX, 171, deltaX + 64, 217);
        deltaX -= 64;
        btn23 = new Rect(deltaX, 217, deltaX + 64, 263);
        btn13 = new Rect(deltaX, 171, deltaX + 64, 217);
        deltaX -= 64;
        btn34 = new Rect(deltaX, 263, deltaX + 64, 309);
        btn24 = new Rect(deltaX, 217, deltaX + 64, 263);
        btn14 = new Rect(deltaX, 171, deltaX + 64, 217);
        deltaX -= 64;
        btn45 = new Rect(deltaX, 309, deltaX + 64, 355);
        btn35 = new Rect(deltaX, 263, deltaX + 64, 309);
        btn25 = new Rect(deltaX, 217, deltaX + 64, 263);
        btn15 = new Rect(deltaX, 171, deltaX + 64, 217);
        deltaX -= 64;
        // The leftmost column starts at renderX+290 (546 minus four steps of 64) and is the only
        // one holding all five rows.
        btn56 = new Rect(deltaX, 355, deltaX + 64, 401);
        btn46 = new Rect(deltaX, 309, deltaX + 64, 355);
        btn36 = new Rect(deltaX, 263, deltaX + 64, 309);
        btn26 = new Rect(deltaX, 217, deltaX + 64, 263);
        btn16 = new Rect(deltaX, 171, deltaX + 64, 217);

        //util buttons
        btnStart = new Rect(x, 410, x + 1024, 460);
        // Rect.contains excludes the right and bottom edges, so x+512 belongs to hiscore, and y
        // 460 falls outside both start (bottom 460) and rate (top 461).
        btnRate = new Rect(x, 461, x + 512, 511);
        btnHiscore = new Rect(x + 512, 461, x + 1024, 511);
    }

    /**
     * No two rectangles overlap because shared edges count only for the right or lower one, so the
     * order of checks does not change the result. A point outside all of them yields 0.
     */
    public int hitTest(int hitX, int hitY)
    {
        ButtonId buttonFire;

        if (btn12.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_12;
        else if(btn13.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_13;
        else if(btn23.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_23;
        else if (btn14.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_14;
        else if (btn24.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_24;
        else if (btn34.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_34;
        else if (btn15.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_15;
        else if (btn25.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_25;
        else if (btn35.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_35;
        else if (btn45.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_45;
        else if (btn16.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_16;
        else if (btn26.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_26;
        else if (btn36.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_36;
        else if (btn46.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_46;
        else if (btn56.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_56;
        else if (btnStart.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_START;
        else if (btnRate.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_RATE;
        else if (btnHiscore.contains(hitX, hitY))
            buttonFire = ButtonId.BTN_HISCORE;
        else
            buttonFire = ButtonId.BTN_NON;

        return buttonFire.getCode();
    }

    public void draw(Canvas canvas)
    {
        //draw background
        canvas.drawBitmap(background, x, y, null);
    }
}
