/*
 * Plays a rendered video from the file path passed in EXTRA_TEXT and offers a button that shares
 * the file through a FileProvider content URI. Back opens VideoAlbumActivity, flagged as coming
 * from a video, and closes this screen.
 */
package com.telrovan.nodesyscongif.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telrovan.nodesyscongif.R;

import java.io.File;

/**
 * Plays the video whose path comes as EXTRA_TEXT and shares it; back leads to the album.
 */
public class VideoShareActivity extends AppCompatActivity {

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        // The path is kept for shareVideo, which has to build its URI from the same file.
        videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.start();
        findViewById(R.id.linearShare).setOnClickListener(v -> shareVideo());
    }

    private void shareVideo() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        // The share sends a content URI rather than the file path; the file must lie under a path
        // that the provider with this authority serves, or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                getResources().getString(R.string.file_provider_authority), new File(videoPath)));
        startActivity(Intent.createChooser(share, "Share Video"));
    }

    @Override
    public void onBackPressed() {
        Intent albumIntent = new Intent(this, VideoAlbumActivity.class);
        albumIntent.putExtra("EXTRA_FROM_VIDEO", true);
        startActivity(albumIntent);
        // Finished so that back from the album does not lead here again.
        finish();
    }
}
