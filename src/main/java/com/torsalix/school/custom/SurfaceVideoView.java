/*
 * Video player view that renders a MediaPlayer onto its own surface and tracks two states:
 * currentState, what the player has reached, and targetState, what the caller last asked for. A
 * path passed to setVideoPath is only stored until surfaceCreated supplies a holder. openVideo
 * then resets or builds the player and prepares it asynchronously, and the prepared callback
 * either reports readiness or starts playback, depending on the target. Control calls such as
 * start, pause, seekTo and setVolume act only in states where the player accepts them. A handler
 * posts delayed pauses and the repeated seeks that loop a range, and surfaceDestroyed releases the
 * player.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Receives true when start succeeds and false when pause succeeds.
     */
    public interface OnPlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    /**
     * Has the same value as STATE_COMPLETED, so a player that has finished playback also passes
     * the checks written for the completed state.
     */
    private static final int STATE_END = 5;

    /**
     * Handler message codes: one for a delayed pause, and one for the repeating seek back that
     * playRange uses.
     */
    private static final int MSG_PAUSE = 0, MSG_PROGRESS = 1;

    private Uri videoUri;

    private MediaPlayer mediaPlayer = null;
    private SurfaceHolder surfaceHolder = null;
    private int currentState = STATE_IDLE;
    /**
     * Holds the request made before the player could honor it, so the prepared callback knows
     * whether to start playback.
     */
    private int targetState = STATE_IDLE;
    private int videoWidth;
    private int videoHeight;
    private int duration;

    private MediaPlayer.OnCompletionListener userCompletionListener;
    private MediaPlayer.OnPreparedListener userPreparedListener;
    private MediaPlayer.OnErrorListener userErrorListener;
    private MediaPlayer.OnSeekCompleteListener userSeekCompleteListener;
    private MediaPlayer.OnInfoListener userInfoListener;
    private MediaPlayer.OnVideoSizeChangedListener userVideoSizeChangedListener;
    private OnPlayStateListener playStateListener;

    /**
     * The internal listeners update this view's state where needed and then forward to the
     * matching user listener, if one is set.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            currentState = STATE_END;
            if (userCompletionListener != null) {
                userCompletionListener.onCompletion(mp);
            }

        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Acts only if a preparation started by openVideo is still pending.
            if (currentState == STATE_PREPARING) {
                currentState = STATE_PREPARED;
                // Duration and size are read best effort; on IllegalStateException the earlier
                // values stay.
                try {
                    duration = mp.getDuration();
                } catch (IllegalStateException e) {

                }
                try {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                } catch (IllegalStateException e) {
                }
                // After setVideoPath the target is PREPARED and the user listener is notified. If
                // start was called during preparation, the target became PLAYING and playback
                // begins here instead.
                switch (targetState) {
                    case STATE_PREPARED:
                        if (userPreparedListener != null) {
                            userPreparedListener.onPrepared(mediaPlayer);
                        }
                        break;
                    case STATE_PLAYING:
                        start();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (userVideoSizeChangedListener != null) {
                userVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (userInfoListener != null) {
                userInfoListener.onInfo(mp, what, extra);
            }
            // Always reports the event as unhandled, whatever the user listener returns.
            return false;
        }
    };
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (userSeekCompleteListener != null) {
                userSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            currentState = STATE_ERROR;
            if (userErrorListener != null) {
                userErrorListener.onError(mp, framework_err, impl_err);
            }
            // Returning true marks the error as handled, so the player does not go on to call its
            // completion listener.
            return true;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAUSE:
                    pause();
                    break;
                case MSG_PROGRESS:
                    // Each tick jumps back to the range start (arg1) and schedules the next tick
                    // one range length (arg2, in milliseconds) later; the loop stops once playback
                    // stops.
                    if (isPlaying()) {
                        seekTo(msg.arg1);
                        sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, msg.arg1, msg.arg2), msg.arg2);
                    }
            }
            super.handleMessage(msg);
        }
    };


    public SurfaceVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public SurfaceVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView();
    }

    protected void initVideoView() {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().setFormat(PixelFormat.RGB_565);
        // Registering as the callback is what later triggers openVideo through surfaceCreated,
        // once a surface exists.
        getHolder().addCallback(this);
        // Below API 11 the surface must use push buffers for the player to draw into it.
        if (Build.VERSION.SDK_INT < 11) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * Returns the music volume as a fraction of its maximum, so 6 of 15 gives 0.4. Returns 0.5
     * when there is no context or the audio service throws UnsupportedOperationException.
     */
    public static float getVolumeRatio(Context context) {
        if (context == null) {
            return 0.5f;
        }
        int maxVolume;
        int volume;
        try {
            AudioManager cManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = cManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = cManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (UnsupportedOperationException e) {
            return 0.5f;
        }
        return volume * 1.0f / maxVolume;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        userInfoListener = l;
    }

    public void setOnVideoSizeChangedListener(
            MediaPlayer.OnVideoSizeChangedListener l) {
        userVideoSizeChangedListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        userPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        userErrorListener = l;
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        playStateListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        userSeekCompleteListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        userCompletionListener = l;
    }

    /**
     * A null or empty path is ignored. Otherwise the target is only readiness, so playback needs a
     * separate start call.
     */
    public void setVideoPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        targetState = STATE_PREPARED;
        openVideo(Uri.parse(path));
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Reopens the last remembered URI, which may have been stored before the surface existed.
     */
    public void reopenVideo() {
        targetState = STATE_PREPARED;
        openVideo(videoUri);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Marks the error and reopens the last URI. targetState keeps the value the failed call set,
     * so a failed start resumes playing once preparation finishes again.
     */
    private void handleError(Exception e) {
        currentState = STATE_ERROR;
        openVideo(videoUri);
    }

    public void start() {
        targetState = STATE_PLAYING;
        // A call made before preparation finishes only records the target; the prepared callback
        // then calls start again.
        if (mediaPlayer != null && (currentState == STATE_PREPARED || currentState == STATE_PAUSED || currentState == STATE_PLAYING || currentState == STATE_COMPLETED)) {
            try {
                // Skips a second MediaPlayer.start when already playing, but still reports the
                // playing state.
                if (!isPlaying()) {
                    mediaPlayer.start();
                }
                currentState = STATE_PLAYING;
                if (playStateListener != null) {
                    playStateListener.onPlayStateChanged(true);
                }

            } catch (IllegalStateException e) {
                handleError(e);
            } catch (Exception e) {
                e.printStackTrace();
                handleError(e);
            }
        }
    }

    public void pause() {
        targetState = STATE_PAUSED;
        // Only a playing player is paused; in any other state only the target changes.
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            try {
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
                if (playStateListener != null) {
                    playStateListener.onPlayStateChanged(false);
                }
            } catch (IllegalStateException e) {
                handleError(e);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    /**
     * On a volume key, applies the current music stream ratio to both player channels.
     */
    public void handleVolumeKey(Context context, KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            float ratio = getVolumeRatio(context);
            setVolume(ratio);
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null && (currentState == STATE_PREPARED || currentState == STATE_PLAYING || currentState == STATE_PAUSED || currentState == STATE_COMPLETED)) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {

            }
        }
    }

    public void setLooping(boolean loop) {
        if (mediaPlayer != null && (currentState == STATE_PREPARED || currentState == STATE_PLAYING || currentState == STATE_PAUSED || currentState == STATE_COMPLETED)) {
            try {
                mediaPlayer.setLooping(loop);
            } catch (Exception e) {

            }
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && (currentState == STATE_PREPARED || currentState == STATE_PLAYING || currentState == STATE_PAUSED || currentState == STATE_COMPLETED)) {
            try {
                // Negative positions are clamped to zero.
                mediaPlayer.seekTo(msec < 0 ? 0 : msec);
            } catch (Exception e) {

            }

        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            if (currentState == STATE_PLAYING || currentState == STATE_PAUSED) {
                try {
                    return mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    return 0;
                }
            } else if (currentState == STATE_COMPLETED) {
                // After completion, the position is reported as the full duration.
                return getDuration();
            }
        }
        return 0;
    }

    public boolean isPlaying() {
        // Both the tracked state and the player itself must agree that playback is running.
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * After this the player reference is null, so every guarded call does nothing until openVideo
     * builds a new player.
     */
    public void release() {
        targetState = STATE_END;
        currentState = STATE_END;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }

    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void openVideo(Uri uri) {
        if (uri == null) {
            return;
        }

        // Without a surface the URI is only remembered, and surfaceCreated opens it later through
        // reopenVideo.
        if (surfaceHolder == null || getContext() == null) {
            if (surfaceHolder == null && uri != null) {
                videoUri = uri;
            }
            return;
        }
        videoUri = uri;
        duration = 0;
        Exception handleE = null;
        try {
            // Listeners and the display are attached only when a player is created, which happens
            // on first use and again after release. An existing player is reset and reused.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置多媒体流类型
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setDisplay(surfaceHolder);
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(getContext(), uri);
            // Preparation is asynchronous: the state becomes PREPARING here and preparedListener
            // completes the transition.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException ex) {
            handleE = ex;
        } catch (IllegalArgumentException ex) {
            handleE = ex;
        } catch (Exception e) {
            handleE = e;
        }

        // Setup failures go through the same error listener as playback errors and are reported as
        // an unknown media error.
        if (handleE != null) {
            currentState = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }


    public boolean isPrepared() {
        if (mediaPlayer != null && currentState == STATE_PREPARED) {
            return true;
        }
        return false;
    }

    public boolean isPlaybackCompleted() {
        if (mediaPlayer != null && currentState == STATE_COMPLETED) {
            return true;
        }
        return false;
    }

    public boolean isInIdleState() {
        if (mediaPlayer == null
                || (currentState == STATE_IDLE || currentState == STATE_ERROR || currentState == STATE_END)) {
            return true;
        }

        return false;
    }

    /**
     * Replaces any pending delayed pause, so only the latest request fires; the delay is in
     * milliseconds.
     */
    public void pauseAfterDelay(int delay) {
        if (handler.hasMessages(MSG_PAUSE)) {
            handler.removeMessages(MSG_PAUSE);
        }
        handler.sendEmptyMessageDelayed(MSG_PAUSE, delay);
    }


    /**
     * Pauses and cancels any pending pause and range messages, but keeps the player for later use.
     */
    public void stopPlayback() {
        pause();
        if (handler.hasMessages(MSG_PAUSE)) {
            handler.removeMessages(MSG_PAUSE);
        }
        if (handler.hasMessages(MSG_PROGRESS)) {
            handler.removeMessages(MSG_PROGRESS);
        }

    }


    /**
     * Loops playback between two positions in milliseconds. With from 2000 and to 5000 it seeks to
     * 2000, starts if needed, and every 3000 ms while playing seeks back to 2000.
     */
    public void playRange(int from, int to) {
        if (handler.hasMessages(MSG_PAUSE)) {
            handler.removeMessages(MSG_PAUSE);
        }
        if (handler.hasMessages(MSG_PROGRESS)) {
            handler.removeMessages(MSG_PROGRESS);
        }
        int delay = to - from;
        seekTo(from);
        if (!isPlaying()) {
            start();
        }
        if (handler.hasMessages(MSG_PROGRESS)) {
            handler.removeMessages(MSG_PROGRESS);
        }
        // The stored start is the requested `from`.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, from, delay), delay);

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the video only when no holder was present before, which is true on first creation
        // and again after surfaceDestroyed cleared it.
        boolean openVideo = surfaceHolder == null;
        surfaceHolder = holder;
        if (openVideo) {
            reopenVideo();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;


    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is released along with the surface, so a recreated surface triggers a fresh
        // open from surfaceCreated, which prepares but does not auto-play.
        surfaceHolder = null;
        release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
