/*
 * Runs a six-horse betting game on a SurfaceView. The player stakes points on one of fifteen
 * unordered first-and-second pairs, then starts a race, and wins stake times odds on the cell that
 * matches the leading pair. Touches during betting reach onButtonPressed and onButtonReleased,
 * which move a session state between new odds, start and insert. Meanwhile updateGame, driven by
 * tick, moves a game state from betting through a one-second start, the race and a five-second
 * finish, then back to betting. draw reads the same fields to paint either the betting board or
 * the track. Points and the last five results live in default SharedPreferences, and
 * surfaceCreated must run once to build sprites, cells and odds before tick, draw or onTouchEvent
 * touch those fields.
 */
package com.syvivex.horseracing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvivex.horseracing.ButtonPanel.ButtonId;

import java.util.ArrayList;
import java.util.Random;

public class HorseRaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Phases of one round: beginRace sets GAME_STARTED, and updateGame then moves through running
	 * and finish back to betting.
	 */
	public static enum GameState {
		GAME_BETTING(0), GAME_STARTED(1), GAME_RUNNING(2), GAME_FINISH(3);

		private int value;

		private GameState(int value) {
			this.value = value;
		}

	}
	/**
	 * Decides what the start button does on release: SS_ODDS draws new odds, SS_INSERT refills
	 * points and SS_START begins the race. buttonBitmap is switched with it so the button image
	 * matches.
	 */
	public static enum SessionState {
		SS_START(0), SS_ODDS(1), SS_INSERT(2);

		private int value;

		private SessionState(int value) {
			this.value = value;
		}

	}


	/**
	 * pickNewOdds splits one table and gives value i to bet cell i, so each string must keep
	 * fifteen entries in bettingCode order.
	 */
	public static final String[] oddsTables = { "3 4 5 8 10 20 30 60 80 100 125 175 250 500 1000",
			"125 175 3 250 4 5 500 8 10 20 1000 30 60 80 100",
			"1000 30 125 60 175 3 80 250 4 5 100 500 8 10 20",
			"100 500 1000 8 30 125 10 60 175 3 20 80 250 4 5",
			"20 80 100 250 500 1000 4 8 30 125 5 10 60 175 3",
			"5 10 20 60 80 100 175 250 500 1000 3 4 8 30 125" };

	/**
	 * Pair code per bet cell index, lower horse in the tens digit, matching how results are
	 * stored. The order also matches the column-by-column order in which surfaceCreated builds
	 * betCells.
	 */
	public static final int[] bettingCode = { 12, 13, 23, 14, 24, 34, 15, 25, 35, 45, 16, 26, 36, 46, 56 };
	// render thread for the game
	private RenderThread renderThread;

	// manage background scrolling
	private BackgroundScroller trackBackground;

	// manage foreground scrolling
	private ForegroundScroller resultBoard;

	// button panel
	private ButtonPanel buttonPanel;

	// bitmap button
	private Bitmap buttonBitmap;
	// horse array
	private ArrayList<HorseSprite> horses = new ArrayList<HorseSprite>();

	private ArrayList<BlinkingScore> betCells = new ArrayList<BlinkingScore>();

	/**
	 * Filled by pickHorseOrder with horse numbers as strings; entry i is paired with rankTimes
	 * entry i when the race starts.
	 */
	private ArrayList<String> rankOrder = new ArrayList<String>();

	private ArrayList<String> rankTimes = new ArrayList<String>();

	// Timing
	private long startNanos;

	/**
	 * Time of the press, or of the last auto-repeated stake, for the held bet button.
	 */
	private long clickTimeNanos;

	// game state
	private GameState gameState;

	private SessionState sessionState;

	/**
	 * Horizontal shift in 512-high virtual units; 512 plus this value is the screen's centre line.
	 */
	private int screenOffset;

	private int horseOffset;

	/**
	 * Last five result codes, newest at index 0; 0 marks an empty slot.
	 */
	private int[] lastResults;

	/**
	 * Win from the last race, not yet in userPoints until settleBets moves it.
	 */
	private int pendingWin;

	private int userPoints;

	/**
	 * Auto-repeat interval in ms for a held bet button; it shrinks by 11 per repeat and is set
	 * back to 160 on release.
	 */
	private long repeatDelayMs;

	private long lastFrameMs;

	private Context context;

	private long phaseStartNanos;

	/**
	 * Leader's progress; set to -1 after each finish so any real progress takes the lead.
	 */
	private float topScore;

	private float secondScore;

	/**
	 * One-based horse numbers of the current leader and runner-up.
	 */
	private int firstHorse;

	private int secondHorse;

	private ButtonId pressedButton;

	/**
	 * Races since the last interstitial; one is shown every fourth race.
	 */
	private int roundCount = 0;

	/**
	 * Also used by pickHorseOrder to rotate which real horses get the likeliest pairs.
	 */
	private int oddsIndex;

	private MainActivity activity;

	/**
	 * Cell of the latest result, or -1 once bets are settled.
	 */
	private int selectedCell;

	Random random = new Random();

	/**
	 * Shared blink phase for the newest result and the finish pair, toggled every 500 ms inside
	 * draw.
	 */
	private boolean blinkOn;

	private long blinkStartNanos;

	
		Typeface tf;
	/**
	 * Keeps the setup in surfaceCreated to one run even if the surface is created again.
	 */
	private boolean surfaceInit=false; 


	
	
	
	
	
	
	/**
	 * Sets starting values only; sprites, cells, stored points and odds depend on the view size
	 * and are built in surfaceCreated.
	 */
	public HorseRaceView(Context context,	MainActivity activity) {
		super(context);

		pendingWin = 0;
		selectedCell = -1;

		pressedButton = ButtonId.BTN_NON;

		repeatDelayMs = 200;

		lastFrameMs = 0;oddsIndex = 0;

		gameState = GameState.GAME_BETTING;

		sessionState = SessionState.SS_ODDS;

		topScore = 0;
		secondScore = 0;
		firstHorse = 1;
		secondHorse = 2;

		blinkOn = false;

		this.context = context;
		this.activity = activity;

		getHolder().addCallback(this);


		setFocusable(true);
	}

	/**
	 * Handles ACTION_UP; buttonID is an ordinal from hitTest. Any button other than start, rate
	 * and high score is a bet cell whose index is its code minus BTN_12's code.
	 */
	private void onButtonReleased(int buttonID) {

		ButtonId id = ButtonPanel.ButtonId.values()[buttonID];
		if (id != ButtonId.BTN_NON) {
			if (id == ButtonId.BTN_START) {
				if (sessionState == SessionState.SS_ODDS) {
					onStartPressed();
				} else if (sessionState == SessionState.SS_INSERT) {
					sessionState = SessionState.SS_ODDS;
					buttonBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.btnnewoods);
					resetPoints();

				} else {
					// In SS_START, stakes are already out of userPoints, so the race begins
					// directly.
					beginRace();
				}

			}else if (id == ButtonId.BTN_RATE) {
				activity.openStore();

			} else if (id == ButtonId.BTN_HISCORE) {
				
			} else {
				// Clearing pressedButton stops auto-repeat in updateGame. The release itself still
				// adds one point, capped at 99 per cell.
				pressedButton = ButtonId.BTN_NON;
				repeatDelayMs = 160;
				//play sound
				if (userPoints > 0 && betCells.get(id.getCode() - ButtonId.BTN_12.getCode()).getStake()<99){ 
					activity.playSound(0);
					userPoints--;
					betCells.get(id.getCode() - ButtonId.BTN_12.getCode()).setStake(betCells.get(id.getCode() - ButtonId.BTN_12.getCode()).getStake()+1);
				}
			}
		}
	}

	/**
	 * Handles ACTION_DOWN. For a bet button it records the time and button for auto-repeat. The
	 * first bet press after a race settles the old round, clearing stakes and paying any win,
	 * before new stakes go on.
	 */
	private void onButtonPressed(int buttonID) {

		ButtonId id = ButtonPanel.ButtonId.values()[buttonID];
		if (id == ButtonId.BTN_NON || id == ButtonId.BTN_START || id ==ButtonId.BTN_RATE || id ==ButtonId.BTN_HISCORE) {

		} else {
			clickTimeNanos = System.nanoTime();
			pressedButton = id;

			if (sessionState != SessionState.SS_START
					&& (userPoints + pendingWin) > 0) {
				settleBets();
				sessionState = SessionState.SS_START;
				buttonBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.btnstart);
			}

		}

	}

	/**
	 * If no code matches, selectedCell keeps its previous value.
	 */
	private void updateSelectedIndex() {
		int winningCode = 0;
		if (lastResults.length > 0){
			winningCode=lastResults[0];
		}
		else{
			return;
		}
		
		for (int i = 0; i < bettingCode.length; i++) {
			if (winningCode == bettingCode[i]) {
				selectedCell = i;
				break;
			}
		}
	}

	/**
	 * Redraws until the index changes, so the odds always change; starting from index 0, the first
	 * call picks table 1 to 5. settleBets clears stakes first, so new odds apply only to new
	 * stakes.
	 */
	private void pickNewOdds() {
		int oldIndex =oddsIndex;
		while (oldIndex == oddsIndex){	
			oddsIndex = random.nextInt(oddsTables.length);
		}
		
		settleBets();

		String oddsValues[] = oddsTables[oddsIndex].split(" ");
		for (int i = 0; i < betCells.size(); i++) {
			betCells.get(i).setOdds(Integer.parseInt(oddsValues[i]));
		}
	}
	
	/**
	 * Calling it twice adds nothing, because pendingWin is already zero the second time.
	 */
	private void settleBets() {
		userPoints += pendingWin;
		pendingWin = 0;
		if (selectedCell >= 0){
			betCells.get(selectedCell).setBlinkOn(true);
		}
		selectedCell = -1;
		for (int i = 0; i < betCells.size(); i++) {
			betCells.get(i).setStake(0);
		}
	}

	private void onStartPressed() {

			pickNewOdds();

	}

	/**
	 * Refills to 99 points, stores them at once and restarts the four-race interstitial count.
	 */
	private void resetPoints() {
		activity.showInterstitial();
		roundCount = 0;
		userPoints = 99;
		   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
		           .edit();
		 editor.putInt("USERPOINTKEY", userPoints);
		 editor.commit();
		sessionState = SessionState.SS_ODDS;
		buttonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btnnewoods);
	}

	/**
	 * Picks the pair that finishes first and second, then the full finishing order into rankOrder
	 * as horse numbers 1..6. roll is in [0, 2000) and each pair takes the interval above its
	 * threshold: 12 takes 1403..1999 (597 values), 13 takes 963..1402, down to 56, which is drawn
	 * only on 0. The thresholds must keep strictly decreasing or later pairs become unreachable.
	 */
	private void pickHorseOrder() {
		rankOrder.clear();
		int pairCode = 0;
		final int totalWeight = 2000;
		final int threshold12 = totalWeight * 701 / 1000;
		final int threshold13 = totalWeight * 481 / 1000;
		final int threshold23 = totalWeight * 307 / 1000;
		final int threshold14 = 399;
		final int threshold24 = 229;
		final int threshold34 = 145;
		final int threshold15 = totalWeight * 45 / 1000;
		final int threshold25 = 63;
		final int threshold35 = 43;
		final int threshold45 = 27;
		final int threshold16 = 15;
		final int threshold26 = 7;
		final int threshold36 = totalWeight * 1 / 1000;
		int roll = random.nextInt(totalWeight);
		if (roll > threshold12)
			pairCode = 12;
		else if (roll > threshold13)
			pairCode = 13;
		else if (roll > threshold23)
			pairCode = 23;
		else if (roll > threshold14)
			pairCode = 14;
		else if (roll > threshold24)
			pairCode = 24;
		else if (roll > threshold34)
			pairCode = 34;
		else if (roll > threshold15)
			pairCode = 15;
		else if (roll > threshold25)
			pairCode = 25;
		else if (roll > threshold35)
			pairCode = 35;
		else if (roll > threshold45)
			pairCode = 45;
		else if (roll > threshold16)
			pairCode = 16;
		else if (roll > threshold26)
			pairCode = 26;
		else if (roll > threshold36)
			pairCode = 36;
		else if (roll > 0)
			pairCode = 46;
		else
			pairCode = 56;
		// Table positions 1..6 are rotated by oddsIndex onto real horses. Example: oddsIndex 2
		// turns pair 12 into horses 3 and 4, and table 2 gives cell 34 (index 5) its smallest
		// value, 3, so the likeliest pair carries the lowest odds.
		int tableHorse1 = pairCode / 10;
		int tableHorse2 = pairCode % 10;
		int horse1 = (tableHorse1 + oddsIndex + 5) % 6 + 1;
		int horse2 = (tableHorse2 + oddsIndex + 5) % 6 + 1;
		if (horse1 > horse2) {
			int temp = horse1;
			horse1 = horse2;
			horse2 = temp;
		}
		rankOrder.add("" + horse1);
		rankOrder.add("" + horse2);
		// The rest follow in rotated order from oddsIndex + 1, skipping the pair; with oddsIndex 2
		// and horses 3 and 4 the order is 3, 4, 5, 6, 1, 2.
		for (int i = 0; i < 6; i++) {
			int index = (i + oddsIndex) % 6 + 1;
			if ((index != horse1) && (index != horse2))
				rankOrder.add("" + index);
		}
	}

	/**
	 * Times never decrease down the list: 28000, 28240, 28480, 28720, then the fifth adds 0, 80 or
	 * 160 and the sixth adds 0 to 240 in steps of 80, so the last two can tie.
	 */
	private void generateFinishTimes() {
		rankTimes.clear();
		int base = (14000 * 2);
		int delta = 240;
		rankTimes.add("" + (base + delta * 0));
		rankTimes.add("" + (base + delta * 1));
		rankTimes.add("" + (base + delta * 2));
		rankTimes.add("" + (base + delta * 3));
		base = (base + delta * 3) + random.nextInt(3) * 80;
		rankTimes.add("" + base);
		rankTimes.add("" + (base + random.nextInt(4) * 80));

	}

	private void beginRace() {
		activity.playRaceSound();
		  SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
		  .edit();
		 editor.putInt("USERPOINTKEY", userPoints);
		 editor.commit();
		gameState = GameState.GAME_STARTED;
		phaseStartNanos = System.nanoTime();

	}

	/**
	 * The first call measures from startNanos, since lastFrameMs starts at 0.
	 */
	public void tick() {
		long nowMs = (System.nanoTime() - startNanos) / 1000000;
		updateGame(nowMs - lastFrameMs);
		lastFrameMs = nowMs;
	}

	/**
	 * elapsedTimeMS is the frame step for motion; phase timeouts read System.nanoTime directly.
	 */
	public void updateGame(long elapsedTimeMS) {
		if (gameState == GameState.GAME_RUNNING) {
			if (isRaceRunning()) {
				trackBackground.updateScroll(elapsedTimeMS);
				resultBoard.updateScroll(elapsedTimeMS);
				for (int i = horses.size() - 1; i >= 0; i--) {
					horses.get(i).advance(elapsedTimeMS);
					horses.get(i).updatePosition(topScore);
				}

			} else {
				phaseStartNanos = System.nanoTime();
				gameState = GameState.GAME_FINISH;
				//shift result
					String resStr="";
					// Older results shift down one slot, dropping the oldest. Example:
					// [34,12,0,0,0] with a 5-2 finish becomes [25,34,12,0,0], stored as
					// 25,34,12,0,0, the format surfaceCreated parses.
					for (int i = lastResults.length -1 ;i >0 ;i--){
						lastResults[i] = lastResults[i-1];
						resStr=","+lastResults[i]+resStr;
					}
					// Sorted so the code can match bettingCode.
					if (firstHorse > secondHorse){
						int temp = firstHorse;
						firstHorse = secondHorse;
						secondHorse = temp;
					}
					lastResults[0] = (firstHorse *10 + secondHorse);
					resStr = ""+lastResults[0]+resStr;
					updateSelectedIndex();
					// The win is the stake on the winning cell times its odds. It stays in
					// pendingWin until settleBets moves it into userPoints, so the stored points
					// include it now.
					pendingWin = betCells.get(selectedCell).getStake()
							* betCells.get(selectedCell).getOdds();
					if (pendingWin >0){
						activity.playSound(2);
					}
					 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
		       	          .edit();
		       	         editor.putString("WRSTRINGKEY", resStr);
		       	         editor.putInt("USERPOINTKEY", userPoints+pendingWin);
		       	         editor.commit();	
			}
		} else if (gameState == GameState.GAME_STARTED) {
			// Horses animate in place for one second before the outcome is fixed.
			for (int i = horses.size() - 1; i >= 0; i--) {
				horses.get(i).advance(elapsedTimeMS);
			}

			if (((System.nanoTime() - phaseStartNanos) / 1000000) > 1000){
				phaseStartNanos = System.nanoTime();
				gameState = GameState.GAME_RUNNING;
				pickHorseOrder();
				generateFinishTimes();
				
				 for (int i=0; i<rankOrder.size(); i++){
		        	  // Horse n sits at index n - 1.
		        	  horses.get(Integer.parseInt(rankOrder.get(i)) -1).startRace(Integer.parseInt(rankTimes.get(i)));  
		          }
			}
		} else if (gameState == GameState.GAME_FINISH) {
			if (((System.nanoTime() - phaseStartNanos) / 1000000) > 5000) {
				secondScore = -1;
				topScore = -1;
				for (int i = 0; i < horses.size(); i++) {
					horses.get(i).setFrame(0);
				}
				trackBackground.reset();
				resultBoard.reset();
				// The pending win counts, so a player with zero points but a win gets new odds
				// rather than a refill.
				if ((userPoints + pendingWin) > 0){
					sessionState = SessionState.SS_ODDS;
					buttonBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.btnnewoods);
				}
				else{
					sessionState = SessionState.SS_INSERT;
					buttonBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.btninsert);
				}
				roundCount++;
				if (roundCount>=4){
					activity.showInterstitial();
					roundCount=0;
				}
				gameState = GameState.GAME_BETTING;
			}

		} else if (gameState == GameState.GAME_BETTING) {
			// The last winning cell blinks only if it carried a stake.
			if (selectedCell >=0 ){
				if (betCells.get(selectedCell).getStake()>0){
					betCells.get(selectedCell).updateBlink();
				}
			}
			
			// From 160 ms the interval reaches -5 after fifteen repeats and stops shrinking, after
			// which every frame adds a point. The first such stake also switches the session to
			// SS_START.
			if (pressedButton.getCode() >= ButtonId.BTN_12.getCode()
					&& pressedButton.getCode() <= ButtonId.BTN_56.getCode()) {
				if (userPoints > 0 && betCells.get(pressedButton.getCode() - ButtonId.BTN_12.getCode()).getStake()<99){
					if (sessionState != SessionState.SS_START) {
						sessionState = SessionState.SS_START;
						buttonBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.btnstart);
					}
					if (((System.nanoTime() - clickTimeNanos) / 1000000) > repeatDelayMs) {
						activity.playSound(0);
						userPoints--;
						if (repeatDelayMs > 0){
							repeatDelayMs-=11;
						}
						clickTimeNanos = System.nanoTime();
						betCells.get(pressedButton.getCode() - ButtonId.BTN_12.getCode()).setStake(betCells.get(pressedButton.getCode() - ButtonId.BTN_12.getCode()).getStake()+1);
					}
				}
			}

		}
	}

	/**
	 * A horse passing topScore becomes leader and the old leader drops to second. The race ends
	 * once the runner-up's tracked progress reaches 12288, leaving the scroller offsets untouched
	 * on that frame.
	 */
	public boolean isRaceRunning() {
		if (secondScore > topScore) {
			float temp = topScore;
			topScore = secondScore;
			secondScore = temp;
		}
		for (int i = 0; i < horses.size(); i++) {
			if (horses.get(i).getProgress() > topScore) {
				if (firstHorse != (i + 1)) {
					secondHorse = firstHorse;
					secondScore = topScore;
					firstHorse = i + 1;
				}
				topScore = horses.get(i).getProgress();
			} else if (horses.get(i).getProgress() > secondScore) {
				if (firstHorse != (i + 1)) {
					secondHorse = i + 1;
				}
				secondScore = horses.get(i).getProgress();
			}
			if (secondScore >= 12 * 1024) {
				return false;
			}
		}

		// Both scrollers follow the leader.
		trackBackground.setOffset((int) topScore);
		resultBoard.setOffset((int) topScore);
		return true;

	}

	/**
	 * Scales so the view height is 512 units; x is shifted by screenOffset. Betting shows board,
	 * points, win and results; other states show the track and, after the start phase, the leading
	 * pair.
	 */
	@Override
	public void draw(Canvas canvas) {
		float scale = getHeight() / 512f;
		if (canvas != null) {
			super.draw(canvas);
			int savedState = canvas.save();
			canvas.scale(scale, scale);
			if (gameState == GameState.GAME_BETTING) {
				buttonPanel.draw(canvas);
				for (int i = 0; i < betCells.size(); i++) {
					betCells.get(i).draw(canvas);
				}
				canvas.drawBitmap(buttonBitmap, 512+screenOffset-172, 416,
						null);
				
				Paint fontPaint = new Paint();
				fontPaint.setTextSize(27);
				fontPaint.setTypeface(tf);
				fontPaint.setTextAlign(Paint.Align.RIGHT);
				fontPaint.setColor(Color.rgb(229, 222, 0));
				canvas.drawText(""+userPoints, 512-191+screenOffset+512, 460, fontPaint);
				fontPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(""+pendingWin, 512-321+screenOffset, 460, fontPaint);
				fontPaint.setTextSize(24);
				fontPaint.setColor(Color.rgb(255, 255, 255));
				if (((System.nanoTime() - blinkStartNanos) / 1000000) > 500){
					blinkOn= !blinkOn;
					blinkStartNanos = System.nanoTime();
				}
				// Each code prints as its two digits, so 25 reads 2 - 5.
				for (int i = 0 ; i <lastResults.length; i++){
					if (i== 5){
						break;
					}
					else{
						if (i== 0){
							if (blinkOn){
								if (lastResults[i]>0){
									canvas.drawText(""+lastResults[i]/10+" - "+lastResults[i]%10, screenOffset + 725, i*48 + 177, fontPaint);
								}
							}
						
						}
						else{
							if (lastResults[i]>0)
								canvas.drawText(""+lastResults[i]/10+" - "+lastResults[i]%10, screenOffset + 725, i*48 + 177, fontPaint);
						}
					}
					
				}
				
				
			} else {
				trackBackground.drawTiles(canvas);
					
				// Drawn from horse 6 to horse 1, so lower numbers paint on top.
				for (int i = horses.size() - 1; i >= 0; i--) {
					horses.get(i).draw(canvas);
				}
				if (gameState == GameState.GAME_STARTED) {
					resultBoard.drawMascot(canvas);
				} else {
					resultBoard.drawTiles(canvas);					
					Bitmap winrun;
					winrun = BitmapFactory.decodeResource(getResources(),
							R.drawable.winrun);
					canvas.drawBitmap(winrun, screenOffset, 460, null);
					Paint fontPaint = new Paint();
					fontPaint.setTextSize(27);
					fontPaint.setTypeface(tf);
					fontPaint.setTextAlign(Paint.Align.RIGHT);
					fontPaint.setColor(Color.rgb(229, 222, 0));
					canvas.drawText(""+userPoints, 512-191+screenOffset+512, 512, fontPaint);
					fontPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(""+pendingWin, 512+191+screenOffset-512, 512, fontPaint);
					if (gameState == GameState.GAME_RUNNING){
						fontPaint.setTextAlign(Paint.Align.CENTER);
						fontPaint.setColor(Color.rgb(255, 0, 0));
						canvas.drawText(firstHorse + " - "+secondHorse, 512+screenOffset, 512, fontPaint);
					}
					
					if (gameState == GameState.GAME_FINISH){
						if (((System.nanoTime() - blinkStartNanos) / 1000000) > 500){
							blinkOn= !blinkOn;
							blinkStartNanos = System.nanoTime();
						}
						if (blinkOn){
							fontPaint.setTextAlign(Paint.Align.CENTER);
							fontPaint.setColor(Color.rgb(255, 0, 0));
							canvas.drawText(firstHorse + " - "+secondHorse, 512+screenOffset, 512, fontPaint);
						}
					}
				}
			}
			canvas.restoreToCount(savedState);
		}
	}

	/**
	 * Both axes are divided by height to match draw's uniform scale. Returning true keeps the
	 * gesture, so ACTION_UP follows ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (gameState == GameState.GAME_BETTING) {
			 int xTouch = (int) ((512*event.getX())/(getHeight()*1.0));
			 int yTouch = (int) ((512*event.getY())/(getHeight()*1.0));
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	onButtonPressed(buttonPanel.hitTest(xTouch, yTouch));
		        }
		        if (event.getAction() == MotionEvent.ACTION_UP){
		        	onButtonReleased(buttonPanel.hitTest(xTouch, yTouch));
		        }
		        return true;
	    } 
		return super.onTouchEvent(event);	

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {

	}

	/**
	 * For screenOffset, a 1920x1080 view is about 910 units wide: (960 - 1080) * 512 / 1080
	 * truncates to -56, and 512 - 56 = 456 is the centre.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

		if (!surfaceInit){
			surfaceInit= true;
		startNanos = System.nanoTime();
		blinkStartNanos = System.nanoTime();
		screenOffset = (int) ((getWidth() / 2.0 - getHeight ())  * (512/(1.0*getHeight())) );
		trackBackground = new BackgroundScroller(28,
				context, screenOffset);
		resultBoard = new ForegroundScroller(28,
				context, screenOffset);
		buttonPanel = new ButtonPanel(BitmapFactory.decodeResource(
				getResources(), R.drawable.hotbetbgr), screenOffset, 0);
		
		// Horses are added in order 1 to 6, so horses.get(n - 1) is horse n.
		horseOffset = (int)(512*getWidth()/(getHeight()*2.0))-163;
		HorseSprite horse6 = new HorseSprite(context, 6, horseOffset, 81,164,147,36);
		HorseSprite horse5 = new HorseSprite(context, 5, horseOffset, 128,164,147,36);
		HorseSprite horse4 = new HorseSprite(context, 4, horseOffset, 174,164,147,36);
		HorseSprite horse3 = new HorseSprite(context, 3, horseOffset, 220,164,147,36);
		HorseSprite horse2 = new HorseSprite(context, 2, horseOffset, 266,164,147,36);
		HorseSprite horse1 = new HorseSprite(context, 1, horseOffset, 312,164,147,36);
		horses.add(horse1);
		horses.add(horse2);
		horses.add(horse3);
		horses.add(horse4);
		horses.add(horse5);
		horses.add(horse6);
		lastResults = new int[5];
		//read and process string result then create and show blinking cell
		SharedPreferences  myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Zero stored points forces a refill before betting.
		userPoints = myPrefs.getInt("USERPOINTKEY", 99);
		if (userPoints == 0){
			sessionState = SessionState.SS_INSERT;
		    buttonBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.btninsert);
		}
		else{
			sessionState = SessionState.SS_ODDS;
			buttonBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.btnnewoods);
		}
		
		String resString = myPrefs.getString("WRSTRINGKEY", "0,0,0,0,0");
		String[] resArr = resString.split(",");
		for (int i = 0; i < resArr.length; i++) {
            lastResults[i] = Integer.parseInt(resArr[i]);
        }
		//init cells		
		int x_pos= screenOffset+512+95;
		int y_pos=194;
		tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/PressStart2P.ttf");
		// Column c holds c + 1 cells, 46 apart from y 194, each column 64 further left, giving
		// bettingCode order. Odds are filled afterward by pickNewOdds.
		for (int columnIndex = 0 ; columnIndex <5;columnIndex++){
			y_pos = 194;
			for (int cellIndex=0; cellIndex<=columnIndex; cellIndex++){
				BlinkingScore betcell = new BlinkingScore(x_pos, y_pos, betCells.size(),tf);
				betCells.add(betcell);
				y_pos+=46;
			}
			x_pos-=64;	
		}
		//end init cell
		
		pickNewOdds();
		}
		
		 // surfaceDestroyed nulls the field after joining, so a recreated surface gets a fresh
		 // thread.
		 if (renderThread == null ){
	        renderThread = new RenderThread(getHolder(), this);
	        
	        renderThread.setRunning(true);
	        renderThread.start();
	        }
		
	}

	/**
	 * Stops the render thread and joins it, retrying after an interrupt, up to 1000 attempts.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		boolean retry = true;
		int counter = 0;
		while (retry && counter < 1000 && renderThread != null) {
			counter++;
			try {
				renderThread.setRunning(false);
				renderThread.join();

				retry = false;
				renderThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
