/*
 * Records one audio clip to the path from Utils.getAudioFileName, shows a bar-graph visualizer
 * while recording, and lets the user play the clip back before committing it. The three show
 * methods switch among three panels: the record button, the stop panel during recording, and the
 * playback panel after stopping. onClick drives the flow from record to stop to play or commit,
 * and cancel deletes the file and closes the activity. The recording thread reports FFT data and
 * errors off the UI thread, so each callback reposts its work with runOnUiThread. mFileName is the
 * one path shared by recording, AudioWife playback and deletion.
 */
package jack.wang.yaotong.ui.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.skd.audiowife.AudioWife;

import jack.wang.yaotong.R;
import jack.wang.yaotong.util.Utils;

import java.io.File;

public class RepairRecorderFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton mRecorderBut;
    private ImageButton mPlayBut;
    private ImageButton mStopBut;
    private Button mCancelBut;
    private Button mOkBut;
    private Button mCommitBut;
    private ViewGroup mPlayView;
    private View mStopView;
    private TextView mStatusTextView;
    private Chronometer mTimer;
    /**
     * Non-null only between startRecording and stopRecording; stopRecording clears it, so a second
     * stop leaves the thread alone.
     */
    private AudioRecordingThread recordingThread;
    /**
     * Set to null by releaseVisualizer in onDestroy, and the FFT runnable checks for that before
     * drawing.
     */
    private VisualizerView visualizerView;
    /**
     * Fixed once in initRecorder and used by the recorder, by AudioWife playback and by
     * deleteAudioFile.
     */
    private String mFileName;
    /**
     * True once AudioWife has been initialised for mFileName; only cancel resets it.
     */
    private boolean isPlayed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_recorder2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before initRecorder, which sets their visibility.
        initViews();
        initRecorder();
    }

    private void initRecorder(){
        mFileName = Utils.getAudioFileName(getActivity());
        // Removes any file left from an earlier session, so playback and commit only see audio
        // recorded in this fragment.
        deleteAudioFile(mFileName);
        showPlayView(false);
        showStopView(false);
        showRecorderView(true);
    }

    /**
     * INVISIBLE rather than GONE keeps each panel's layout space, so switching panels does not
     * shift the others.
     */
    private void showPlayView(boolean isShow){
        if (isShow){
            mPlayView.setVisibility(View.VISIBLE);
        }else{
            mPlayView.setVisibility(View.INVISIBLE);
        }
    }

    private void showRecorderView(boolean isShow){
        if (isShow){
            mRecorderBut.setVisibility(View.VISIBLE);
        }else{
            mRecorderBut.setVisibility(View.INVISIBLE);
        }
    }

    private void showStopView(boolean isShow){
        if (isShow){
            mStopView.setVisibility(View.VISIBLE);
        }else{
            mStopView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews(){

        mRecorderBut = (ImageButton) getView().findViewById(R.id.recorder_but);
        mPlayBut = (ImageButton) getView().findViewById(R.id.play_but);
        mStopBut = (ImageButton) getView().findViewById(R.id.stop_but);
        mCancelBut = (Button) getView().findViewById(R.id.cancel_but);
        mOkBut = (Button) getView().findViewById(R.id.ok_but);
        mPlayView = (ViewGroup) getView().findViewById(R.id.play_layout);
        mStopView = getView().findViewById(R.id.stop_layout);
        mStatusTextView = (TextView) getView().findViewById(R.id.status_text);
        mTimer = (Chronometer) getView().findViewById(R.id.chronometer);
        visualizerView = (VisualizerView) getView().findViewById(R.id.visualizerView);

        mRecorderBut.setOnClickListener(this);
        mPlayBut.setOnClickListener(this);
        mStopBut.setOnClickListener(this);
        mOkBut.setOnClickListener(this);
        mCancelBut.setOnClickListener(this);

        // Commit hands RESULT_OK to the calling activity and leaves the recorded file at mFileName
        // in place.
        mCommitBut = (Button) getView().findViewById(R.id.commit);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.recorder_but:
                // The renderer is added before the recording thread starts, so the first FFT
                // frames have something to draw; commit stays disabled until stop.
                showRecorderView(false);
                showPlayView(false);
                showStopView(true);
                setupVisualizer();
                startRecording();

                mCommitBut.setEnabled(false);
                break;
            case R.id.cancel_but:
                // Stops any recording, deletes the file and closes the activity without setting a
                // result.
                showRecorderView(true);
                showPlayView(false);
                showStopView(false);
                stopRecording();
                RepairRecorderFragment.deleteAudioFile(mFileName);
                isPlayed = false;
                getActivity().finish();
                break;
            case R.id.ok_but:
                break;
            case R.id.play_but:     // 播放
                // The isPlayed flag means AudioWife is initialised, and its default UI inflated
                // into mPlayView, only on the first press. Later presses play the same file
                // again, also after onPause released the player.
                if(!isPlayed) {
                    AudioWife.getInstance()
                            .init(getActivity(), Uri.fromFile(new File(mFileName)))
                            .useDefaultUi(mPlayView, getActivity().getLayoutInflater())
                            .play();
                    isPlayed = true;
                } else {
                    AudioWife.getInstance().play();
                }
                break;
            case R.id.stop_but:     // 停止
                // Stopping reveals the playback panel and enables commit; play_but then loads the
                // file at mFileName.
                showRecorderView(false);
                showPlayView(true);
                showStopView(false);
                stopRecording();
                mCommitBut.setEnabled(true);
                break;
        }
    }

    private void setupVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimary));

        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);
    }

    private void startRecording() {
        mStatusTextView.setText("正在录音:");
        // Resetting the base to the current elapsed time makes the chronometer count from zero for
        // each recording.
        mTimer.setBase(SystemClock.elapsedRealtime());
        mTimer.start();

        recordingThread = new AudioRecordingThread(mFileName, new AudioRecordingHandler() {
            @Override
            public void onFftDataCapture(final byte[] bytes) {
                // Runs on the recording thread, so the frame is posted to the UI thread; the two
                // null checks cover a fragment that has left its activity and a visualizer that
                // has been released.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visualizerView != null) {
                                visualizerView.updateVisualizerFFT(bytes);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRecordSuccess() {
            }

            @Override
            public void onRecordingError() {
                if (getActivity() == null) return;   // 界面已离开，不再提示
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because stopRecording updates the status text and
                        // the chronometer, and it also clears recordingThread.
                        stopRecording();
                        Toast.makeText(getActivity(),"录音失败",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onRecordSaveError() {
                if (getActivity() == null) return;   // 界面已离开，不再提示
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        Toast.makeText(getActivity(),"保存录音失败",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        recordingThread.start();
    }

    private void stopRecording() {
        mStatusTextView.setText("录音结束:");
        mTimer.stop();

        // Null-safe, so onDestroy and cancel can call it even when nothing is recording.
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    private void releaseVisualizer() {
        // Runs after stopRecording in onDestroy; nulling the field makes FFT runnables that are
        // still queued skip drawing.
        visualizerView.release();
        visualizerView = null;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        releaseVisualizer();
        super.onDestroy();
    }

    /**
     * A missing file is skipped, and any exception from the check or the delete is swallowed, so
     * callers get no failure signal.
     */
    public static void deleteAudioFile(String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists())
                file.delete();
        } catch (Exception e) { /* Nothing to do */ }
    }

    @Override
    public void onPause() {
        // Frees the AudioWife player each time the fragment pauses; isPlayed stays true, so the
        // next play press takes the else branch.
        AudioWife.getInstance().release();
        super.onPause();
    }
}
