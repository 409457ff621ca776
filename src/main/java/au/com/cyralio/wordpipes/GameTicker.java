package au.com.cyralio.wordpipes;

import android.os.Handler;

import game.Game;

import java.util.LinkedList;

// Drives the game timer: every 15 ms it polls the score source, notifies the score
// listeners and signals game over once the score drops to -100 or below.

public class GameTicker implements Runnable {
    
	// Listener for score changes:
    public interface ScoreListener {
    	void onScoreChanged(int score);
    }
    // Callback to signal game over status:
    public interface GameOverListener {
    	void onGameOver();
    }
    // Callback to retrieve current score:
    public interface ScoreSource {
    	int getScore();
    }
    
    private final Handler handler;
    private ScoreSource  scoreSource;
    private GameOverListener gameOverListener;
    private final LinkedList<ScoreListener> scoreListeners;
    private boolean paused;
    
    public GameTicker() {
    	// A Handler made without a Looper binds to the constructing thread, so ticks and listener
    	// calls run on that thread.
    	handler = new Handler();
    	
    	scoreSource = null; // So client code must set a ScoreSource.
    	gameOverListener = null;
    	scoreListeners = new LinkedList<ScoreListener>();
    	paused = false;

    }
    
    public void pause() {
    	paused = true;
    }
    
    public void addScoreListener(ScoreListener pScoreListener) {
    	scoreListeners.add(pScoreListener);
    }
    
    public void setScoreSource(ScoreSource pScoreSource) {
    	scoreSource = pScoreSource;
    }
    
    public void setGameOverListener(GameOverListener pGameOverListener) {
    	gameOverListener = pGameOverListener;
    }
    
    public void resume() {
    	paused = false;
    	handler.removeCallbacks(this);
    	handler.postDelayed(this, 15);
    }
    
    @Override
	public void run() {
    	
    	// A paused tick returns without re-posting, which ends the chain. resume() drops any tick
    	// still pending before it posts, so only one chain runs.
    	if(paused) {
    		return; // ticker paused, do not re-post time events.
    	}
    	
    	int score = scoreSource.getScore();
    	
    	for(ScoreListener scoreListener : scoreListeners) {
    		scoreListener.onScoreChanged(score);
    	}
    	
    	// Ticking continues after game over, so onGameOver fires on every tick until the listener
    	// pauses the ticker, as openScoreScreen in PlayLexica does.
    	if(score <= Game.TIME_OVER) {
    		// Game over!
    		if(gameOverListener != null) {
    			gameOverListener.onGameOver();
    		}
    	}
    	handler.postDelayed(this, 15);
    	
	}
    
}
