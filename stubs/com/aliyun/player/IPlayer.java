// Stands in for the Aliyun player SDK's IPlayer (com.aliyun.player), which no registry serves.
// PLAIN STAND-IN for a device-like renderer: the player interface, its listeners and its states
// (3 = playing, 4 = paused, as the app reads them). The player behind it (AliPlayerFactory) keeps
// the source and the state and calls these listeners, but decodes and shows no video.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.source.UrlSource;

public interface IPlayer {

    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    void setDataSource(UrlSource source);

    void setAutoPlay(boolean autoPlay);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void prepare();

    void start();

    void pause();

    void seekTo(long position);

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);
}
