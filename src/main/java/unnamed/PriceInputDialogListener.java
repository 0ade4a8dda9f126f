package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennobex.models.Price;

/**
 * Dialog button handler for editing a price. It reads the entered text, cancels the dialog,
 * toggles the soft keyboard, parses the text as an integer into the price, and tells the adapter
 * to redraw.
 */
public class PriceInputDialogListener implements DialogInterface.OnClickListener {

    public final EditText editText;
    public final InputMethodManager inputManager;
    public final Price price;
    public final StockFragment.StockAdapter adapter;

    public PriceInputDialogListener(StockFragment.StockAdapter stockAdapter, EditText editText1, InputMethodManager keyboard, Price priceItem) {
        this.adapter = stockAdapter;
        this.editText = editText1;
        this.inputManager = keyboard;
        this.price = priceItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read before the dialog is cancelled, while the field's content is still at
        // hand.
        String text = this.editText.getEditableText().toString();
        dialog.cancel();
        this.inputManager.toggleSoftInput(1, 0);
        try {
            // "42" sets the price to 42; "4.5" or an empty field throws and is ignored.
            this.price.price = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Text that is not a whole number leaves the price as it was.
        }
        // The adapter is notified even when parsing failed, in which case the list shows the
        // unchanged price.
        this.adapter.notifyDataSetChanged();
    }
}
