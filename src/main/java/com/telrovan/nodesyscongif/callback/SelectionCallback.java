package com.telrovan.nodesyscongif.callback;

/**
 * Callback of an image selection in edit mode; MyApplication only stores and clears it.
 */
public interface SelectionCallback {
}
