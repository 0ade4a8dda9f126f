/*
 * Lets the user review and edit prices for a set of products and publish them. The products and
 * their Price entries come from the intent, and renderCart builds one row for each product whose
 * price is positive, matched by product id. onClick switches between read-only and edit mode,
 * zeroes a price through a row's minus button, or starts SavePricesTask, which publishes every
 * entry in prices and closes the screen on success. Price objects are shared by reference between
 * prices, row tags and text watchers, so an edit in a row changes the list that gets published.
 */
package com.rennobex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Landing;
import com.rennobex.models.Price;
import com.rennobex.models.Product;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CategoryApi;
import unnamed.ApiException;
import unnamed.BaseActivity;

public class PublishSeafoodPriceActivity extends BaseActivity implements View.OnClickListener {
	public ArrayList<Product> products = new ArrayList<Product>();
	public ArrayList<Price> prices = new ArrayList<Price>();
	public LinearLayout cartContainer;
	public Button checkoutButton;
	public TextView editOrderView;
	public boolean editMode = false;
	
	/**
	 * Writes the typed number back into the Price stored as the EditText's tag, so no separate
	 * save step is needed before checkout.
	 */
	public class PriceTextWatcher implements TextWatcher {
		public EditText editText;
		
		public PriceTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable ed) {
			Price price = (Price) editText.getTag();
			// An emptied field counts as 0, which hides the row on the next renderCart. Text that
			// does not parse as an int leaves the previous value unchanged.
			if (TextUtils.isEmpty(editText.getText())) {
				price.price = 0;
			} else {
				try {
					price.price = Integer.parseInt(editText.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
			
        }

		@Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
			
        }
	}
	
	public final void renderCart() {
		// Rebuilds every row from scratch on each call, so earlier views and their watchers are
		// dropped rather than updated.
		cartContainer.removeAllViews();
		
		// Indexes prices by productId; if two prices share a product id, the later one in the list
		// wins.
		HashMap<Integer, Price> map = new HashMap<Integer, Price>();
		for (int i = 0; i < prices.size(); i++) {
			map.put(prices.get(i).productId, prices.get(i));
		}
		for (int i = 0; i < products.size(); i++) {
			Price price = map.get(products.get(i).id);
			// Products with no matching price, or a price of 0 or less, get no row. For example,
			// prices {productId 3, price 40} with products of ids 3 and 5 yield a single row, for
			// product 3, showing 40.
			if (price != null && price.price > 0) {
				Product product = products.get(i);
				LayoutInflater lfalter = (LayoutInflater) this
					      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
				View v = lfalter.inflate(R.layout.stock_cart, null);
				
				TextView nameView = (TextView) v.findViewById(R.id.name);
				TextView priceView = (TextView) v.findViewById(R.id.price);
				EditText editPrice = (EditText) v.findViewById(R.id.editPrice);
				ImageView minus = (ImageView) v.findViewById(R.id.minus);
				
				minus.setTag(price);
				minus.setOnClickListener(this);		
				editPrice.setTag(price);
				// The text is set before the watcher is attached, so filling the field does not
				// trigger afterTextChanged.
				editPrice.setText(price.price + "");
				if (editMode) {
					editPrice.addTextChangedListener(new PriceTextWatcher(editPrice));
				}
				if (editMode) {
					minus.setVisibility(View.VISIBLE);
					editPrice.setVisibility(View.VISIBLE);
					priceView.setVisibility(View.INVISIBLE);
				} else {
					minus.setVisibility(View.INVISIBLE);
					priceView.setVisibility(View.VISIBLE);
					editPrice.setVisibility(View.INVISIBLE);
				}
				
				nameView.setText(product.name);
				priceView.setText("" + price.price);
				
				cartContainer.addView(v);
			}
		}
	}
	
	public class LoadPricesTask extends AsyncTask<Void, Void, ArrayList<Landing>> {
		public int errorCode;
		@Override
		public ArrayList<Landing> doInBackground(Void... params) {
			ArrayList<Landing>  landings = null;
			try {
				landings = CategoryApi.instance.getLandings(false);
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return landings;
		}
		
		@Override
		public void onPostExecute(ArrayList<Landing> landings) {
			hideProgress();
			if (errorCode == 0) {
			} else {
				handleHttpError(errorCode);
			}
		}
	}
	
	public class SavePricesTask extends AsyncTask<Void, Void, Integer> {
		public int errorCode;
		@Override
		public Integer doInBackground(Void... params) {
			try {
				// Entries are published one at a time, and each one, including those at 0, is
				// stamped with the consumer id first. The first ApiException ends the loop:
				// earlier entries have already been sent and later ones are not.
				for (Price price : prices) {
					price.personId = FishTrackerApplication.getConsumerId();
					CategoryApi.instance.publishPrice(price);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return 0;
		}
		
		@Override
		public void onPostExecute(Integer i) {
			hideProgress();
			// Success closes the screen; any recorded code goes to handleHttpError and the screen
			// stays open.
			if (errorCode == 0) {
				finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == checkoutButton) {
			// With nothing to publish, no progress indicator or task is started.
			if (prices.size() == 0) {
				return;
			}
			showProgress();
			SavePricesTask task = new SavePricesTask();
			task.execute();
		} else if (v == editOrderView) {
			// The label shows the action the next tap performs: "done" while editing, "edit order"
			// otherwise.
			if (editMode) {
				editOrderView.setText(getString(R.string.label_edit_order));
				renderCart();		
			} else {
				editOrderView.setText(getString(R.string.label_done));
			}
			
			editMode = !editMode;
			renderCart();	
		} else {
			// a minus button: drop this price from the list
			Price price = (Price) v.getTag();
			// Zeroing keeps the Price in prices; renderCart simply stops drawing it because it
			// draws only positive prices.
			price.price = 0;
			renderCart();
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_checkout_layout);
		
		// Both lists are replaced by the lists from the intent.
		products = getIntent().getParcelableArrayListExtra("PRODUCT");
		prices = getIntent().getParcelableArrayListExtra("PRICE");
		
		cartContainer = (LinearLayout) findViewById(R.id.cartListView);

		checkoutButton = (Button)findViewById(R.id.checkout);
		checkoutButton.setOnClickListener(this);
		
		editOrderView = (TextView)findViewById(R.id.editOrder);
		editOrderView.setOnClickListener(this);	
		
		renderCart();
		
		showProgress();
		LoadPricesTask task = new LoadPricesTask();
		task.execute();

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
