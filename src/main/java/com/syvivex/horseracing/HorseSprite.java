/*
 * Moves and draws one racing horse along a fixed course split into twelve segments whose
 * boundaries are in horsePosition. startRace gives each segment a duration and starts the run.
 * advance then grows progress each tick, and when a boundary is passed it steps stage and sets a
 * new speed, acceleration and image strip through setFrame. updatePosition turns progress and a
 * track value into the screen coordinates that draw uses. startRace must come before advance runs
 * while running, since advance reads animationTime, and setFrame(0) resets the run.
 */
package com.syvivex.horseracing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

public class HorseSprite extends GameObject {

    /**
     * setFrame replaces all of its frames, and draw shows its current one.
     */
    private FrameAnimation animation = new FrameAnimation();
    /**
     * Index of the image strip. Resource names use frame + 1, so 0 loads the _01 strip.
     */
    private int frame = 0;
    /**
     * Distance along the course, in the same units as horsePosition; advance only ever adds to it.
     */
    private float progress = 0f;
    private boolean isRunning = false;
    /**
     * A negative sign marks the later stages, but advance adds its magnitude either way; zero
     * makes advance use acceleration instead.
     */
    private float speed;
    private float acceleration;
    private int horseId = 1;
    /**
     * Duration of each of the twelve segments, filled by startRace; it stays null until the first
     * race.
     */
    private float[] animationTime;
    private Context context;
    private long startX;
    private long startY;
    private long x;
    private long y;
    private int frameWidth;
    private int frameHeight;
    /**
     * Segment n runs from index n to n + 1. Segments 0..2 and 8..11 are 1792 long, and segments
     * 3..7 are about 307.
     */
    public static final int[] horsePosition =  {0, 1792, 3584, 5376, 5683, 5990, 6298, 6605, 6912, 8704, 10496, 12288, 14080};
    /**
     * Index of the segment progress is in; reaching the last index, 12, stops the run.
     */
    private int stage;

    public HorseSprite(Context context, int horseId, int x, int y, int width, int height, int res) {
        super();
        this.horseId = horseId;
        this.context = context;
        this.startX = x;
        this.x = this.startX;
        this.startY = y;
        this.y = this.startY;
        this.frameWidth = width;
        this.frameHeight = height;
        Bitmap[] frames = new Bitmap[4];
        for(int i = 0; i < 4; i++) {
            // Four frameWidth-wide tiles are cut side by side from one strip. The name uses the
            // frame field, which is still 0 here, so horse 3 loads horse3_01.
            String resName = "horse" + horseId + "_0" + (frame + 1);
            Bitmap image = BitmapFactory.decodeResource(this.context.getResources(), BackgroundScroller.getDrawableId(this.context, resName));
            frames[i] = Bitmap.createBitmap(image, i * this.frameWidth, 0, this.frameWidth, frameHeight);
        }
        this.animation.setFrames(frames);
        this.animation.setFrameDuration(80);
    }

    public float getProgress(){
        return progress;
    }

    /**
     * Sets x and y from progress relative to track, with track capped at horsePosition[11]. x
     * follows the gap between progress and track, with special cases around the stretch from index
     * 5 to 6. Example: progress 1000 and track 500 reach the last x branch, so x = startX + 500.
     */
    public void updatePosition(float track){
        if(track > horsePosition[11]){
            track = horsePosition[11];
        }
        if(progress > horsePosition[6]){
            this.x = this.startX + (long)(track - progress);
        }else if(progress > horsePosition[5]){
            if(track > horsePosition[6]){
                this.x = this.startX + (long)track - horsePosition[6];
            }else{
                this.x = this.startX;
            }
        }else{
            if(track > horsePosition[6]){
                this.x = this.startX + (long)(track - progress) - horsePosition[6] + horsePosition[5];
            }else if(track > horsePosition[5]){
                this.x = this.startX + (long)progress - horsePosition[5];
            }else{
                this.x = this.startX + (long)(progress - track);
            }
        }

        // The vertical offset applies only before index 8. Example: progress 3000 with track 4000
        // takes the last branch and gives y = startY - 416.
        if(progress > horsePosition[8]){
            this.y = this.startY;
        }else if(progress > horsePosition[3]){
            if(track > horsePosition[8]){
                this.y = this.startY + (long)progress - horsePosition[8];
            }else{
                this.y = this.startY + (long)(progress - track);
            }
        }else{
            if(track > horsePosition[3]){
                this.y = this.startY + horsePosition[3] - (long)track;
            }else{
                this.y = this.startY;
            }
        }
    }

