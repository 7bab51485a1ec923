/*
 * Builds rows for a list of font names, each showing the same sample string rendered in the font
 * loaded from assets/fonts/<name>.ttf. getView inflates a fresh row on every call and ignores the
 * view it is given, so each row also loads its typeface anew.
 */
package com.dalnenex.videomake.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnenex.videomake.R;

public class ListViewAdapter extends BaseAdapter {
    Context con;
    String[] arr;
    int width, height;


    public ListViewAdapter(Context con, String[] arr) {
        this.con = con;
        this.arr = arr;
        width = con.getResources().getDisplayMetrics().widthPixels;
        height = con.getResources().getDisplayMetrics().heightPixels;

    }

    @Override
    public int getCount() {
        return arr.length;
    }

    @Override
    public Object getItem(int i) {
        return arr[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup group) {

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.list_item_spin, group, false);

        TextView tv = v.findViewById(R.id.tvitem);
        View vl = v.findViewById(R.id.vline);

        LinearLayout.LayoutParams ld = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ld.gravity = Gravity.CENTER_VERTICAL;
        // Margins and padding scale with screen width against a 1080 reference; a 720 px screen
        // gives a left margin of 40*720/1080 = 26 px.
        ld.setMargins(40*width/1080,13*width/1080 , 0, 0);
        tv.setLayoutParams(ld);

        // The divider is 2 px tall on a 1920-high reference; at 1280 px height it is 2*1280/1920 =
        // 1 px.
        LinearLayout.LayoutParams ld0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2*height/1920);
        ld0.setMargins(60*width/1080,0, 30*width/1080, 13*width/1080);
        vl.setLayoutParams(ld0);


        tv.setPadding(40 * width / 1080, 20 * width / 1080, 20 * width / 1080, 20 * width / 1080);
        // The array entry is used directly as the asset file name, so each name must match a file
        // under fonts/, case included.
        Typeface font = Typeface.createFromAsset(con.getAssets(), "fonts/" + arr[i] + ".ttf");
        tv.setTypeface(font);
        tv.setText(R.string.selfont);
        return v;
    }
}
