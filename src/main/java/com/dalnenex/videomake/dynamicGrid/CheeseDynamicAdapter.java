package com.dalnenex.videomake.dynamicGrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnenex.videomake.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Square photo cells for DynamicGridView. It keeps its own copy of the paths (the caller reorders
 * its list itself), each with an id that follows the photo when it is moved.
 */
public class CheeseDynamicAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> items;
    ArrayList<Long> ids = new ArrayList<>();
    int columnCount;
    int width;

    /**
     * Ids start as the original indices 0..n-1 and move with their paths in reorderItems. This
     * keeps getItemId tied to a photo, as hasStableIds promises.
     */
    public CheeseDynamicAdapter(Context context, List<String> paths, int columnCount) {
        this.context = context;
        this.items = new ArrayList<>(paths);
        this.columnCount = columnCount;
        for (int i = 0; i < items.size(); i++) {
            ids.add((long) i);
        }
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    // Moves the item at from to to, as remove-then-insert (the same as SwapActivity does on alpath).
    public void reorderItems(int from, int to) {
        // Both lists get the same remove-then-insert, so items[i] and ids[i] stay paired. Example:
        // from 0 to 2 on [a, b, c] gives [b, c, a].
        items.add(to, items.remove(from));
        ids.add(to, ids.remove(from));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View v, ViewGroup group) {
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_grid, group, false);
        }
        // The grid has margins and spacing of 59/1080 of the width on each side of the columns,
        // so for 2 columns a cell is (width - 3*59*width/1080)/2.
        int side = (width - (columnCount + 1) * (59 * width / 1080)) / columnCount;
        // The grid's own LayoutParams object is kept (only its height set): GridView marks the
        // first cell's params when it measures with it, and new params would leave that cell unattached.
        v.getLayoutParams().height = side;

        ImageView iv = v.findViewById(R.id.ivgrid);
        // The image gets the same height so the cell stays square, with CENTER_CROP filling it.
        iv.getLayoutParams().height = side;
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(items.get(position)).into(iv);
        return v;
    }
}
