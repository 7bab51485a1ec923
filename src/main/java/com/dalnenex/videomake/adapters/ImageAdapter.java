/*
 * Shows image paths in a RecyclerView grid and overlays a selection mark on each path present in
 * the static list GalleryActivity.alselected. The mark is decided at bind time, so rows only
 * reflect a changed selection after they are rebound. Sizes follow a 1080-px-wide reference,
 * computed from the screen width read in the constructor.
 */
package com.dalnenex.videomake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnenex.videomake.GalleryActivity;
import com.dalnenex.videomake.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    Context con;
    ArrayList<String> ad;
    int width, height;

    public ImageAdapter(Context con, ArrayList<String> ad) {
        this.con = con;
        this.ad = ad;
        width = con.getResources().getDisplayMetrics().widthPixels;
        height = con.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        LinearLayout.LayoutParams parm0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Square cell scaled by width: 315*720/1080 = 210 px on a 720 px wide screen.
        parm0.width = 315 * width / 1080;
        parm0.height = 315 * width / 1080;
        holder.frame.setLayoutParams(parm0);

        RelativeLayout.LayoutParams parm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The check icon is centred in its parent and scales the same way, 102*720/1080 = 68 px at
        // that width.
        parm1.width = 102 * width / 1080;
        parm1.height = 102 * width / 1080;
        parm1.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.ivdone.setLayoutParams(parm1);

        String str = ad.get(position);
        Glide.with(con).load(str)
                .into(holder.iv);

        // contains compares with equals, so the stored path must match this string exactly; the
        // lookup scans the whole selection list on every bind.
        if (GalleryActivity.alselected.contains(str)) {
            //yes select
            holder.relselected.setVisibility(View.VISIBLE);
        } else {
            // GONE must be set explicitly because holders are recycled and may still show the mark
            // from an earlier position.
            holder.relselected.setVisibility(View.GONE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.image_item, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public int getItemCount() {
        return ad.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        CardView card;
        ImageView iv, ivdone;
        RelativeLayout relselected;

        public MyViewHolder(View item) {
            super(item);
            frame = item.findViewById(R.id.frame_pitem);
            card = item.findViewById(R.id.card_pitem);
            iv = item.findViewById(R.id.ivpic);
            ivdone = item.findViewById(R.id.ivseldone);
            relselected = item.findViewById(R.id.relselected);
        }
    }

}
