package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennobex.CatchReportActivity;
import com.rennobex.models.Product;

/**
 * OK of the catch report's quantity dialog: the number typed becomes the product's boxes, the
 * list and the total show it.
 */
public class ProductQuantityListener implements DialogInterface.OnClickListener {
	public final CatchReportActivity activity;
	public final EditText input;
	public final Product product;
	public final InputMethodManager manager;

	public ProductQuantityListener(CatchReportActivity activity, EditText input, Product product,
			InputMethodManager manager) {
		this.activity = activity;
		this.input = input;
		this.product = product;
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The keyboard is hidden first, so it closes even when the entry is rejected below.
		manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		String text = input.getText().toString().trim();
		// A blank or non-numeric entry leaves the quantity unchanged.
		try {
			// parseInt takes a leading sign, so "-2" is kept as -2 and lowers the total.
			product.reserved = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return;
		}
		// The total is summed again over the whole list, e.g. 3 and 5 boxes show "8 boxes".
		int total = 0;
		for (Product p : activity.productAdapter.products) {
			total += p.reserved;
		}
		activity.totalView.setText(total + " boxes");
		activity.productAdapter.notifyDataSetChanged();
	}
}
