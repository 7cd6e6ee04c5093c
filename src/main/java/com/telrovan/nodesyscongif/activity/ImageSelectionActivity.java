/*
 * Shows MyApplication's photo paths in a three-column grid, where a tap toggles a photo in a local
 * pick list and frames its cell. Done copies the picks, in tap order, into MyApplication's
 * selected list, starts CreateImageService to render them, opens ProgressVideoActivity and closes
 * this screen.
 */
package com.telrovan.nodesyscongif.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.service.CreateImageService;

import java.util.ArrayList;

/**
 * A grid of the photos that MyApplication loaded; a tap chooses or drops one, and Done starts the
 * render of the chosen ones.
 */
public class ImageSelectionActivity extends AppCompatActivity {

    /**
     * Kept local until Done, so leaving without Done leaves MyApplication's selection untouched;
     * the order of this list sets the frame order of the video.
     */
    private final ArrayList<String> selectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        RecyclerView recyclerView = findViewById(R.id.rvImages);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new ImageAdapter(MyApplication.getInstance().getAllImages()));
        findViewById(R.id.linearDone).setOnClickListener(v -> startRender());
    }

    private void startRender() {
        if (selectedImages.isEmpty()) {
            Toast.makeText(this, "Please select at least one image", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared before the copy so that picks from an earlier render do not carry over.
        MyApplication.getInstance().getSelectedImages().clear();
        MyApplication.getInstance().getSelectedImages().addAll(selectedImages);
        // The render runs in the service, apart from this activity, which finishes right after so
        // that back does not return to the grid.
        startService(new Intent(this, CreateImageService.class));
        startActivity(new Intent(this, ProgressVideoActivity.class));
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the same list object as MyApplication.getAllImages, not a copy.
         */
        private final ArrayList<String> images;

        ImageAdapter(ArrayList<String> images) {
            this.images = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a plain ImageView built in code, 100sdp tall and as wide as its grid
            // column.
            ImageView imageView = new ImageView(ImageSelectionActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen._100sdp)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int padding = getResources().getDimensionPixelSize(R.dimen._5sdp);
            // The padding leaves a band around the photo where the background colour shows, and
            // that band is the selection frame.
            imageView.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final String path = images.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            // Decoded on the main thread at every bind, sampled down toward 200 by 200 so that a
            // full-size photo is not loaded into the grid.
            imageView.setImageBitmap(CreateImageService.decodeSampled(path, 200, 200));
            // A chosen photo is framed in the accent colour.
            imageView.setBackgroundColor(selectedImages.contains(path)
                    ? getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
            imageView.setOnClickListener(v -> {
                // remove returns true when the path was already picked, which deselects it;
                // otherwise the path is appended, so a second tap undoes the first.
                if (!selectedImages.remove(path)) {
                    selectedImages.add(path);
                }
                // The position is read from the holder at click time, because the position passed
                // to onBindViewHolder can go stale once items change.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
