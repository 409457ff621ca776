/*
 * Runs one game of the word board and its ticker. A board comes from ten candidate games generated
 * on background threads, from saved storage, or from shared-link extras; showGame then attaches a
 * GameView and a new GameTicker that reports the game's time remaining. onResume starts or
 * unpauses the game and restarts the ticker, while onPause stops the ticker and saves a running
 * game. When the ticker reports time over, or onResume sees a finished game, openScoreScreen
 * clears the save and passes the game state to the score screen.
 */
package au.com.cyralio.wordpipes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import game.Game;
import app.game.BundleGameState;
import app.game.GameSaveStore;
import app.view.GameView;

import java.util.Date;
import java.util.Vector;

public class PlayLexica extends AppCompatActivity implements GameTicker.GameOverListener {
	
	// Vectors / loops for concurrent board generation:
    public Game[] candidates;
    /**
     * Holds -1 for each candidate until its task finishes; startGeneratedGame polls these slots to
     * detect completion.
     */
    public Vector<Integer> candidateScores;
	private Game game;
	private GameTicker monitor;
	private Menu menu;
	
	/**
	 * Each task builds one Game and writes only its own index slot, so tasks never share a slot.
	 */
	private class GenerateGameTask extends AsyncTask<Integer,Integer,Integer> {
		
		private PlayLexica activity;
		
		public GenerateGameTask(PlayLexica a) {
			activity = a;
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			int idx = params[0];
			Log.i("GenerateGameTask", "Now generating candidate #"+idx);
			Game g = new Game(activity);
			int score = g.getMaxWordCount();
			// The Game is stored before the score is set, so once a score leaves -1 the matching
			// candidate is already in place. Vector's synchronized set and get make that write
			// visible to the polling thread.
			activity.candidates[idx] = g;
			activity.candidateScores.set(idx,score);
			Log.i("GenerateGameTask", "Finished generating candidate #"+idx);
			return score;
		}
	}
	
	private void clearSavedGame() {
    	// Clear any saved game from local storage:
    	GameSaveStore aSaveStore = new GameSaveStore(this);
    	aSaveStore.clear();
	}
	
	private boolean hasSavedGame() {
		// Check for saved game data on local storage:
    	return new GameSaveStore(this).hasSavedGame();
	}
	
