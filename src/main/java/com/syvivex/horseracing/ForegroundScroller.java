/*
 * Loads the foreground tiles horsefgr_1 onward into a grid seven tiles wide and moves a camera
 * over them. The caller sets an offset and then calls updateScroll, which maps the offset to
 * scrollX and scrollY along the same path as the background layer. drawTiles paints only the tiles
 * that fall inside the 1024 by 512 view. drawMascot paints the eighth tile at the scroll origin.
 */
package com.syvivex.horseracing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ForegroundScroller
{
    /*
        Tiles are 1024x512 each, laid out 7 per row; tile 8 is the mascot.
     */

    private Bitmap[] tiles;
    private Rect[] pos;
    private int scrollX;
    private int scrollY;
    private int offset;
    private int baseX;
    private Context context;

    public ForegroundScroller(int numImage, Context context, int screenOffset)
    {
        int x = 0;
        int y = 0;

        //get context
        this.context = context;

        //build the tiles
        tiles = new Bitmap[numImage];
        pos = new Rect[numImage];
        for(int i=0;i<tiles.length;i++)
        {
            // numImage must not exceed the number of horsefgr drawables, because each index looks
            // up its own resource name.
            tiles[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                    BackgroundScroller.getDrawableId(context, "horsefgr_" + (i+1))));

            pos[i] = new Rect(x, y,
                    x + 1024,
                    y+512);

            x += 1024;
            // Wraps to a new row after every seventh tile, so tile i sits at column i%7 and row
            // i/7. For example, index 7 lands at (0, 512).
            if(i%7==6)
            {
                x = 0;
                y += 512;
            }
        }

        //scroll point
        baseX = screenOffset;
        scrollX = baseX;
    }

    public void reset()
    {
        scrollX = baseX;
        scrollY = 0;
    }

    public void setOffset(int value)
    {
        offset = value;
    }

    public void drawMascot(Canvas canvas)
    {
        // Index 7 is the eighth tile, so at least eight tiles must be loaded. It is drawn at the
        // scroll origin, not at its grid cell.
        canvas.drawBitmap(tiles[7], scrollX,
                scrollY, null);
    }

    /**
     * Keep this in step with BackgroundScroller.updateScroll so both layers stay aligned. For
     * example, offset 5632 gives scrollX baseX-5632 and scrollY -256.
     */
    public void updateScroll(long gameTime)
    {
        if(offset >= 48 * 256)
            offset = 48 * 256;

        // Example: offset 7000 is above 6912, so scrollY is -1536 and scrollX is baseX + 7000 -
        // 12288 = baseX - 5288.
        if(offset > 27 * 256)
        {
            scrollY = -6*256;
            scrollX = baseX + offset - 48 * 256;
        }
        else if(offset > 25 * 256)
        {
            scrollX = baseX + offset - 48 * 256;
            scrollY = 21 * 256 - offset;
        }
        else if(offset > 23 * 256)
        {
            scrollX = baseX - 23 * 256;
            scrollY = 21 * 256 - offset;
        }
        else if (offset > 21 * 256)
        {
            scrollX = baseX - offset;
            scrollY = 21 * 256 - offset;
        }
        else
        {
            scrollX = baseX - offset;
            scrollY = 0;
        }
    }

    public void drawTiles(Canvas canvas)
    {
        // Rect.intersects needs strict overlap, so with scrollX -500 the window spans 500 to 1514
        // and tiles 0 and 1 are drawn. A tile reaching only into the trimmed last 10 pixels is
        // skipped.
        Rect src = new Rect(-scrollX, -scrollY, -scrollX + 1024 - 10, -scrollY + 512 - 10);
        //draw horizontal scrolling tiles
        for(int i=0;i<pos.length;i++)
            if(Rect.intersects(pos[i], src))
                canvas.drawBitmap(tiles[i], scrollX + pos[i].left,
                    scrollY+pos[i].top, null);
    }
}
