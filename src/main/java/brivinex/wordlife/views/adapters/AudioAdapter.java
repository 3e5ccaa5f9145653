package brivinex.wordlife.views.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import brivinex.wordlife.R;

/**
 * Each row is a numbered voice with a play button and a seek bar. Items are audio URIs handed to
 * MediaPlayer.setDataSource.
 */
public class AudioAdapter extends ArrayAdapter<String> {

    private final LayoutInflater layoutInflater;
    private TimerTask task;
    private static int counter;
    private Timer timer = null;
    int progresss = 0;

    private boolean pause = false;
    
    public AudioAdapter(Context context, ArrayList<String> records) {
        super(context, 0, records);
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.audio_item, null);
            viewHolder = new ViewHolderItem();
            viewHolder.voice = convertView.findViewById(R.id.voice);
            viewHolder.play = convertView.findViewById(R.id.play_button);
            viewHolder.seek = convertView.findViewById(R.id.seek_bar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final String item = getItem(position);
        initializeViews(item, viewHolder, position);

        return convertView;
    }

    private void initializeViews(final String item, final ViewHolderItem holder, final int position) {
        // Labels count from 0, so the first row reads "Voice 0".
        holder.voice.setText("Voice " + position);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every click builds a new MediaPlayer in the shared player field, so player
                // refers to the most recently started clip; the one before it is released.
                play_music(item, holder.seek);

            }
        });

    }

    MediaPlayer player;
    private void play_music(String uri, final SeekBar seek_bar) {
        if (player != null)
            player.release();
        try{
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(uri);
        }
        catch (IOException | IllegalArgumentException e)
        {
            // The clip can't be opened, so there is nothing to prepare or play.
            player.release();
            player = null;
            return;
        }
        final MediaPlayer clip = player;

        // prepareAsync returns at once. Starting playback and sizing the seek bar wait for
        // onPrepared.
        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Updates the seek bar every 100 ms while playback runs
            Runnable onEverySecond=new Runnable() {

                // Stops re-posting itself once isPlaying is false, and then resets the bar to 0.
                // A clip that was released, by ending or by another start, stops it at once.
                public void run() {
                    if(clip != player) {
                        seek_bar.setProgress(0);
                        return;
                    }
                    if(seek_bar!=null)
                        seek_bar.setProgress(clip.getCurrentPosition());
                    if(clip.isPlaying()) {
                        seek_bar.postDelayed(onEverySecond, 100);

                    }
                    if(!clip.isPlaying())
                        seek_bar.setProgress(0);
                }
            };

            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Max equals the duration in ms, matching getCurrentPosition units. For example,
                // in a 2500 ms clip, position 1250 fills half the bar.
                seek_bar.setMax(mp.getDuration());

                seek_bar.postDelayed(onEverySecond, 100);
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener after an error
                // too, which resets the bar and releases the player.
                return false;
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mediaPlayer) {
                seek_bar.setProgress(0);
                mediaPlayer.release();
                if (player == mediaPlayer)
                    player = null;
            }
        });
    }

    private void pause_music() {
        if (player != null) {
            player.pause();
        }
    }

    class ViewHolderItem {
        SeekBar seek;
        TextView voice;
        Button play;
    }

}
