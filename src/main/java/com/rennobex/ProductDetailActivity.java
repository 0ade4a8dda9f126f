/*
 * Shows one product passed in the "EXTRA" intent extra: its name, its price after discount and a
 * row of images. It then loads the owning person in the background to label the call and message
 * buttons. The person field stays null until LoadPersonTask succeeds, and both contact buttons do
 * nothing before then. The edit button is always wired but is shown only when the boolean extra
 * "extra1" is true. It opens ProductEditActivity with the same product and its category.
 */
package com.rennobex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Person;
import com.rennobex.models.Product;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.GeoFormat;
import unnamed.ImageLoader;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
	public Product product;
	public Person person;
	public Button callButton, whatsappButton;
	public ImageLoader imageLoader;
	public TextView priceView, titleView;
	public String firstImageUrl;

	public ProductDetailActivity() {
		new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);

		titleView = findViewById(R.id.title);
		priceView = findViewById(R.id.price);

		callButton = findViewById(R.id.order);
		callButton.setOnClickListener(this);
		whatsappButton = findViewById(R.id.whatsapp);
		whatsappButton.setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		if (getIntent().getBooleanExtra("extra1", false)) {
			findViewById(R.id.edit).setVisibility(View.VISIBLE);
		}

		product = getIntent().getParcelableExtra("EXTRA");

		titleView.setText(product.name);

		double price = product.price;
		// discount is a percentage. A price of 2000 with discount 15 gives 2000 - 0.15 * 2000 =
		// 1700.
		if(product.discount > 0){
			price = product.price - (product.discount/100.0 * product.price);
		}

		// A zero or negative result leaves the price blank instead of showing "Rs. 0".
		if(price > 0) {
			priceView.setText("Rs. " + GeoFormat.formatLargeNumber(price));
		}else
		{
			priceView.setText("");
		}

		imageLoader = new ImageLoader(getApplicationContext());
		// Each image box is 300dp square, converted to pixels for the screen density. At density 3
		// that is 900 x 900 px.
		float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
		float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());

		LinearLayout images = findViewById(R.id.images);
		for(int i = 0; i < product.imageUrls.size(); i++) {
			ImageView v = new ImageView(this);
			v.setPadding(5, 3, 3, 3);
			v.setLayoutParams(new LinearLayout.LayoutParams((int)widthPx, (int)heightPx));
			v.requestLayout();
			images.addView(v);
			v.requestLayout();
			String path = product.imageUrls.get(i);
			String imgUrl = ServerApi.getImageUrl(product.id, path);
			// A path that maps to a null or blank URL still leaves an empty image view in the row.
			// firstImageUrl records only the first usable URL.
			if(imgUrl != null && imgUrl.trim().length() > 0) {
				imageLoader.displayImage(imgUrl, v);
				if (firstImageUrl == null) {
					firstImageUrl = imgUrl;
				}
			}
		}

		showProgress();
		new LoadPersonTask().execute();

	}

	public class LoadPersonTask extends AsyncTask<Void, Void, Person> {
		public int errorCode = 0;
		public LoadPersonTask(){
		}

		@Override
		public Person doInBackground(Void... params) {
			Person person = null;
			try {
				person = ServerApi.instance.getPerson(product.personId);
			} catch (CodedException n) {
				n.printStackTrace();
				// The exception's code is kept so onPostExecute sends it to handleHttpError
				// instead of binding a person.
				errorCode = n.code;
			}
			return person;
		}

		@Override
		public void onPostExecute(final Person result) {
			hideProgress();

			// Even with no error the result may be null, and bindPerson ignores a null result.
			if(errorCode == 0) {
				bindPerson(ProductDetailActivity.this, result);
			}else{
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Stores the person on the activity and fills the button labels and the name view. With null
	 * it changes nothing, so the buttons keep their layout text.
	 */
	public static void bindPerson(ProductDetailActivity self, Person p1){
		if(p1 != null) {
			self.person = p1;
			self.callButton.setText(UiUtils.newStringBuilder("CALL \n").append(self.person.username).toString());
			self.whatsappButton.setText(UiUtils.newStringBuilder("WhatsApp\n").append(self.person.phone).toString());

			TextView name = self.findViewById(R.id.name);
			name.setText(self.person.getFullName());
		}
	}

	@Override
	public void onClick(View v) {
		if(v == callButton){
			if(person != null){
				// Dials person.username as the number, which matches the label bindPerson puts on
				// this button. The phone field is used only by the message link.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", person.username, null));
				startActivity(intent);
			}

		}
		else if(v.getId() == R.id.edit){
			startActivity(new Intent(this, ProductEditActivity.class).putExtra("EXTRA", product).putExtra("EXTRA_CATEGORY", product.categoryId));
		}
		else if(whatsappButton == v){
			//OPEN WHATSAPP
			if(person != null){
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setAction(Intent.ACTION_VIEW);
				i.setType("text/plain");

				// The intent targets one messaging app's package. The link carries the person's
				// phone and a text ending in the product name.
				i.setPackage("com.whatsapp");

				String url = "https://api.whatsapp.com/send?phone=" + person.phone + "&text=Found this in FleetTrack. " + product.name;

				i.setData(Uri.parse(url));
				startActivity(i);
			}

		}
	}
}
