package com.telrovan.nodesyscongif.d;

/**
 * A video of the album, as read from MediaStore.
 */
public class VideoItem {
    public long duration;
    public String path;
    public String title;
    public long dateTaken;
}
