/*
 * Binds VideoItem rows into the album list and passes row taps and menu taps to a listener, with
 * the row's current position. The adapter never copies or edits the list. The album owns it,
 * removes items itself and then calls removeItem so that the RecyclerView animates the change.
 */
package com.telrovan.nodesyscongif.b;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.d.VideoItem;

import java.util.ArrayList;

/**
 * Rows of the album: title, length and date of each video, and a menu button. The list is the
 * album's own, so the album changes it and only tells the adapter.
 */
public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.ViewHolder> {

    public interface VideoAdapterListener {
        void onItemClick(int position);

        void onItemMenuClick(View view, int position);
    }

    private final Context context;
    /**
     * Shared with the album; a change made there shows here only after the matching notify call.
     */
    private final ArrayList<VideoItem> videos;
    private final VideoAdapterListener listener;

    public VideoAlbumAdapter(Context context, ArrayList<VideoItem> videos, VideoAdapterListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        holder.textTitle.setText(video.title);
        // duration is in milliseconds and formatElapsedTime takes seconds, so 6000 ms becomes 6
        // and shows as 00:06.
        holder.textDuration.setText(DateUtils.formatElapsedTime(video.duration / 1000));
        // dateTaken is milliseconds since the epoch, shown in the user's short date format.
        holder.textDate.setText(DateFormat.getDateFormat(context).format(video.dateTaken));
        // Positions are read when the tap happens, so rows that moved after a removal still report
        // their current index.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        holder.btnMenu.setOnClickListener(v -> listener.onItemMenuClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Tells the list that the album has taken the item at this position out of its list.
     */
    public void removeItem(int position) {
        // Only notifies; the caller must already have removed the item from the shared list, or
        // the item count and the rows disagree.
        notifyItemRemoved(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textTitle, textDuration, textDate, btnMenu;

        ViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textDuration = itemView.findViewById(R.id.textDuration);
            textDate = itemView.findViewById(R.id.textDate);
            btnMenu = itemView.findViewById(R.id.btnMenu);
        }
    }
}
