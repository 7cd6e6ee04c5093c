package com.telrovan.nodesyscongif.listener;

/**
 * Render progress, reported by the render services through MyApplication. Progress is a percent
 * (0 to 100) of each step.
 */
public interface VideoProgressListener {
    void onSetupProgress(float progress);

    void onCreateProgress(float progress);

    void onVideoPathReady(String path);
}
