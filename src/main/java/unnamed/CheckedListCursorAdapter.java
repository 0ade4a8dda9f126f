/*
 * Binds a cursor to the multi-choice rows of an AlertController list. Each row shows the text of
 * the label column, and the list's checked state for that row follows the checked column.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;


public class CheckedListCursorAdapter extends CursorAdapter {

    public final int textColumn;
    public final int checkedColumn;
    public final AlertController.AlertParams builder;
    public final AlertController.RecycleListView listView;
    public final AlertController controller;

    public CheckedListCursorAdapter(AlertController.AlertParams builder, Context context, Cursor cursor,
            boolean autoRequery, AlertController.RecycleListView listView, AlertController controller) {
        super(context, cursor, autoRequery);
        this.builder = builder;
        this.listView = listView;
        this.controller = controller;
        final Cursor c = getCursor();
        // Both column indexes are resolved once, from the names in builder. getColumnIndexOrThrow
        // throws IllegalArgumentException if either column is missing, so a bad cursor fails here
        // rather than while rows are bound.
        textColumn = c.getColumnIndexOrThrow(builder.mLabelColumn);
        checkedColumn = c.getColumnIndexOrThrow(builder.mIsCheckedColumn);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CheckedTextView text = ((CheckedTextView) view.findViewById(android.R.id.text1));
        text.setText(cursor.getString(textColumn));
        // The checked state is set on listView by cursor position, not on the row view. Only a
        // stored value of exactly 1 checks the row; 0 or any other number leaves it unchecked.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(checkedColumn) == 1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Rows are inflated from controller.mMultiChoiceItemLayout without attaching to the parent, as the adapter
        // requires.
        return builder.mInflater.inflate(controller.mMultiChoiceItemLayout, parent, false);
    }
}
