/*
 * Playback control contract for a player: setup, init, start, stop, pause, previous, next, seek.
 */
package com.dorlebex.msdx.service;

public interface IService {
    void setup(int type);

    void init();

    void start();

    void stop();

    void pause();

    void before();   // 上一首

    void next();  // 下一首

    void seekTo(float position);

    boolean isPause();
}
