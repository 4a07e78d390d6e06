/*
 * Grid adapter for FileInfo lists. Tick state is kept as a set of positions, so setList clears it
 * whenever the list changes. getList turns the ticked positions back into files in list order.
 * setBoolean shows or hides the tick boxes, and setMember chooses full or tiny thumbnails. Three
 * optional listeners report taps, tick changes and long presses.
 */
package com.belvenor.wltjl.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvenor.wltjl.R;
import com.belvenor.wltjl.bean.FileInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Grid of scanned files: thumbnail, name and a tick box. getList() is the ticked files. */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.Holder> {
    /**
     * The caller's list is held as is, not copied.
     */
    private ArrayList<FileInfo> files = new ArrayList<>();
    /**
     * Positions, not files: they only mean something for the current list.
     */
    private final Set<Integer> ticked = new HashSet<>();
    /**
     * Tick box visibility for every row, changed by setBoolean.
     */
    private boolean showTick;
    private boolean member;
    private OnItemClickListener onItemClickListener;
    private OnMoreClickListener onMoreClickListener;
    private LongItemClickListener longItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int pos, FileInfo item, boolean data);
    }

    public interface OnMoreClickListener {
        void onItemClick(int pos, FileInfo item, boolean data);
    }

    public interface LongItemClickListener {
        void onItemLongClick(int pos, FileInfo item);
    }

    /** Shows these files, none ticked. */
    public void setList(ArrayList<FileInfo> list) {
        // Ticks are cleared because the old positions would point at different files in the new
        // list.
        files = list;
        ticked.clear();
        notifyDataSetChanged();
    }

    /** The ticked files, in list order. */
    public ArrayList<FileInfo> getList() {
        ArrayList<FileInfo> out = new ArrayList<>();
        // Walks positions in order, so ticks {2, 0} give files 0 then 2.
        for (int i = 0; i < files.size(); i++) if (ticked.contains(i)) out.add(files.get(i));
        return out;
    }

    public void setBoolean(boolean showTick) {
        this.showTick = showTick;
        notifyDataSetChanged();
    }

    /** A non-member sees the first thumbnail only sharp; the rest load at a tiny size, blurred. */
    public void setMember(boolean member) {
        this.member = member;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        onMoreClickListener = listener;
    }

    public void setLongItemClickListener(LongItemClickListener listener) {
        longItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileInfo item = files.get(position);
        holder.name.setText(item.fileName);
        // Position 0, or any row when member is set, loads at full size; other rows load at 8×8
        // pixels.
        if (member || position == 0) {
            Glide.with(holder.image).load(item.filePath).placeholder(R.drawable.img_mine_private).into(holder.image);
        } else {
            Glide.with(holder.image).load(item.filePath).override(8, 8).placeholder(R.drawable.img_mine_private).into(holder.image);
        }
        holder.tick.setVisibility(showTick ? View.VISIBLE : View.GONE);
        // Cleared before setChecked so restoring the state on a reused holder does not fire the
        // old listener and change another row's tick.
        holder.tick.setOnCheckedChangeListener(null);
        holder.tick.setChecked(ticked.contains(position));
        holder.tick.setOnCheckedChangeListener((button, checked) -> {
            // The position is read at change time, so ticks follow the row's current index.
            int pos = holder.getAdapterPosition();
            if (checked) ticked.add(pos);
            else ticked.remove(pos);
            if (onMoreClickListener != null) onMoreClickListener.onItemClick(pos, files.get(pos), checked);
        });
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Reports whether the tapped row is ticked.
            if (onItemClickListener != null) onItemClickListener.onItemClick(pos, files.get(pos), ticked.contains(pos));
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (longItemClickListener != null) longItemClickListener.onItemLongClick(pos, files.get(pos));
            // Returning true consumes the long press, so no ordinary click follows.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Caches the image, name and tick box views of one cell.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final CheckBox tick;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImg);
            name = view.findViewById(R.id.tvName);
            tick = view.findViewById(R.id.cbCheck);
        }
    }
}
