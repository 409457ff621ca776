/*
 * Shows a confirmation screen for a shared-board link. loadBoardFromIntent takes the text after
 * "/board/" in the launch URI, Base64-decodes it, passes the bytes through Lexica.decryptData and
 * gives the UTF-8 text to parseBoardLink, which sets boardValid only when every field parses.
 * onCreate must call loadBoardFromIntent before it reads the board fields. It then shows either
 * the board details with OK and Cancel, or a failure message with only Close. OK forwards the
 * letters and scores to the game screen, and every other exit goes through exitToLobby.
 */
package au.com.cyralio.wordpipes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class PlayBoardLinkActivity extends Activity {
	
	/**
	 * Set true only at the end of a full parse. Until then the other fields may hold partly parsed
	 * values that the screen must not show.
	 */
	private boolean boardValid;
	/**
	 * Mode 1 is shown as time trial, and any other value as extended play.
	 */
	private int gameMode;
	private String[] boardLetters;
	private int originalScore;
	private int originalNumWords;
	/**
	 * Seconds since the Unix epoch, compared with the device clock to build the "ago" text.
	 */
	private long startTimeSeconds;
	/**
	 * Version 2 and later carry a word-count field after the 16 letters.
	 */
	private int formatVersion;
	
	
	
	
	
	/**
	 * Expects comma-separated fields: "WP", version, mode, score, start time, then 16 letters
	 * (fields 5 to 20) and, from version 2, the word count at field 21. Any number that fails to
	 * parse returns early and leaves boardValid false. An out-of-range field 21 in a 21-field
	 * version-2 string throws inside the try, so it also returns early.
	 */
	private void parseBoardLink(String aRawString) {
		String[] aFields = aRawString.split(",");
		// Needs the header, the four numbers and the 16 letters: 5 + 16 = 21 fields.
		if(aFields.length < 21) {
			return;
		}
		if(aFields[0].equals("WP")) {
			try {
				formatVersion = Integer.parseInt(aFields[1]);
			} catch (Exception e) {
				return;
			}
			try {
				gameMode = Integer.parseInt(aFields[2]);
			} catch (Exception e) {
				return;
			}
			try {
				originalScore = Integer.parseInt(aFields[3]);
			} catch (Exception e) {
				return;
			}
			try {
				startTimeSeconds = Long.parseLong(aFields[4]);
			} catch (Exception e) {
				return;
			}
			// Letters are copied as they stand, so a field may hold more than one character.
			boardLetters = new String[16];
			for(int i=0; i<boardLetters.length; i++) {
				boardLetters[i] = aFields[5+i];
			}
			int index = 5 + boardLetters.length;
			int aOriginalNumWords = 0;
			// Older links have no word count, so it stays 0, and onCreate then hides the
			// word-count row.
			if(formatVersion >= 2) {
				try {
					aOriginalNumWords = Integer.parseInt(aFields[index]);
				} catch (Exception e) {
					return;
				}
			}
			originalNumWords = aOriginalNumWords;
			
			// Reached only when the header is "WP" and every parse succeeded.
			boardValid = true;
		}
	}
	
	private void loadBoardFromIntent() {
		// Resets every field first, so a failed parse shows the failure screen rather than values
		// from an earlier intent.
		boardValid = false;
		gameMode = 0;
		formatVersion = 0;
		originalScore = 0;
		originalNumWords = 0;
		startTimeSeconds = 0;
		boardLetters = new String[0];
		Intent aIntent = getIntent();
		final String appLinkAction = aIntent.getAction();
		final Uri appLinkData = aIntent.getData();
		String s = appLinkData.toString();
		final String linkSubString = "/board/";
		int idx = s.indexOf(linkSubString);
		// Requires "/board/" after the first character of the URI string; a match at index 0 or no
		// match leaves the board invalid.
		if(idx > 0) {
			// Moves idx onto the final slash of "/board/". For example, a match at index 10 gives
			// 10 + 7 - 1 = 16, and the payload starts at 17.
			idx = idx + linkSubString.length() -1;
			if(idx < s.length() - 1) {
				String base64Data = s.substring(idx + 1);
				// Payloads of 32 characters or fewer are skipped, which leaves the board invalid.
				if(base64Data.length() > 32) {
					
					// debug:
					Log.d("PlayBoardLink","appLinkAction="+appLinkAction);
					Log.d("PlayBoardLink","appLinkData="+appLinkData);
					Log.d("PlayBoardLink","base64Data="+base64Data);
					
					// Decode the base-64 string:
					String rawString = "";
					try {
						// URL_SAFE matches a payload carried in a URL path. Malformed input throws
						// IllegalArgumentException, which is caught below.
						byte[] encryptedBinaryData = Base64.decode(base64Data, Base64.URL_SAFE);
						
						// debug:
						Log.d("PlayBoardLink","encryptedBinaryData.length="+encryptedBinaryData.length);
						
						byte[] rawData = Lexica.decryptData(encryptedBinaryData);
						
						// Decrypted data shorter than 42 bytes leaves rawString empty, so nothing
						// is parsed.
						if(rawData.length >= 42) {
							rawString = new String(rawData, "UTF-8");
						}
						
					} catch (UnsupportedEncodingException e) {
						Log.i("PlayBoardLink", "getShareGameBoardLink, Base64 encoding error.", e);
					} catch (IllegalArgumentException e) {
						Log.i("PlayBoardLink", "getShareGameBoardLink, Base64 encoding error.", e);
					}
					
					// An empty rawString means decoding failed or was too short, and boardValid
					// stays false.
					if(rawString.length() > 0) {
						Log.d("PlayBoardLink","rawString="+rawString);
						parseBoardLink(rawString);
					} else {
						Log.d("PlayBoardLink","rawString is empty.");
					}

					
				}
			}
		}
	}
	
	/**
	 * When this activity opened the task from a link, it starts the main menu first so that
	 * leaving does not close the app. It finishes in either case.
	 */
	private void exitToLobby() {
		if(isTaskRoot()) {
			Intent aIntent = new Intent(this, Lexica.class);
	        startActivity(aIntent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		exitToLobby();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_play_board_link);
    	
    	loadBoardFromIntent();

        final Button aOKBtn = findViewById(R.id.play_board_link_ok);
        final Button aCancelBtn = findViewById(R.id.play_board_link_cancel);
    	final Button aCloseBtn = findViewById(R.id.play_board_link_close);

    	final TextView aOKText = findViewById(R.id.play_board_link_text_ok);
    	final TextView aFailureText = findViewById(R.id.play_board_link_text_failure);

    	final TextView aScoreText = findViewById(R.id.play_board_link_score);
    	final TextView aNumWordsText = findViewById(R.id.play_board_link_num_words);
    	final TextView aModeText = findViewById(R.id.play_board_link_mode);
    	final TextView aTimeText = findViewById(R.id.play_board_link_time);

    	final TextView aScoreLabel = findViewById(R.id.play_board_link_score_label);
    	final TextView aNumWordsLabel = findViewById(R.id.play_board_link_num_words_label);
    	final TextView aModeLabel = findViewById(R.id.play_board_link_mode_label);
    	final TextView aTimeLabel = findViewById(R.id.play_board_link_time_label);
    	final TextView aGoodLuckText = findViewById(R.id.play_board_link_good_luck_text);

    	// Each branch sets the visibility of every control, so the layout's defaults don't matter.
    	if(boardValid) {

    		// Show controls for the OK and Cancel buttons:
    		aCancelBtn.setVisibility(View.VISIBLE);
    		aOKBtn.setVisibility(View.VISIBLE);
			aCloseBtn.setVisibility(Button.GONE);

			// Show the board details:
    		aOKText.setVisibility(TextView.VISIBLE);
			aFailureText.setVisibility(TextView.GONE);
			
			aScoreLabel.setVisibility(TextView.VISIBLE);
			aModeLabel.setVisibility(TextView.VISIBLE);
			aTimeLabel.setVisibility(TextView.VISIBLE);
			aGoodLuckText.setVisibility(TextView.VISIBLE);

			String aScoreString = Integer.toString(originalScore);
			aScoreText.setText(aScoreString);
			aScoreText.setVisibility(TextView.VISIBLE);

			// A count of 0 comes from a version-1 link or a board with no words, and that row is
			// hidden.
			if(originalNumWords > 0) {
				String aNumWordsString = Integer.toString(originalNumWords);
				aNumWordsText.setText(aNumWordsString);
				aNumWordsText.setVisibility(TextView.VISIBLE);
				aNumWordsLabel.setVisibility(TextView.VISIBLE);
			} else {
				aNumWordsText.setVisibility(TextView.GONE);
				aNumWordsLabel.setVisibility(TextView.GONE);
			}

			String aModeString = "EXTENDED PLAY";
	    	if(gameMode == 1) {
				aModeString = "TIME TRIAL";
			}
			aModeText.setText(aModeString);
			aModeText.setVisibility(TextView.VISIBLE);

			// Builds an "ago" string from the whole seconds between the shared start time and now.
			Date aNow = new Date();
			long aNowSeconds = aNow.getTime()/1000;
			long aDeltaSeconds = aNowSeconds - startTimeSeconds;
			// A start time ahead of the device clock is shown as "0 seconds ago".
			if(aDeltaSeconds < 0) {
				aDeltaSeconds = 0;
			}
			String aTimeString = "";
			// Each unit applies once the value passes the unit below it. 45 s gives "45 seconds
			// ago", 60 s gives "1 minute ago", 3600 s gives "1 hour ago", and 49 h gives "2 days
			// ago". Counts up to 48 hours stay in hours.
			if(aDeltaSeconds > 59) {
				long aDeltaMinutes = aDeltaSeconds/60;
				if(aDeltaMinutes > 59) {
					long aDeltaHours = aDeltaMinutes/60;
					// Days start only above 48 hours, so the day count is at least 2 and the
					// plural "days" always fits.
					if(aDeltaHours > 48) {
						long aDeltaDays = aDeltaHours/24;
						aTimeString = Long.toString(aDeltaDays) + " days ago";
					} else {
						aTimeString = Long.toString(aDeltaHours) + " hour";
						if(aDeltaHours != 1) {
							aTimeString = aTimeString + "s";
						}
						aTimeString = aTimeString + " ago";
					}
				} else {
					aTimeString = Long.toString(aDeltaMinutes) + " minute";
					if(aDeltaMinutes != 1) {
						aTimeString = aTimeString + "s";
					}
					aTimeString = aTimeString + " ago";
				}
			} else {
				aTimeString = Long.toString(aDeltaSeconds) + " second";
				if(aDeltaSeconds != 1) {
					aTimeString = aTimeString + "s";
				}
				aTimeString = aTimeString + " ago";
			}
			
			aTimeText.setText(aTimeString);
			aTimeText.setVisibility(TextView.VISIBLE);

	    	aCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					exitToLobby();
				}    		
	    	});
		
	    	aOKBtn.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View arg0) {
	    			// Create a new intent for PlayLexica:
	    			Intent aIntent = new Intent("au.com.cyralio.wordpipes.action.PLAY_BOARD_LINK");
	    			// Game mode and start time are not forwarded; PlayLexica.onCreate reads these
	    			// three extras under the same keys.
	    			aIntent.putExtra("BoardLetters", boardLetters);
	    			aIntent.putExtra("OriginalScore", originalScore);
	    			aIntent.putExtra("OriginalNumWords", originalNumWords);
	    			startActivity(aIntent);
	    			finish();
	    		}    		
	    	});
	    	
    	} else {

			// Hide controls for the OK and Cancel buttons:
    		aCancelBtn.setVisibility(View.GONE);
    		aOKBtn.setVisibility(View.GONE);
    		aCloseBtn.setVisibility(View.VISIBLE);
    		
    		// Show a failure message instead:
			aOKText.setVisibility(TextView.GONE);
			aFailureText.setVisibility(TextView.VISIBLE);
			
			aScoreLabel.setVisibility(TextView.GONE);
			aNumWordsLabel.setVisibility(TextView.GONE);
			aModeLabel.setVisibility(TextView.GONE);
			aTimeLabel.setVisibility(TextView.GONE);
			aGoodLuckText.setVisibility(TextView.GONE);
			
			aScoreText.setVisibility(TextView.GONE);
			aNumWordsText.setVisibility(TextView.GONE);
			aModeText.setVisibility(TextView.GONE);
			aTimeText.setVisibility(TextView.GONE);
	    	
			aCloseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					exitToLobby();
				}    		
	    	});

			
	    	
    	}
        
    }

}
