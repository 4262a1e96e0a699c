/*
 * Runs the draw loop for a HorseRaceView on its own thread. Each pass locks the surface canvas,
 * ticks and draws the scene while holding the holder's monitor, posts the canvas, and sleeps for
 * the rest of the frame time. The loop stops once setRunning(false) is seen; running is volatile,
 * so a change made from another thread is read.
 */
package com.syvivex.horseracing;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {

    private SurfaceHolder holder;
    private HorseRaceView scene;
    private volatile boolean running;
    /**
     * Starts at 30 and is later re-estimated. msPerFrame is computed from it only once, so later
     * values change only how many frames each measurement covers.
     */
    private int frameRate = 30;
    public Canvas canvas;

    public RenderThread(SurfaceHolder holder, HorseRaceView scene) {
        super();
        this.holder = holder;
        this.scene = scene;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        long msPerFrame = 1000 / frameRate;
        long measuredNanos = 0, measuredFrameCount = 0;

        while (running) {
            long sleepTimeMs;
            long frameStartNanos = System.nanoTime(); // Get the start of a frame
            canvas = null;
            try {
                // The finally block posts only a non-null canvas, so the surface is released even
                // when tick or draw throws.
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    scene.tick();
                    scene.draw(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A frame slower than msPerFrame makes this negative; sleep then throws, and the empty
            // catch skips the wait.
            sleepTimeMs = msPerFrame - (System.nanoTime() - frameStartNanos) / 1000000;
            try {
                sleep(sleepTimeMs);
            } catch (Exception e) {
            }
            measuredNanos += System.nanoTime() - frameStartNanos;
            measuredFrameCount++;
            if (measuredFrameCount >= frameRate) {
                // Re-estimate the frame rate from the average frame duration
                frameRate = (int) (1000 / ((measuredNanos / measuredFrameCount) / 1000000));
                measuredNanos = 0;
                measuredFrameCount = 0;
            }
        }
    }

}
