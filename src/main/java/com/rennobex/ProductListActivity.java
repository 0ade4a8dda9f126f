/*
 * Shows the products of the category passed in the intent, filtered by the current user's region,
 * in a list. onCreate wires up the list and its adapter, shows the region, then starts
 * LoadProductsTask. The task fetches products off the UI thread, and its onPostExecute hands the
 * result to updateProductList, which refills the adapter that the click listener reads from.
 * Tapping a video product opens its URL in an external viewer; tapping any other product opens a
 * detail screen.
 */
package com.rennobex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Category;
import com.rennobex.models.Product;
import com.rennobex.models.User;

import java.util.ArrayList;

import unnamed.CategoryApi;
import unnamed.ApiException;
import unnamed.BaseActivity;
import unnamed.ProductListAdapter;

public class ProductListActivity extends BaseActivity {
	
	public ListView productList;
	public ProductListAdapter adapter;
	public Category category;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);
		
		productList = (ListView)findViewById(R.id.products);
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                    int index, long arg3) {
				// index is the tapped row's position, which matches adapter.items because
				// updateProductList keeps that list as the adapter's data.
				Product product = adapter.items.get(index);
				// The constant comes first, so a null type falls to the detail branch instead of
				// throwing.
				if ("video".equals(product.type)) {
					
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(product.videoUrl)));
				} else {
					Intent myIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
					myIntent.putExtra("EXTRA", product);
			        startActivity(myIntent);
				}
			}  	
		});
		
		TextView regionView = (TextView) findViewById(R.id.region);
		User u = null;
		u = FishTrackerApplication.database.getCurrentUser();
		// With no stored user the label is set to null and shows as empty.
		regionView.setText(u != null ? u.region : null);
		
		// The category arrives under lower-case "extra", while the detail screen gets its product
		// under "EXTRA". The task reads category.id, so this must be set before the task runs.
		category = getIntent().getParcelableExtra("extra");

		adapter = new ProductListAdapter(this);
		productList.setAdapter(adapter);

		
		LoadProductsTask task = new LoadProductsTask();
		task.execute();
	}
	
	public class LoadProductsTask extends AsyncTask<Void, Void, ArrayList<Product>> {

		/**
		 * Stays 0 on success; otherwise it holds the ApiException code, so onPostExecute can
		 * choose between showing the list and handling the error.
		 */
		public int errorCode = 0;

		@Override
		public ArrayList<Product> doInBackground(Void... params) {
			ArrayList<Product> products = null;
			try {
	            User u = null;
	            u = FishTrackerApplication.database.getCurrentUser();
	            // The region is read again here on the worker thread, so a null user sends a null
	            // region.
	            String region = u != null ? u.region: null; 
				products = CategoryApi.instance.getProducts(category.id, region);
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return products;
		}

		/**
		 * Shows the loaded products, or the error if loading failed.
		 */
		@Override
		public void onPostExecute(ArrayList<Product> products) {
			hideProgress();
			if (errorCode == 0) {
				updateProductList(ProductListActivity.this, products);
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	public static void updateProductList(ProductListActivity activity, ArrayList<Product> products) {
		// A null list leaves the previous rows in place; otherwise the contents are replaced in
		// place and notifyDataSetChanged redraws the list.
		if (products != null) {
			activity.adapter.items.clear();
			activity.adapter.items.addAll(products);
			activity.adapter.notifyDataSetChanged();
		}
	}

}
