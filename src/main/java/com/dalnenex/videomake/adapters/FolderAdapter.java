/*
 * Shows gallery folders (Bucket entries) in a RecyclerView, each as a thumbnail with its name, and
 * marks the folder whose index equals the static GalleryActivity.fitem. Sizes and margins are
 * scaled from a 1080x1920 reference layout using the screen size read once in the constructor.
 * getFirstImage is a separate helper that picks a sample image file from a directory.
 */
package com.dalnenex.videomake.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnenex.videomake.GalleryActivity;
import com.dalnenex.videomake.R;
import com.dalnenex.videomake.util.Bucket;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> {

    Context con;
    ArrayList<Bucket> ad;
    int width, height;

    public FolderAdapter(Context con, ArrayList<Bucket> ad) {
        this.con = con;
        this.ad = ad;
        width = con.getResources().getDisplayMetrics().widthPixels;
        height = con.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The highlight is read at bind time, so after fitem changes the affected rows must be
        // rebound before their background updates.
        if (GalleryActivity.fitem == position) {
            //selection
            holder.rel.setBackgroundResource(R.drawable.folder_selected);
        } else {
            //no selection
            holder.rel.setBackgroundColor(Color.TRANSPARENT);
        }


        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width-based scaling keeps the tile proportions: on a 720 px wide screen the tile is
        // 278*720/1080 = 185 by 304*720/1080 = 202 px, with integer division truncating.
        parm.width = 278 * width / 1080;
        parm.height = 304 * width / 1080;
        parm.setMargins(20 * width / 1080, 18 * width / 1080, 6 * width / 1080, 5 * width / 1080);
        holder.rel.setLayoutParams(parm);


        RelativeLayout.LayoutParams parm2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parm2.width = 262 * width / 1080;
        parm2.height = 262 * width / 1080;
        // The top margin and the padding scale with height instead, against the 1920 reference.
        parm2.setMargins(0, 8 * height / 1920, 0, 0);
        parm2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.litem.setLayoutParams(parm2);
        holder.litem.setPadding(16*height/1920,16*height/1920,16*height/1920,16*height/1920);

        // Glide loads the folder's path into the thumbnail asynchronously, so this method returns
        // before the image appears.
        Glide.with(con).
                load(ad.get(position).getPath())
                .into(holder.iv);
        holder.tv.setText(ad.get(position).getName());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.folder_item, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public int getItemCount() {
        return ad.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout litem;
        ImageView iv;
        TextView tv;
        RelativeLayout rel;

        public MyViewHolder(View item) {
            super(item);
            rel = item.findViewById(R.id.relfitem);
            litem = item.findViewById(R.id.linear_fitem);
            iv = item.findViewById(R.id.ivfolder);
            tv = item.findViewById(R.id.tvfname);
        }
    }

    /**
     * Creates the directory if missing, then returns the first file whose name ends in .jpg, .jpeg
     * or .png, a case-sensitive check. The order of listFiles is not guaranteed, so "first" is
     * whichever the file system lists first; when nothing matches or the listing is null, the
     * directory itself is returned, so callers must check whether the result is a file.
     */
    public File getFirstImage(String baseDir) {
        File rootDir = new File(baseDir);
        rootDir.mkdirs();
        File[] files = rootDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png"));
            }
        });
        if (files != null && files.length != 0) {
            return files[0];
        } else {
            return rootDir;
        }
    }

}