    /**
     * Rebuilds all four bitmaps for strip frame. Frame 0 also clears the run state and puts the
     * sprite back at its start, which makes it the reset before another race.
     */
    public void setFrame(int frame) {
        this.frame = frame;
        if(frame == 0){//reset
            this.progress = 0;
            this.acceleration = 0;
            this.speed = 0;
            this.stage = 0;
            this.isRunning = false;
            this.x = this.startX;
            this.y = this.startY;
        }
        Bitmap[] frames = new Bitmap[4];
        for(int i = 0; i < 4; i++) {
            String resName = "horse" + horseId + "_0" + (frame + 1);
            Bitmap image = BitmapFactory.decodeResource(this.context.getResources(), BackgroundScroller.getDrawableId(this.context, resName));
            frames[i] = Bitmap.createBitmap(image, i * this.frameWidth, 0, this.frameWidth, frameHeight);
        }
        this.animation.setFrames(frames);
        this.animation.setFrameDuration(80);
    }

    /**
     * Adds the magnitude of speed times elapsedTime to progress, or acceleration times elapsedTime
     * when speed is 0, then checks one boundary. If several boundaries are passed in one call,
     * stage still moves one step per call. The animation advances even when the horse is not
     * running.
     */
    public void advance(long elapsedTime) {
        if(isRunning){
            if(speed > 0) {
                progress += speed * elapsedTime;
            }else if(speed < 0){
                progress += - speed * elapsedTime;
            }else{
                progress += acceleration * elapsedTime;
            }
            if(progress >= horsePosition[stage + 1]){
                stage++;
                // The last position ends the run; no segment follows it.
                if(stage == horsePosition.length - 1){
                    isRunning = false;
                }else if(stage > 7){
                    speed = - (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                    acceleration = 0f;
                    if(stage == 8) {
                        setFrame(6);
                    }else{
                        setFrame(7);
                    }
                }else {
                    // Stages 3..7 each switch strip. In stage 5 speed is 0, so progress grows by
                    // acceleration, which there equals segment length over duration.
                    if(stage == 7){
                        setFrame(5);
                        speed = - (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                        acceleration = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                    }else if(stage == 6){
                        setFrame(4);
                        speed = - (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                        acceleration = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                    }else if(stage == 5){
                        setFrame(3);
                        speed = 0;
                        acceleration = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                    }else if(stage == 4){
                        setFrame(2);
                        speed = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                        acceleration = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                    }else if(stage == 3){
                        setFrame(1);
                        speed = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                        acceleration = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                    }else{
                        speed = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
                        acceleration = 0f;
                    }
                }
            }
        }
        animation.advance();
    }

    public void draw(Canvas canvas){
        canvas.drawBitmap(animation.getCurrentFrame(), x, y,null);
    }

    /**
     * Starts a run from stage 0, with finishTime setting the segment durations.
     */
    public void startRace(int finishTime){
        this.isRunning = true;

        this.animationTime = new float[12];
        // finishTime / 8 is integer division. The random factors are 2..5, 4..8 and 6..11 hundreds.
        // Example: finishTime 8000 gives animationTime[0] between 1600 and 2100.
        animationTime[2] = finishTime /8 + (2 + new Random().nextInt(4)) * 100;
        animationTime[1] = finishTime /8 + (4 + new Random().nextInt(5)) * 100;
        animationTime[0] = finishTime /8 + (6 + new Random().nextInt(6)) * 100;
        // Stages 3..7 are the short segments of about 307, and each gets finishTime / 20.
        animationTime[7] = animationTime[6] = animationTime[5] =animationTime[4] =animationTime[3] = finishTime / 20;
        // Stage 2 and stage 8 add up to finishTime / 4, as do stages 1 with 9 and 0 with 10, so the
        // random parts cancel over each pair.
        animationTime[8] = finishTime / 4 - animationTime[2];
        animationTime[9] = finishTime / 4 - animationTime[1];
        animationTime[10] = finishTime / 4 - animationTime[0];
        animationTime[11] = animationTime[10] - 1000;

        // Example: animationTime[0] of 1600 gives a starting speed of 1792 / 1600 = 1.12.
        stage = 0;
        speed = (horsePosition[stage+1] - horsePosition[stage]) / animationTime[stage];
        acceleration = 0f;
    }
}