	/**
	 * Does not start the ticker. onResume calls monitor.resume() after this, which begins the 15
	 * ms tick chain.
	 */
	private void showGame(final Game aGame) {
		aGame.initialize();
		GameView aGameView = new GameView(this,aGame);
		// Stop any previous game ticker before replacing it:
		if(monitor != null) {
			// Pausing makes the old ticker's next tick return without re-posting, which ends its
			// chain.
			monitor.pause();
		}
		monitor = new GameTicker();
		// The ticker's listeners take its value as the time left:
		monitor.setScoreSource(new GameTicker.ScoreSource() {
			public int getScore() {
				return aGame.getTimeRemaining();
			}
		});
		monitor.addScoreListener(aGameView);
		monitor.setGameOverListener(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(aGameView,lp);
		aGameView.setKeepScreenOn(true);
		aGameView.setFocusableInTouchMode(true);
	}
    
    /**
     * Blocks the calling thread in a polling loop until all ten candidates report a score, then
     * keeps the one with the highest max word count.
     */
    private void startGeneratedGame() {
    	
    	int ncandidates = 10;
    	boolean aFailed = false;
    	
    	// Prepare our candidate vectors:
    	candidates = new Game[ncandidates];
    	candidateScores = new Vector<Integer>(ncandidates);
    	int i;
    	for(i=0; i<ncandidates; i++) {
    		candidates[i] = null;
    		candidateScores.add(-1);
    	}
		
    	// Run a number of tasks to concurrently generate our candidates:
    	try {
	    	for(i=0; i<ncandidates; i++) {
	    		new GenerateGameTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
		    }
	    	// Wait for all to finish:
    		boolean done = false;
    		while(!done) {
	    		int done_count = 0;
	    		for(i=0; i<ncandidates; i++) {
	    			if(candidateScores.get(i) != -1) {
	    				done_count++;
	    			}
	    		}
	    		if(done_count == ncandidates) {
	    			done = true;
	    		}
	    	}
    	} catch (Exception e) {
    		Log.e("PlayLexica", "An error occurred while generating the boards", e);
    		aFailed = true;
    	}
    	
    	// On failure, clears every slot back to the -1 sentinel and queues all ten tasks again on
    	// the default executor.
    	if(aFailed) {
    		
    		for(i=0; i<ncandidates; i++) {
        		candidates[i] = null;
        		candidateScores.set(i,-1);
        	}
        	for(i=0; i<ncandidates; i++) {
        		new GenerateGameTask(this).execute(i);
        	}
    		
    	}
    	
    	// Check which is best:
    	int jmax = -1;
    	int nmax = 0;
    	for(i=0; i<ncandidates; i++) {
    		int n = candidateScores.get(i);
    		if(n > nmax) {
    			jmax = i;
    			nmax = n;
    		}
    		Log.i("PlayLexica","Game candidate #"+i+" has max word count of "+n);
    	}
    	
    	// Choose that one as our board:
    	Log.i("PlayLexica","Game candidate #"+jmax+" was chosen, with "+nmax+" max words");
    	game = candidates[jmax];
    	showGame(game);
    	
    }

    private void startSharedBoard(String[] aBoardLetters, int aOriginalScore, int aOriginalNumWords) {
    	
    	game = new Game(this, aBoardLetters, aOriginalScore, aOriginalNumWords);
    	showGame(game);
    	
    }
    
	/**
	 * Clears the store right after loading, so the same save is not restored twice; onPause writes
	 * a fresh save while the game is running.
	 */
	private void restoreSavedGame() {
		game = new Game(this, new GameSaveStore(this));
		clearSavedGame();
    	showGame(game);
	}
	
    private void exitGame() {
    	// Show the main menu:
		if(isTaskRoot()) {
			Intent aIntent = new Intent(this, Lexica.class);
	        startActivity(aIntent);
		}
		finish();
    }

	@Override
	public void onGameOver() {
		// Open up the score screen:
		openScoreScreen();
	}
	
	@Override
    public void onBackPressed() {
    	// Back button pressed.
    	exitGame();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A recreated activity ignores the launch action and resumes from storage if a save
    	// exists. Otherwise it generates a new board.
    	if(savedInstanceState != null) {
    		if(hasSavedGame()) {
    			restoreSavedGame();
    		} else {
    			startGeneratedGame();
    		}
    	} else {
    		// Retrieve the intent that launched us:
	    	try {
				String aAction = getIntent().getAction();
			
				// An unknown action, or an exception here, leaves game null, and onResume then
				// generates a new board.
				if(aAction.equals("au.com.cyralio.wordpipes.action.RESTORE_GAME")) {
					restoreSavedGame();
				} else if(aAction.equals("au.com.cyralio.wordpipes.action.NEW_GAME")) {
					startGeneratedGame();
				} else if(aAction.equals("au.com.cyralio.wordpipes.action.PLAY_BOARD_LINK")) {
					startSharedBoard(getIntent().getStringArrayExtra("BoardLetters"),getIntent().getIntExtra("OriginalScore", 0),getIntent().getIntExtra("OriginalNumWords", 0));
				}
	    	} catch (Exception e) {
	    		Log.e("PlayLexica", "onCreate(1)", e);
	    	}
    	}
    	try {
    		// So that the volume controls are used for games:
    		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	} catch (Exception e) {
    		Log.e("PlayLexica", "onCreate(2)", e);
    	}
    	
    }
    
	/**
	 * Dialog 1 confirms ending the game. The negative button does nothing beyond the dialog's
	 * default dismissal.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch(id) {
			case 1:
		    	{
		    		AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
		    		aBuilder.setTitle(getResources().getString(R.string.dialog_end_game_title));
		    		aBuilder.setMessage(getResources().getString(R.string.dialog_end_game_content));
		    		aBuilder.setPositiveButton("End Game", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
			    		    // Mark the current game as finished:
		    				game.endGame();
		    			}
		    		});
		    		aBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {

					    }
		    		});
		    		dialog = aBuilder.create();
		    	}
		        break;
	    }
	    return dialog;
	 }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    
        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.game_menu, menu);
    	this.menu = menu;
    	MenuItem unmuteItem = menu.findItem(R.id.unmute);
    	MenuItem muteItem = this.menu.findItem(R.id.mute);
    	// Shows whichever of mute or unmute would change the current sound setting.
    	boolean enabled = ScoreActivity.isSoundEnabled(this, true);
		if(enabled) {
			unmuteItem.setVisible(false);
			muteItem.setVisible(true);
		} else {
			unmuteItem.setVisible(true);
			muteItem.setVisible(false);
		}
    	return true;
    }
    
    /**
     * Only a running game is paused and saved, so games that are starting, paused or finished
     * leave storage untouched.
     */
    private void saveGame() {
    	if(game.getStatus() == Game.GameStatus.GAME_RUNNING) {
	    	// Mark the current game as paused:
	    	game.pause();

	    	// Save game data to local storage:
	    	GameSaveStore aSaveStore = new GameSaveStore(this);
	    	game.save(aSaveStore);
    	}
    }
    
    /**
     * Clears the save before handing over, so a finished game cannot be restored. The state
     * travels in a Bundle through BundleGameState to the SCORE action.
     */
    private void openScoreScreen() {
    	// Halt the game ticker:
    	monitor.pause();
    	// Clear any saved game from local storage:
    	clearSavedGame();
    	
    	// Prepare our post-game arguments:
    	Bundle aPostGameArgs = new Bundle();
    	BundleGameState aGameState = new BundleGameState(aPostGameArgs);
    	game.save(aGameState);
    	
    	// Create a new intent for ScoreActivity:
		Intent aIntent = new Intent("au.com.cyralio.wordpipes.action.SCORE");
		// Transmit our game state:
		aIntent.putExtras(aPostGameArgs);
		startActivity(aIntent);
		finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.end_game:
            	showDialog(1);
                return true;
            // Each handled item returns true at once, so only one case runs.
            case R.id.rotate:
            	game.rotateBoard();
            	return true;
            // Stops the ticker, saves, records the save time in Lexica.lastSaveDate, then leaves
            // through exitGame.
            case R.id.save_game:
            	// Stop the game ticker:
            	monitor.pause();
            	saveGame();
            	// Remember the save time:
            	Lexica.lastSaveDate = new Date();
            	exitGame();
                return true;
            // Flips the stored sound setting and swaps which of the two menu items is visible.
            case R.id.mute:
            	ScoreActivity.setSoundEnabled(this, false);
            	item.setVisible(false);
            	menu.findItem(R.id.unmute).setVisible(true);
            	return true;
            case R.id.unmute:
            	ScoreActivity.setSoundEnabled(this, true);
            	item.setVisible(false);
            	menu.findItem(R.id.mute).setVisible(true);
            	return true;
        }
        return true;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Stop the game ticker:
    	monitor.pause();
    	// Save game data whenever the activity loses the foreground:
    	saveGame();
    }
    
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		boolean r = true;
		// Returning false stops the options menu from showing once the game has finished.
		if(game.getStatus() == Game.GameStatus.GAME_FINISHED) {
			// Hide the menu if the game has finished:
			r = false;
		}
		return r;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // game can still be null here when the launch action matched none of the known actions.
        if( game == null ) {
			startGeneratedGame();
		} else {
			game.refresh();
		}
        
        // Only the starting and paused states reach monitor.resume(). A finished game goes to the
        // score screen, and any other status returns with the ticker still stopped.
        switch(game.getStatus()) {
        	case GAME_STARTING:
        		game.start();
        		break;
        	case GAME_PAUSED:
        		game.unpause();
        		break;
        	case GAME_FINISHED:
        		openScoreScreen();
        		return;
        	default:
        		return;
        }
        
		// Resume the game ticker:
        monitor.resume();
    }

}
