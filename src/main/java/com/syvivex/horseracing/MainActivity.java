/*
 * Hosts the race view inside the activity layout and owns the app's sound, store link and ads. A
 * SoundPool plays three short effects chosen by index, and a MediaPlayer plays the race track,
 * created on demand and released when it finishes. A banner ad loads during onCreate, and an
 * interstitial is kept preloaded so that showInterstitial can display one and request the next.
 * onDestroy frees both audio objects.
 */
package com.syvivex.horseracing;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity
{
    private HorseRaceView game;
    private RelativeLayout mainLayout;

    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;
    private int[] soundIds;
    /**
     * Set to true by the load listener when a sample finishes loading with status 0.
     */
    private boolean soundReady = false;

    private AdView adView;
    private InterstitialAd interstitial;
    private static String appId =  "ca-app-pub-0000000000000000~0000000000";
    private static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * soundId indexes soundIds: 0 is betsound, 1 is nnsound and 2 is winsound. Calls made before
     * any load succeeds are silently dropped. Arguments: both volumes 1, priority 1, loop 0 (play
     * once), rate 1.
     */
    public void playSound(int soundId)
    {
        if(soundReady)
            soundPool.play(soundIds[soundId], 1f, 1f, 1, 0, 1f);
    }

    public void playRaceSound()
    {
        // Creates the player on first use. The completion listener releases it and clears the
        // field, so the next call builds a new one.
        if(mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.racesound);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            });
        }

        mediaPlayer.start();
    }

    public void openStore()
    {
        // If no app handles the market: scheme, startActivity throws and the web store page is
        // opened instead.
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.horseracingmachine"));
            startActivity(viewIntent);
        } catch (Exception e) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.horseracingmachine"));
            startActivity(viewIntent);
        }
    }

    public void showInterstitial()
    {
        // Shows the ad only if it is already loaded, and requests the next ad either way.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }

        //prepare the next ad
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //remove notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        //get reference to the main layout
        mainLayout = findViewById(R.id.main_layout) ;
        game = new HorseRaceView(this, this);

        //add the GameView
        mainLayout.addView(game);

        //Create AudioAttributes for SoundPool and sound files
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The builder API exists only from Lollipop on. Older devices use the constructor with
            // the same limit of four streams and a sample-rate-converter quality of 0.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(4)
                    .build();
        }
        else
        {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }

        soundIds = new int[3];
        soundIds[0] = soundPool.load(this, R.raw.betsound, 1);
        soundIds[1] = soundPool.load(this, R.raw.nnsound, 1);
        soundIds[2] = soundPool.load(this, R.raw.winsound, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Any single success turns the flag on, including the first sample to load.
                if(status == 0)
                    soundReady = true;
            }
        });

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, appId);

        //show banner ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        mainLayout.bringChildToFront(adView); //make sure the adBanner is on the top

        //load the interstitial ad
        interstitial = new InterstitialAd(this);
        // The ad unit must be set before loadAd is called.
        interstitial.setAdUnitId(adUnitId);
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the SoundPool, which onCreate always creates, and the MediaPlayer only if a
        // race sound is still alive.
        soundPool.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
