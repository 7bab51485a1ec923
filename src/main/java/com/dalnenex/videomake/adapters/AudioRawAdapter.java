/*
 * Lists named audio clips in a ListView, each row with a play/pause toggle that drives one
 * MediaPlayer held by the adapter. The play field records the row whose clip was last loaded, and
 * getView reads it together with mp.isPlaying() to pick each row's icon. A tap updates play and
 * the player, then notifyDataSetChanged redraws every row so that only the active row can show
 * pause. Constant.audioId is indexed by list position, so it must line up with the name list.
 * stopPlaying resets the player and the active row together.
 */
package com.dalnenex.videomake.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnenex.videomake.R;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;

import java.util.ArrayList;

public class AudioRawAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> alname;
    MediaPlayer mp;
    /**
     * Index of the row whose clip is loaded in mp; -1 means none, so no row matches it and every
     * row shows play.
     */
    int play = -1;
    int width, height;

    public AudioRawAdapter(Context context, ArrayList<String> alabel) {
        this.context = context;
        this.alname = alabel;
        mp = new MediaPlayer();


        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getCount() {
        return alname.size();
    }

    @Override
    public Object getItem(int position) {
        return alname.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each position gets its own view type, so a recycled row view is only reused for that same
     * position; getViewTypeCount below must then return at least the item count.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With an empty list the BaseAdapter default of 1 is returned, since a list needs at least
        // one view type.
        if (getCount() > 0) {
            return getCount();
        } else {
            return super.getViewTypeCount();
        }
    }

    class MyViewHolder {
        LinearLayout lmain;
        ImageView iv, ivplay;
        TextView tv;

        MyViewHolder(View item) {
            lmain = item.findViewById(R.id.linearmain);

            iv = item.findViewById(R.id.ivlist);
            ivplay = item.findViewById(R.id.ivgo);
            tv = item.findViewById(R.id.tvlist);

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_raw_item, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // Builds the title: " my_song " trims to "my_song", becomes "my song", then "My song". The
        // name must be non-empty after trimming, as substring(0, 1) throws otherwise.
        String str = alname.get(position).trim();
        str = str.replace("_", " ");
        str = str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
        holder.tv.setText(str);

        if (position % 2 == 0) {
            holder.iv.setImageResource(R.drawable.odd_icon);
        } else {
            holder.iv.setImageResource(R.drawable.odd_icon);
        }

        // Only the active row can show pause, and only while the player is actually playing, so a
        // clip that ended or was paused shows play again on the next redraw.
        if (play != position) {
            holder.ivplay.setImageResource(R.drawable.play);
        } else {
            if (mp.isPlaying()) {
                holder.ivplay.setImageResource(R.drawable.pause);
            } else {
                holder.ivplay.setImageResource(R.drawable.play);
            }
        }

        holder.ivplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four cases: same row while playing pauses; another row while playing pauses the
                // current clip and loads the new one; same row while stopped resumes; another row
                // while stopped loads the new one. Loading goes through audioPlayer, which
                // replaces mp.
                if (mp.isPlaying()) {
                    Helper.showLog("Playing");
                    if (play == position) {
                        //same
                        holder.ivplay.setImageResource(R.drawable.play);
                        Helper.showLog("Pause same position");
                        mp.pause();
                    } else {
                        Helper.showLog("start Diff song selected");
                        mp.pause();
                        play = position;
                        holder.ivplay.setImageResource(R.drawable.pause);
                        audioPlayer(holder.ivplay, Constant.audioId[position]);

                    }
                } else {
                    Helper.showLog("Not Playing");
                    if (play == position) {
                        //same
                        Helper.showLog("start same position");
                        // After a clip has finished, start() on the same player plays it again
                        // from the beginning.
                        mp.start();
                        holder.ivplay.setImageResource(R.drawable.pause);
                    } else {
                        Helper.showLog("start new position");
                        mp.pause();
                        play = position;
                        holder.ivplay.setImageResource(R.drawable.pause);
                        audioPlayer(holder.ivplay, Constant.audioId[position]);
                    }
                }
                // Redraws all rows so the row that was active before this tap drops back to the
                // play icon.
                AudioRawAdapter.this.notifyDataSetChanged();
            }
        });


        return convertView;
    }

    public void audioPlayer(final ImageView iv, int i) {
        try {
            mp.release();
            // MediaPlayer.create returns a new instance, so the old one is released first; create
            // can return null, and the following start then throws into the catch.
            mp = MediaPlayer.create(context, i);
            mp.start();
            // Only resets the icon of the row that loaded this clip; play keeps its index, so the
            // next tap on that row takes the same-position path and starts the clip again.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    iv.setImageResource(R.drawable.play);
                }
            });
        } catch (Exception e) {
            Helper.showLog(e.toString());
        }
    }

    /**
     * Releases the player and leaves a fresh one, so a row tapped after coming back plays its clip
     * from the start.
     */
    public void stopPlaying() {
        mp.release();
        mp = new MediaPlayer();
        play = -1;
    }

}
