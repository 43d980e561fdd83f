package app.ui.dialog;

/**
 * Receives the position of the item the user selected.
 */
public interface OnSelectionListener {
    /**
     * 选中操作
     *
     * @param position 选中的位置
     */
    void onSelected(int position);
}
