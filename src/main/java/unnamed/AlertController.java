package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * The state of a list dialog as its list adapters and click listeners read it (appcompat keeps
 * its own controller package-private). Some pieces reach the same things under short names: b is
 * the dialog, M the layout of a multi-choice row.
 */
public class AlertController {
    public DialogInterface mDialog;
    public DialogInterface b;
    public int M;

    /** What the dialog was built from. */
    public static class AlertParams {
        public boolean[] mCheckedItems;
        public boolean mIsSingleChoice;
        public DialogInterface.OnClickListener mOnClickListener;
    }

    /** AlertParams with the multi-choice fields under short names: checked items F, listener J,
     * label and checked columns of a cursor L and M, and the inflater b. */
    public static class b extends AlertParams {
        public boolean[] F;
        public DialogInterface.OnMultiChoiceClickListener J;
        public String L;
        public String M;
        public LayoutInflater b;
    }

    /** The dialog's list. */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
