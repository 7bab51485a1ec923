/*
 * Adds drag-to-reorder on top of GridView using two pieces of state, editMode and dragPosition.
 * startEditMode marks the given cell as dragged and stops the parent from intercepting touches. In
 * edit mode, each ACTION_MOVE over a different cell moves the adapter item there and notifies the
 * OnDragListener, while ACTION_UP or ACTION_CANCEL ends the drag and notifies the OnDropListener.
 * Edit mode itself lasts until stopEditMode is called. The adapter must be a CheeseDynamicAdapter,
 * since the move goes through its reorderItems.
 */
package com.dalnenex.videomake.dynamicGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView whose cells can be reordered by dragging. startEditMode(position) (called from a long
 * press) picks up that cell; moving the finger over another cell moves the item there; lifting
 * the finger drops it. The dragged cell is drawn dimmed.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private boolean editMode = false;
    /**
     * Adapter position of the cell being dragged, or INVALID_POSITION when no drag is in progress.
     */
    private int dragPosition = INVALID_POSITION;
    private OnDragListener onDragListener;
    private OnDropListener onDropListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        this.onDropListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        startDrag(position);
    }

    /**
     * Hands touch interception back to the parent and undims every cell.
     */
    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        getParent().requestDisallowInterceptTouchEvent(false);
        updateDimmed();
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void startDrag(int position) {
        dragPosition = position;
        // Keeps a scrolling parent from taking the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        updateDimmed();
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Outside a drag, and for actions not listed here such as DOWN, events fall through to
        // GridView's own handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    int target = pointToPosition(x, y);
                    // Hovering over the dragged cell itself, or over a gap between cells, changes
                    // nothing.
                    if (target != INVALID_POSITION && target != dragPosition) {
                        int old = dragPosition;
                        CheeseDynamicAdapter adapter = (CheeseDynamicAdapter) getAdapter();
                        // The item moves cell by cell as the finger passes: once pointToPosition
                        // reports 2 while dragging from 0, reorderItems(0, 2) runs, and
                        // dragPosition then follows the item, so the next move starts from 2.
                        adapter.reorderItems(old, target);
                        dragPosition = target;
                        // The data change lays the grid out again, and layoutChildren then dims
                        // the cell at the new position.
                        adapter.notifyDataSetChanged();
                        if (onDragListener != null) {
                            onDragListener.onDragPositionsChanged(old, target);
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    dragPosition = INVALID_POSITION;
                    updateDimmed();
                    // Resets the GridView's own touch state (pressed cell, pending long press).
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (onDropListener != null) {
                        onDropListener.onActionDrop();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Cells are recycled on every layout, so the dimmed one is set again after each.
        updateDimmed();
    }

    private void updateDimmed() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Child views cover only the visible range, so child i shows adapter position first +
            // i.
            getChildAt(i).setAlpha(first + i == dragPosition ? 0.5f : 1f);
        }
    }
}
