package mic.app.gastosdiarios.adapters.recyclerview;

/**
 * What an adapter does with the drags and swipes that ItemTouchCallback hands on.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Returns true when the item was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
