/*
 * Lists video URIs in a ListView as square cards, each filled with a thumbnail taken from the
 * video. getView sizes the card and play icon from a 1080-px-wide reference and starts a LoadImage
 * task; the task calls generateThumbnail on a background thread and sets the bitmap on the UI
 * thread when done. Each position has its own view type, so a row view is only reused for that
 * same position.
 */
package com.dalnenex.videomake.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalnenex.videomake.R;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

    Context context;
    int width, height;

    /**
     * This empty list is replaced by the one passed to the constructor.
     */
    ArrayList<String> al = new ArrayList<>();

    public VideoAdapter(Context context, ArrayList<String> al) {
        this.context = context;
        this.al = al;

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With no items the BaseAdapter default of 1 is returned, since a list needs at least one
        // view type.
        if (getCount() > 0) {
            return getCount();
        } else {
            return super.getViewTypeCount();
        }
    }

    class MyViewHolder {
        ImageView iv, ivplay;
        TextView tv;
        CardView card;
        LinearLayout lout;

        MyViewHolder(View item) {
            iv = item.findViewById(R.id.ivlist);
            tv = item.findViewById(R.id.tvlist);
            card = item.findViewById(R.id.card_view);
            ivplay = item.findViewById(R.id.ivplay);
            lout = item.findViewById(R.id.linearout);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.videolist_item, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.lout.setPadding(0, 40 * height / 1920, 0, 0);

        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Square card of 431*720/1080 = 287 px on a 720 px wide screen.
        parm.width = 431 * width / 1080;
        parm.height = 431 * width / 1080;

        holder.card.setLayoutParams(parm);

        // Edits the existing layout params in place rather than replacing them, so the params type
        // chosen by the layout is kept; the change takes effect at the next layout pass.
        holder.ivplay.getLayoutParams().width = 116 * width / 1080;
        holder.ivplay.getLayoutParams().height = 116 * width / 1080;


        // A new task starts on every call, including each redraw of a row, so the thumbnail is
        // extracted again each time.
        new LoadImage(holder.iv, al.get(position)).execute();

        return convertView;
    }

    /**
     * Parses the string as a URI and takes the frame at 5000 microseconds (5 ms), using the
     * nearest sync frame at or before that time. Any failure is caught and null is returned; the
     * retriever is released in finally on both paths.
     */
    public Bitmap generateThumbnail(String Uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            android.net.Uri uri = android.net.Uri.parse(Uri);
            mediaMetadataRetriever.setDataSource(context, uri);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(5000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public class LoadImage extends AsyncTask<Void, Void, Void> {
        ImageView ivthumb;
        String vid;
        Bitmap thumb;

        public LoadImage(ImageView iv, String vi) {
            ivthumb = iv;
            vid = vi;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            thumb = generateThumbnail(vid);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; a null thumb clears the image.
            ivthumb.setImageBitmap(thumb);
        }
    }
}
