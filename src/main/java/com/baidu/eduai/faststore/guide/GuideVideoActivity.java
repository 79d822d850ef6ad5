/*
 * Plays a bundled guide video with a close button, which appears only after a four-second timer,
 * and next/replay buttons, which appear when playback completes. onCreate wires the views, reads
 * the caller's origin and records in preferences that the guide has played. onResume and onPause
 * start and pause the video, handing the playback position between them through mVideoPlayPosi.
 * When the guide is opened from launch, the back key is swallowed, so only the on-screen buttons
 * can leave.
 */
package com.baidu.eduai.faststore.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.logger.Logger;

public class GuideVideoActivity extends BizActivity {


    /**
     * Intent extra telling where the guide was opened from; FROM_LAUNCH blocks the back key, and
     * any other value, including a missing extra, leaves it normal.
     */
    public static final String KEY_FROM = "key_from";
    public static final int FROM_OTHER = 0;
    public static final int FROM_LAUNCH = 1;


    private int mFrom = FROM_OTHER;

    private VideoView mVideoView;
    private ImageView mCloseView;
    private TextView mNextView;
    private TextView mReplayView;
    private int mVideoPlayPosi;

    /**
     * The context must be an Activity, because it is cast to one to apply the push-in/push-out
     * transition after starting.
     */
    public static void startSelf(Context context, int from) {
        Intent intent = new Intent(context, GuideVideoActivity.class);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_faststore_guide_video_layout);
        init();
        mCountDownTimer.start();
        FastStorePrefUtils.saveFirstGuideVideoPlay();
    }


    private void init() {
        mVideoView = (VideoView) findViewById(R.id.ea_ft_userguide_videoview);
        mCloseView = (ImageView) findViewById(R.id.ea_ft_guide_close);
        mNextView = (TextView) findViewById(R.id.ea_ft_preview_next);
        mReplayView = (TextView) findViewById(R.id.ea_ft_preview_replay);
        // Close and next both just finish, so the overridden finish() plays the exit transition
        // for either.
        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        mCloseView.setOnClickListener(nextListener);
        mNextView.setOnClickListener(nextListener);
        mReplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay starts from the beginning and hides both completion buttons until the
                // next onCompletion shows them again.
                mVideoPlayPosi = 0;
                mNextView.setVisibility(View.GONE);
                mReplayView.setVisibility(View.GONE);
                startVideo();
            }
        });
        mFrom = getIntent().getIntExtra(KEY_FROM, FROM_OTHER);

        initGuideVideo();
    }

    private void initGuideVideo() {
        // Builds an android.resource URI that points at the raw guidevideo resource inside this
        // package.
        String url = "android.resource://" + getPackageName() + "/" + R.raw.guidevideo;
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.d("ft guide videoView onCompletion");
                mNextView.setVisibility(View.VISIBLE);
                mReplayView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs once for four seconds, ignoring ticks; only onFinish reveals the close button, so it
     * stays hidden for the first four seconds. It is started in onCreate and cancelled in
     * onDestroy so it cannot touch views after teardown.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(4000, 1000){
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            mCloseView.setVisibility(View.VISIBLE);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCountDownTimer.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
    }

    /**
     * Consumes only the first back press, not repeats, and only when opened from launch; otherwise
     * the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && mFrom == FROM_LAUNCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts playback, then seeks to the position saved by stopVideo, for example 12000 ms after a
     * pause at 12 s. Resetting it to 0 makes a later start with no pause in between play from the
     * beginning.
     */
    private void startVideo() {
        mVideoView.start();
        mVideoView.seekTo(mVideoPlayPosi);
        mVideoPlayPosi = 0;
    }

    private void stopVideo() {
        // Read before pausing, so the position survives if the surface is destroyed meanwhile.
        mVideoPlayPosi = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

}
