/*
 * Shows one order passed in through the intent and lets the user call the customer, advance the
 * order status, or start a cancel. onCreate fills the header fields, works out subtotal, discount,
 * tax and total from the order's products, and adds one read-only row per product. The confirm
 * button runs UpdateOrderTask in the background; on success the activity finishes through
 * onUpdateResult, otherwise the error code goes to handleHttpError. Progress is shown before the
 * task starts and hidden in its onPostExecute.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Order;
import com.rennobex.models.OrderProduct;

import java.util.ArrayList;

import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.LoadingIndicator;
import unnamed.OrderCancelListener;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class OrderDetailActivity extends LoadingIndicator implements View.OnClickListener {
	
	public Order order;
	
	public LinearLayout cartListView;
	public TextView phoneNumView;
	public Button confirmButton, cancelButton;

	public final void finishActivity() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Builds a tel: URI from the order's phone number; ACTION_CALL dials straight away instead
		// of opening the dialer, and Android requires the CALL_PHONE permission for it.
		if(v == this.phoneNumView) {
			Uri number = Uri.parse(UiUtils.newStringBuilder("tel:").append(this.order.phoneNumber).toString());
			Intent callIntent = new Intent(Intent.ACTION_CALL, number);
			startActivity(callIntent);
		} else if(v == this.confirmButton) {
			showProgress();
			// A "processing" order advances to "confirmed"; any other status, including null, goes
			// to "completed".
			String status = "processing".equals(this.order.status) ? "confirmed" : "completed";
			 new UpdateOrderTask(status).execute();
		} else if(v == this.cancelButton) {
			Resources resource = getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(resource.getString(R.string.label_cancel_confirm)).setCancelable(true)
					.setTitle(getString(R.string.label_info)).setInverseBackgroundForced(true);
			// Only the Yes button acts, through an OrderCancelListener built with this activity;
			// No just dismisses the dialog.
			builder.setPositiveButton(resource.getString(R.string.label_yes), new OrderCancelListener(this));
			builder.setNegativeButton(resource.getString(R.string.label_no), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Sends the new status to the server off the UI thread; errorCode stays 0 on success and holds
	 * the exception's code after a CodedException.
	 */
	public class UpdateOrderTask extends AsyncTask<Void, Integer, Order> {

		public int errorCode = 0;
		public String status = null;
		
		public UpdateOrderTask(String status) {
			this.status = status;
		}

		@Override
		protected Order doInBackground(Void... params) {
			Order order = null;
			try {
				order = ServerApi.instance.updateOrderStatus(status, OrderDetailActivity.this.order.id);
				// The extra completion call is made only for a "completed" update when the company
				// type is "b2b"; if it throws, the status change was already sent but errorCode is
				// set, so the screen stays open and reports the error.
				if("completed".equals(status) && "b2b".equals(ServerApi.company.companyType)) {
					ServerApi.instance.notifyB2bCompletion(OrderDetailActivity.this.order.id);
				}
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return order;
		}

		@Override
		protected void onPostExecute(Order order) {
			hideProgress();
			// The returned order is passed on, but onUpdateResult ignores it and just closes the
			// screen.
			if(errorCode == 0) {
				onUpdateResult(OrderDetailActivity.this, order);
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		// The order must arrive as a Parcelable under the "EXTRA" key; every line below reads it,
		// so the caller has to supply it.
		this.order = getIntent().getParcelableExtra("EXTRA");
		this.confirmButton = (Button) findViewById(R.id.confirm);
		this.cancelButton = (Button) findViewById(R.id.cancel);
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		// When the application's feature check reports disabled, both action buttons are hidden,
		// leaving the screen view-only.
		if(FishTrackerApplication.isFeatureDisabled()) {
			this.confirmButton.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
		}
		this.phoneNumView = (TextView) findViewById(R.id.phoneNum);
		this.phoneNumView.setText(this.order.phoneNumber);
		this.phoneNumView.setOnClickListener(this);
		TextView addressView = (TextView) findViewById(R.id.address);
		addressView.setText(this.order.address);
		TextView deliveryChargeView = (TextView) findViewById(R.id.deliveryFee);
		deliveryChargeView.setText(UiUtils.newStringBuilder(" ").append(this.order.deliveryFee).toString());
		
		TextView orderNumView = (TextView) findViewById(R.id.orderNum);
		orderNumView.setText(getString(R.string.label_order_number) + " " + this.order.id);
		
		TextView fisherNameView = (TextView) findViewById(R.id.name);
		fisherNameView.setText(getString(R.string.label_ordered_by) + " " + this.order.contactPerson);
		
		TextView remarksView = (TextView) findViewById(R.id.remarks);
		remarksView.setText(this.order.remarks);
		
		TextView deliveryView = (TextView) findViewById(R.id.deliveryType);
		// A null or empty delivery type leaves the layout's own text in place.
		if(this.order.deliveryType != null && this.order.deliveryType.length() > 0) {
			deliveryView.setText(this.order.deliveryType);
		}
		TextView subTotalView = (TextView) findViewById(R.id.subTotal);
		TextView taxView = (TextView) findViewById(R.id.tax);
		TextView taxNameView = (TextView) findViewById(R.id.taxName);
		// Subtotal is the plain sum of price times quantity; discount is a percentage of each line
		// amount, taken only when both discount and price are positive. Example: price 10,
		// quantity 3, discount 20 gives amount 30 and discount 6.
		double totalAmount = 0;
		double totalDiscostedAmount = 0;
		ArrayList<OrderProduct> products = this.order.products;
		for(int j = 0; j < products.size(); j++) {
			OrderProduct product = products.get(j);
			double price = product.price;
			double amount = price*product.quantity;
			totalAmount += amount;
			if(product.discount > 0 && price > 0) {
				totalDiscostedAmount += (double)product.discount/(double)100*amount;
			}
		}
		subTotalView.setText(DateUtils2.formatPrice(totalAmount));
		View deliveryViewContainer = findViewById(R.id.deliveryView);
		View taxViewContainer = findViewById(R.id.taxView);
		findViewById(R.id.taxView);
		View discountViewContainer = findViewById(R.id.discountView);
		TextView discViewText = (TextView) findViewById(R.id.discount);
		if(totalDiscostedAmount > 0) {
			discViewText.setText(UiUtils.newStringBuilder("-").append(DateUtils2.formatPrice(totalDiscostedAmount)).toString());
		} else {
			discountViewContainer.setVisibility(View.GONE);
		}
		double taxAmount = 0;
		// Tax is a percentage of the undiscounted subtotal; with the example above and 10 percent
		// it is 3.
		if(this.order.taxPercentage > 0) {
			taxAmount = (totalAmount*this.order.taxPercentage)/100;
		}
		// The tax row is hidden only when the percentage is exactly zero.
		if(this.order.taxPercentage == 0) {
			taxViewContainer.setVisibility(View.GONE);
		} else {
			taxViewContainer.setVisibility(View.VISIBLE);
			taxNameView.setText(ServerApi.company.taxName + "(" + this.order.taxPercentage + "%)");
			taxView.setText(DateUtils2.formatPrice(taxAmount));
		}
		// Total is delivery fee plus subtotal plus tax minus discount; with delivery fee 5 and the
		// numbers above it is 5 + 30 + 3 - 6 = 32.
		double total = this.order.deliveryFee+totalAmount+taxAmount-totalDiscostedAmount+0;
		TextView totalView = (TextView) findViewById(R.id.total);
		totalView.setText(DateUtils2.formatPrice(total));
		this.cartListView = (LinearLayout) findViewById(R.id.cartListView);
		ArrayList<OrderProduct> orders = this.order.products;
		for(int j = 0; j < orders.size(); j++) {
			OrderProduct product = orders.get(j);
			LayoutInflater inflater;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are inflated without a parent and added one per product; the minus button is
			// made invisible rather than gone, so the row keeps its spacing while the cart can't
			// be edited.
			View itemView = inflater.inflate(R.layout.item_cart, null);
			TextView itemNamelbl = (TextView) itemView.findViewById(R.id.name);
			TextView priceView = (TextView) itemView.findViewById(R.id.price);
			TextView quantityView = (TextView) itemView.findViewById(R.id.quantity);
			ImageView minusBtn = (ImageView) itemView.findViewById(R.id.minus);
			minusBtn.setVisibility(View.INVISIBLE);
			itemNamelbl.setText(product.productName);
			UiUtils.appendAndSetView(new StringBuilder().append(""), product.quantity, "x", quantityView);
			// The row shows the undiscounted line amount as the raw double, without the price
			// formatting used for the totals.
			priceView.setText("" + product.price*product.quantity);
			this.cartListView.addView(itemView);
		}
	}

	/**
	 * Called from UpdateOrderTask only after a successful update; the order argument is not used.
	 */
	public static void onUpdateResult(OrderDetailActivity activity, Order order) {
		activity.finishActivity();
	}

}
