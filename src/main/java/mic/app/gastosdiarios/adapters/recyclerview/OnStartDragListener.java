package mic.app.gastosdiarios.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Lets an adapter start a drag of one of its holders through the owner's ItemTouchHelper.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
