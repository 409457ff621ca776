/*
 * Lets the player choose between two game modes and stores the choice through ScoreActivity's
 * static setGameMode, reading it back with getGameMode when the screen opens. Each mode can be
 * picked by tapping either its radio button or its label, and both paths store the mode number
 * right away, so closing needs no separate save step.
 */
package au.com.cyralio.wordpipes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class GameOptionsActivity extends Activity
{
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_options);
        
        
        Button close = findViewById(R.id.game_options_close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing loses nothing, because every selection has already been stored by the
                // click handlers.
                finish();
            }
        });
        
        // game mode: 1 = time trial, 2 = relaxed
        final RadioButton radioTimeTrial = findViewById(R.id.radio_time_trial);
        final RadioButton radioRelaxed = findViewById(R.id.radio_relaxed);

        TextView textTimeTrial = findViewById(R.id.text_view_time_trial);
        textTimeTrial.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A programmatic setChecked does not fire the radio button's click
                        // listener, so this handler must store the mode itself as well as update
                        // the display.
                        radioTimeTrial.setChecked(true);
                        ScoreActivity.setGameMode(GameOptionsActivity.this, 1);
                    }
                    
                });

        TextView textRelaxed = findViewById(R.id.text_view_relaxed);
        textRelaxed.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        radioRelaxed.setChecked(true);
                        ScoreActivity.setGameMode(GameOptionsActivity.this, 2);
                    }
                    
                });

        // With the default of 1, a first visit with nothing stored shows time trial selected; a
        // stored value other than 1 or 2 leaves both buttons unchecked.
        int currentMode = ScoreActivity.getGameMode(this, 1);
        radioTimeTrial.setChecked(currentMode == 1);
        radioRelaxed.setChecked(currentMode == 2);
        
        // These are click listeners rather than change listeners, so the setChecked calls above
        // and in the label handlers do not store the mode a second time.
        radioTimeTrial.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ScoreActivity.setGameMode(GameOptionsActivity.this, 1);
                    }
                    
                });

        radioRelaxed.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ScoreActivity.setGameMode(GameOptionsActivity.this, 2);
                    }
                    
                });
    }
}
