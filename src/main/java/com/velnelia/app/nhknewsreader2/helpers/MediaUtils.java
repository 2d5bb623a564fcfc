/*
 * Plays one audio URL and mirrors playback on the supplied button. While audio plays the button
 * shows a pause icon and is disabled; on completion it gets the play icon back and is enabled
 * again.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.velnelia.app.nhknewsreader2.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MediaUtils {
    /**
     * Replaced by a new player on each call to play.
     */
    MediaPlayer mediaPlayer;
    private ImageButton playButton;

    public MediaUtils(View view) {
        this.playButton = (ImageButton) view;
    }

    public void play(String url) {
        try {
            Log.d("MediaUtils-play", url);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // prepare blocks the calling thread; if it or setDataSource throws, onStart has not
            // run yet, so the button keeps its play state.
            mediaPlayer.prepare(); // might take long! (for buffering, etc)
            onStart();
            // Registered before start so that completion is caught; it resets the button and then
            // releases the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onStop();
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    private void onStart() {
        playButton.setImageResource(R.drawable.ic_action_pause);
        playButton.setClickable(false);
    }

    private void onStop() {
        playButton.setImageResource(R.drawable.ic_action_play);
        playButton.setClickable(true);
    }
}
