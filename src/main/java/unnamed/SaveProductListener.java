/*
 * When the dialog is confirmed, copies the product form into activity.product and then starts
 * SaveProductTask. If no product is loaded, it first creates one with id and categoryId set to −1.
 * It then makes up file names for any newly added images. Finally it copies every language name,
 * the price, an optional discount and the video URL, and sets the status to "active".
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.rennobex.AddSaleProductActivity;
import com.rennobex.FishTrackerApplication;
import com.rennobex.models.Product;

import java.util.Random;

public class SaveProductListener implements DialogInterface.OnClickListener {
	public final AddSaleProductActivity activity;

	public SaveProductListener(AddSaleProductActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
		// The keyboard is hidden before the price check, so it is gone even when the form is
		// rejected.
		activity.hideKeyboard();

		// The amount must be a number; otherwise the form is flagged and nothing is saved.
		final double price;
		try {
			price = Double.parseDouble(activity.amountInput.getText().toString());
		} catch (NumberFormatException e) {
			activity.amountInput.setError("Enter a valid price");
			return;
		}

		// The −1 id and categoryId set here are what the save task receives for a product created
		// in this dialog.
		if (activity.product == null) {
			activity.product = new Product();
			activity.product.id = -1;
			activity.product.categoryId = -1;
		}

		// set image urls for newly added images
		if (activity.hasNewImage) {
			Random rand = new Random();
			int i = 0;
			for (Bitmap productbm : activity.bitmaps) {
				// keep already uploaded image urls
				if (!activity.existingImageIndexes.contains(i) && i >= activity.product.imageUrls.size()) {
					int id = FishTrackerApplication.getConsumerId();
					// Each name has the form consumerId_nanoTime_random.jpg, where random is a
					// number from 0 to 9999.
					String imageUrl = id + "_" + System.nanoTime() + "_"
							+ rand.nextInt(10000) + ".jpg";
					activity.product.imageUrls.add(imageUrl);
				}
				i++;
			}
		}

		// set data
		activity.product.defaultName = activity.nameEnglishInput.getText()
				.toString();
		activity.product.tamilName = activity.nameTamilInput.getText()
				.toString();
		activity.product.malayalamName = activity.nameMalayalamInput
				.getText().toString();
		activity.product.teluguName = activity.nameTeluguInput.getText()
				.toString();
		activity.product.kannadaName = activity.nameKannadaInput
				.getText().toString();
		activity.product.hindiName = activity.nameHindiInput.getText()
				.toString();
		activity.product.marathiName = activity.nameMarathiInput.getText()
				.toString();
		activity.product.gujaratiName = activity.nameGujaratiInput
				.getText().toString();
		// The amount was checked as a number above.
		activity.product.price = price;
		// An empty discount field leaves the product's current discount as it is.
		if (!TextUtils.isEmpty(activity.discountInput
					.getText())) {
			activity.product.discount = Integer.parseInt(activity.discountInput
					.getText().toString());
		}
		activity.product.videoUrl = activity.videoUrlInput
				.getText().toString();
		// Status is always set to "active", whether the product is new or was already loaded.
		activity.product.status = "active";

		// The task is started only after every field above has been written to activity.product.
		activity.new SaveProductTask()
				.execute();

	}

}
