package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * The state of a list dialog as its list adapters and click listeners read it (appcompat keeps
 * its own controller package-private).
 */
public class AlertController {
    /**
     * The dialog handed to the click listeners as their first argument.
     */
    public DialogInterface mDialog;
    /** The layout of a multi-choice row. */
    public int mMultiChoiceItemLayout;

    /** What the dialog was built from. */
    public static class AlertParams {
        /**
         * One flag per list item, by position, for multi-choice lists.
         */
        public boolean[] mCheckedItems;
        public boolean mIsSingleChoice;
        public DialogInterface.OnClickListener mOnClickListener;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        /** The label and checked columns of a cursor. */
        public String mLabelColumn;
        public String mIsCheckedColumn;
        public LayoutInflater mInflater;
    }

    /** The dialog's list. */
    public static class RecycleListView extends ListView {
        /**
         * Both constructors are kept so the list can be built in code or inflated from a layout,
         * which uses the AttributeSet one.
         */
        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
