/*
 * Steps through an array of bitmaps, moving to the next frame once more than frameDuration
 * milliseconds have passed. setFrames must be called before advance or getCurrentFrame.
 */
package com.syvivex.horseracing;

import android.graphics.Bitmap;

public class FrameAnimation
{
    private Bitmap[] frames;
    private int frameIndex;
    private long lastFrameTime;
    private boolean finished;
    private long frameDuration; //millisec

    public void advance()
    {
        if ((System.nanoTime() - lastFrameTime) / 1000000 > frameDuration) {
            frameIndex++;
            lastFrameTime = System.nanoTime();
        }

        // This check runs after the increment, so the index wraps to 0 before getCurrentFrame can
        // read past the end.
        if (frameIndex == frames.length) {
            frameIndex = 0;
            finished = true;
        }
    }

    public void setFrameDuration(long millis)
    {
        frameDuration = millis;
    }

    public void setFrames(Bitmap[] frames)
    {
        this.frames = frames;
        frameIndex = 0;
        lastFrameTime = System.nanoTime();
    }

    public Bitmap getCurrentFrame()
    {
        return frames[frameIndex];
    }
}
