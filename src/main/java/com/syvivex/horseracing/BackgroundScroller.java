package com.syvivex.horseracing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BackgroundScroller
{
    /*
        Tiles are 1024x512 each, laid out 7 per row.
     */

    private Bitmap[] tiles;
    private Rect[] pos;
    private int scrollX;
    private int scrollY;
    private int offset;
    private int baseX;
    private Context context;

    public BackgroundScroller(int numImage, Context context, int screenOffset)
    {
        int x = 0;
        int y = 0;

        //get context
        this.context = context;

        //build the tiles
        tiles = new Bitmap[numImage];
        pos = new Rect[numImage];
        // Tile i sits at column i%7, row i/7. For example, i=8 gives the rect
        // (1024,512)-(2048,1024).
        for(int i=0;i<tiles.length;i++)
        {
            // Tiles are looked up by name, so the drawables must be named horsebgr_1 to
            // horsebgr_numImage.
            tiles[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                    getDrawableId(context, "horsebgr_" + (i+1))));

            pos[i] = new Rect(x, y,
                    x + 1024,
                    y+512);

            x += 1024;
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

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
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

    /**
     * Offset is clamped to 12288 (48*256). Up to 5376 only x moves. Up to 5888 x and y move
     * together. Up to 6400 x stays at baseX-5888 while y keeps moving. Up to 6912 both move again.
     * Past that y stays at -1536 while x climbs back to baseX. Every boundary gives the same
     * values from both sides, so the view never jumps.
     */
    public void updateScroll(long gameTime)
    {
        if(offset >= 48 * 256)
            offset = 48 * 256;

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
        // src is the view in tile space. Only tiles overlapping it are drawn, at their pos shifted
        // by the scroll.
        Rect src = new Rect(-scrollX, -scrollY, -scrollX + 1024 - 10, -scrollY + 512 - 10); //visible area, shrunk by 10 pixels

        //draw horizontal scrolling tiles
        for(int i=0;i<pos.length;i++)
            if(Rect.intersects(pos[i], src))
                canvas.drawBitmap(tiles[i], scrollX + pos[i].left,
                    scrollY + pos[i].top, null);
    }
}
