package com.telrovan.nodesyscongif.d;

/**
 * Callback of the screen that shows a project; MyApplication only stores and clears it.
 */
public interface ShowCallback {
}
