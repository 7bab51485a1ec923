/*
 * Shows the currently selected images in a RecyclerView strip, each with a close icon that removes
 * it from the static list GalleryActivity.alselected. After a removal, control passes to
 * GalleryActivity.refreshSelected with this adapter's context. Tile, inner frame and icon sizes
 * scale from a 1080-px-wide reference using the width read in the constructor.
 */
package com.dalnenex.videomake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnenex.videomake.GalleryActivity;
import com.dalnenex.videomake.R;

import java.util.ArrayList;

public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.MyViewHolder> {

    Context con;
    ArrayList<String> ad;
    int width, height;

    public SelectedAdapter(Context con, ArrayList<String> ad) {
        this.con = con;
        this.ad = ad;
        width = con.getResources().getDisplayMetrics().widthPixels;
        height = con.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // On a 720 px wide screen the outer tile is 235*720/1080 = 156 by 245*720/1080 = 163 px,
        // leaving a margin around the inner frame centred inside it.
        parm.width = 235 * width / 1080;
        parm.height = 245 * width / 1080;
        parm.addRule(RelativeLayout.CENTER_VERTICAL);
        parm.setMargins(20 * width / 1080, 23 * width / 1080, 0, 17 * width / 1080);
        holder.relmain.setLayoutParams(parm);


        RelativeLayout.LayoutParams parm0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parm0.width = 213 * width / 1080;
        parm0.height = 221 * width / 1080;
        parm0.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.relinside.setLayoutParams(parm0);

        RelativeLayout.LayoutParams parm1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parm1.width = 55 * width / 1080;
        parm1.height = 55 * width / 1080;
        // The close icon sits in the tile's top-right corner, 55 reference px square.
        parm1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.ivclose.setLayoutParams(parm1);

        Glide.with(con).
                load(ad.get(position))
                .into(holder.iv);

        // The position used is the one captured when this row was bound; ArrayList.remove(int)
        // removes by index, so that index must still refer to the same entry in alselected when
        // the icon is tapped.
        holder.ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryActivity.alselected.remove(position);
                // The list is changed before this call so the refresh sees the removal.
                GalleryActivity.refreshSelected(con);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.selimage_item, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public int getItemCount() {
        return ad.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relinside, relmain;
        ImageView iv, ivclose;

        public MyViewHolder(View item) {
            super(item);
            iv = item.findViewById(R.id.ivsel);
            ivclose = item.findViewById(R.id.ivclose);
            relinside = item.findViewById(R.id.relsin);
            relmain = item.findViewById(R.id.relsitem);
        }
    }

}
