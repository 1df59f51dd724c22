// Plain stand-in for the outside library com.skd.audiowife (audio player with a small UI), written from this app's calls.
package com.skd.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * 单例播放器：用 MediaPlayer 播放一个文件，带播放/暂停按钮、进度条和时间文字。
 */
public class AudioWife {
    private static final int UPDATE_INTERVAL_MS = 200;
    private static AudioWife sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Uri mUri;
    private MediaPlayer mPlayer;
    private View mPlayButton;
    private View mPauseButton;
    private SeekBar mSeekBar;
    private TextView mTimeText;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static AudioWife getInstance() {
        if (sInstance == null) {
            sInstance = new AudioWife();
        }
        return sInstance;
    }

    /** 换一个要播放的文件，先释放之前的播放器 */
    public AudioWife init(Context context, Uri uri) {
        release();
        mContext = context.getApplicationContext();
        mUri = uri;
        return this;
    }

    /** 在 container 里加上默认界面：播放、暂停按钮，进度条，时间文字 */
    public AudioWife useDefaultUi(ViewGroup container, LayoutInflater inflater) {
        // The inflater argument is ignored here: this stub builds the play, pause, seek bar and
        // time views in code, unlike AudioWife, which inflates its own player layout into the
        // container.
        Context context = container.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);

        ImageButton play = new ImageButton(context);
        play.setImageResource(android.R.drawable.ic_media_play);
        play.setContentDescription("播放");
        ImageButton pause = new ImageButton(context);
        pause.setImageResource(android.R.drawable.ic_media_pause);
        pause.setContentDescription("暂停");
        SeekBar seekBar = new SeekBar(context);
        TextView time = new TextView(context);
        time.setTextSize(14);

        bar.addView(play, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(pause, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setPlayView(play);
        setPauseView(pause);
        setSeekBar(seekBar);
        setRuntimeView(time);
        return this;
    }

    private void setPlayView(View play) {
        mPlayButton = play;
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        updateButtons();
    }

    private void setPauseView(View pause) {
        mPauseButton = pause;
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        updateButtons();
    }

    private void setSeekBar(SeekBar seekBar) {
        mSeekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    mPlayer.seekTo(progress);
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        updateProgress();
    }

    private void setRuntimeView(TextView time) {
        mTimeText = time;
        updateTime();
    }

    /** 开始或继续播放；播放器已释放时按原文件重新打开 */
    public AudioWife play() {
        if (mPlayer == null && !preparePlayer()) {
            return this;
        }
        mPlayer.start();
        updateButtons();
        mHandler.removeCallbacks(mProgressUpdater);
        mHandler.post(mProgressUpdater);
        return this;
    }

    private void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mHandler.removeCallbacks(mProgressUpdater);
        updateButtons();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /** 停止并释放播放器；界面保留，再按播放会重新打开文件 */
    public void release() {
        mHandler.removeCallbacks(mProgressUpdater);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        updateButtons();
    }

    private boolean preparePlayer() {
        if (mContext == null || mUri == null) {
            return false;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mContext, mUri);
            player.prepare();
        } catch (Exception e) {
            player.release();
            Toast.makeText(mContext, "无法播放录音", Toast.LENGTH_SHORT).show();
            return false;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgressUpdater);
                mp.seekTo(0);
                updateButtons();
                updateProgress();
            }
        });
        mPlayer = player;
        if (mSeekBar != null) {
            mSeekBar.setMax(Math.max(0, player.getDuration()));
        }
        updateProgress();
        return true;
    }

    /** 播放时只显示暂停按钮，否则只显示播放按钮 */
    private void updateButtons() {
        boolean playing = isPlaying();
        if (mPlayButton != null) {
            mPlayButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (mPauseButton != null) {
            mPauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void updateProgress() {
        if (mSeekBar != null && mPlayer != null) {
            mSeekBar.setProgress(mPlayer.getCurrentPosition());
        }
        updateTime();
    }

    /** 时间文字："已播放 / 总长"，形如 00:03 / 00:12 */
    private void updateTime() {
        if (mTimeText == null) {
            return;
        }
        if (mPlayer == null) {
            mTimeText.setText(format(0) + " / " + format(0));
        } else {
            mTimeText.setText(format(mPlayer.getCurrentPosition()) + " / " + format(mPlayer.getDuration()));
        }
    }

    private static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
