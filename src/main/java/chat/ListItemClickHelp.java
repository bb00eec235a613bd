package chat;

import android.view.View;

/**
 * Receives clicks on child views of a chat list item.
 */
public interface ListItemClickHelp {
	/**
	 * Callback for clicks on views inside a list item.
	 * @param view the item view
	 * @param v the clicked child view
	 * @param position the index of the item in the list
	 * @param itemClickID identifies which child view was clicked
	 */
    public void onClick(View view, View v, int position, int itemClickID);
}
