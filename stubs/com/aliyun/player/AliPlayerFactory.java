// Stands in for the Aliyun player SDK's AliPlayerFactory (com.aliyun.player), which no registry
// serves. PLAIN STAND-IN for a device-like renderer: the player it makes decodes and shows no video.
// It keeps the url, the settings and the play state, and calls the listeners the way a player
// would, on the main thread: prepare() with a source reports "prepared" (and starts at once when
// auto-play is on), start() reports "started" (3), pause() "paused" (4). Since nothing plays, it
// never reaches completion.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        // The context is ignored here, whereas the SDK's factory uses it to build a native player.
        return new StandInPlayer();
    }

    private static final class StandInPlayer implements AliPlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private UrlSource source;
        private CacheConfig cacheConfig;
        private SurfaceHolder display;
        private boolean autoPlay;
        private long position;
        private int state = idle;
        private boolean released;
        private OnPreparedListener preparedListener;
        private OnStateChangedListener stateListener;
        private OnCompletionListener completionListener;

        private void setState(final int newState) {
            if (released || state == newState) {
                return;
            }
            state = newState;
            final OnStateChangedListener listener = stateListener;
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            listener.onStateChanged(newState);
                        }
                    }
                });
            }
        }

        @Override
        public void setCacheConfig(CacheConfig config) {
            this.cacheConfig = config;
        }

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
            this.position = 0;
            setState(initalized);
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
            this.display = holder;
        }

        @Override
        public void redraw() {
            // nothing is drawn
        }

        @Override
        public void prepare() {
            if (released || source == null || TextUtils.isEmpty(source.getUri())) {
                setState(error);
                return;
            }
            setState(prepared);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                    if (autoPlay) {
                        start();
                    }
                }
            });
        }

        @Override
        public void start() {
            if (state == prepared || state == paused || state == completion || state == started) {
                setState(started);
            }
        }

        @Override
        public void pause() {
            if (state == started) {
                setState(paused);
            }
        }

        @Override
        public void seekTo(long position) {
            // Only the position is stored, clamped at 0, and nothing seeks, unlike the SDK's
            // player, which moves playback to that point.
            this.position = Math.max(0, position);
        }

        @Override
        public void release() {
            released = true;
            main.removeCallbacksAndMessages(null);
            preparedListener = null;
            stateListener = null;
            completionListener = null;
            display = null;
            state = idle;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            this.preparedListener = listener;
        }

        @Override
        public void setOnStateChangedListener(OnStateChangedListener listener) {
            this.stateListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            this.completionListener = listener;
        }
    }
}
