package com.dalnenex.videomake.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into ClickListener calls.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on the UP of a single tap is the signal onInterceptTouchEvent
                // uses to fire onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is found from the press point. A press between rows has no child and
                // reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
        // A quick second tap on a photo is a tap too (select, then deselect), not a double tap.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The row is looked up at each event's own point, so a tap that ends between rows fires no
        // click.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Every event goes to the detector, so it sees the whole gesture.
        boolean tapped = gestureDetector.onTouchEvent(e);
        if (child != null && clickListener != null && tapped) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Always false: the RecyclerView keeps scrolling and the rows' own handling, and this
        // listener only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // never intercepts, so no events arrive here
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // nothing to hand on
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
