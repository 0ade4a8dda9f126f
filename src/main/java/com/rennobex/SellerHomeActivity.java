/*
 * Seller home screen: lists the seller's products and opens the add-product, password, store,
 * settings and product-detail screens. onCreate binds click listeners, attaches a ProductAdapter,
 * starts VersionCheckTask when a network is available, and shows a progress indicator. Every
 * onResume starts a ProductLoadTask. On its first run the task fetches the company profile into
 * the shared company field, then loads that company's products in the background. Its
 * onPostExecute hides the progress indicator and hands the list to the adapter. The company field
 * is written by the task and read by onClick.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Company;
import com.rennobex.models.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.ImageLoaderTask;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.UiUtils;
import unnamed.ImageLoaderTask.LoadListener;

public class SellerHomeActivity extends BaseActivity implements View.OnClickListener {
	public ProductAdapter adapter;
	public ListView listView;
	
	public Company company;

	public class ProductLoadTask extends AsyncTask<Void, Void, Object>{
		
		/**
		 * Zero means success. Otherwise it holds the code from a caught CodedException, which
		 * onPostExecute then reports.
		 */
		public int errorCode = 0;

		public ProductLoadTask(){		
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			
			try {

				int companyId = 0;
				// The profile is fetched only once per activity instance. Later reloads reuse the
				// stored company's id.
				if(company == null){
					
					company = ServerApi.instance.getCompanyProfile();
					if(company != null){
						companyId = company.id;
					}else{
						// A missing profile returns null but leaves errorCode at 0. onPostExecute
						// then gives the adapter a null list, which getCount shows as an empty
						// list.
						return null;
					}
					
				}else{

					companyId = company.id;
				}
				
				return ServerApi.instance.loadProducts(companyId);
				
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute( Object result) {

			ArrayList<Product> products = (ArrayList<Product>) result;
			hideProgress();
			
			// On an error the list keeps whatever products it already showed, and only
			// handleHttpError runs.
			if(errorCode == 0){

				ProductAdapter adapter = (ProductAdapter) listView.getAdapter();
				adapter.products = products;
				adapter.notifyDataSetChanged();
			}else{

				handleHttpError(errorCode);
			}
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.addNewProductView:

			// company stays null until the first ProductLoadTask has loaded it. A tap before then
			// is ignored.
			if (company == null) {
				break;
			}
			Intent intentProductAdd = new Intent(this, AddProductActivity.class);
			// AddProductActivity receives the company id under "extra1".
			intentProductAdd.putExtra("extra1", company.id);
			startActivity(intentProductAdd);
			break;
		case R.id.passwordView:
			
			Intent changepassw = new Intent(this, ChangePasswordActivity.class);
			startActivity(changepassw);
			break;

		case R.id.store:

			// The current user is passed under "EXTRA".
			startActivity(new Intent(this, FishStoreHomeActivity.class).putExtra("EXTRA", ServerApi.currentUser));
			break;
			
		case R.id.settingsView:

			Intent intent = new Intent(this, AccountSellerActivity.class);
			startActivity(intent);
			break;
			
		case R.id.companySettings:
			// the company's delivery fee, minimum, tax, phone and e-mail (ServerApi.company, loaded with the products)
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.nav_contact:

			Intent contactintent = new Intent(this, AboutActivity.class);
			startActivity(contactintent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_seller);

		//
		// add new product button
		//
		findViewById(R.id.addNewProductView).setOnClickListener(this);
		
		//
		// seller settings button
		//
		findViewById(R.id.settingsView).setOnClickListener(this);
		
		//
		// change password button
		//
		findViewById(R.id.passwordView).setOnClickListener(this);
		findViewById(R.id.companySettings).setOnClickListener(this);
		findViewById(R.id.store).setOnClickListener(this);
		
		//
		// product list view
		//
		listView = (ListView) findViewById(R.id.list);
		// The item-click listener below reads this same field, so the rows it indexes are the ones
		// getView draws.
		this.adapter = new ProductAdapter(this);
		listView.setAdapter(adapter);
		
		/**
		 * Click event listener
		 */
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes adapter.products directly. That list is the one most
				// recently set by ProductLoadTask.
				Product product = adapter.products.get(position);
				Intent intent = new Intent(SellerHomeActivity.this, ProductDetailActivity.class);
				intent.putExtra("EXTRA", product);
				intent.putExtra("extra1", true);
				startActivity(intent);
			}
			
		});

		//
		// has network connection
		//
		if (isNetworkAvailable()) {
			
			new VersionCheckTask().execute();
		}
		
		showProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on every resume, so coming back from adding or editing a product reloads the
		// list.
		new ProductLoadTask().execute();	
	}

	public class ProductAdapter extends BaseAdapter {

		public List<Product> products = new ArrayList<Product>();
		public LayoutInflater inflater = null;
		
		public ProductAdapter(Context context) {
			 
	        inflater = (LayoutInflater)SellerHomeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	    	Context appContext = SellerHomeActivity.this.getApplicationContext();
	        
	        Map<ImageView, String> imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());
	        Map<ImageView, Bitmap> imageCaches = Collections.synchronizedMap(new WeakHashMap<ImageView, Bitmap>());
			
			File cacheDir;
			// Uses a "rennobex" folder on external storage when it is mounted, and otherwise the
			// app's private cache directory. The folder is created if it does not exist.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		    {
		        cacheDir=new File(Environment.getExternalStorageDirectory(),"rennobex");
		    }
		    else{
		    	
		        cacheDir = appContext.getCacheDir();
		    }
			
			if(!cacheDir.exists()){
				
				cacheDir.mkdirs();
			}
			
			ExecutorService executorService = Executors.newFixedThreadPool(5); 
	        
		}
		
		@Override
		public int getCount() {
			// A null list, which a load that found no company can set, counts as zero rows.
			return(products == null) ? 0 : products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// Each call inflates a new row. The recycled view passed in is not reused.
			View row = inflater.inflate(R.layout.product_item_row, null);

			ImageView logo = (ImageView) row.findViewById(R.id.logo);
			TextView nameView = (TextView) row.findViewById(R.id.name);
			TextView discountView = (TextView) row.findViewById(R.id.discount);
			TextView priceView = (TextView) row.findViewById(R.id.price);
			TextView discountPriceView = (TextView) row.findViewById(R.id.discountPrice);
			
			final Product product = products.get(position);
			Log.v("Product name", product.name);
			Log.v("Product price", String.valueOf(product.price));
			nameView.setText(product.name);
			
			// With a discount of 25, the label reads "25% " followed by the translated discount
			// word.
			if( product.discount > 0 ){

				discountView.setVisibility(View.VISIBLE);
				discountPriceView.setVisibility(View.VISIBLE);
				
				String discountLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_discount));
				discountView.setText( UiUtils.newStringBuilder("").append(product.discount).append("%").append(" ").append(discountLabel).toString() );
			}else{
				
				discountView.setVisibility(View.INVISIBLE);
				discountPriceView.setVisibility(View.INVISIBLE);
			}
			
			// A product with status "inactive" shows the red no-stock text in place of its price.
			// The discount labels set just above still appear.
			if("inactive".equals(product.status)){
				
				priceView.setText( getString(R.string.no_stock));
				priceView.setTextColor(Color.RED);
			}else{
				
				if(product.discount > 0){
					
					// For a price of 40 and a discount of 25, the main price shows 30 and the
					// struck-through label shows 40.
					double d = product.price - product.discount/100.0* product.price;
					priceView.setText( DateUtils2.formatPrice(d));
					discountPriceView.setText(DateUtils2.formatPrice(product.price));
					
					// OR-ing the flag adds strike-through and keeps the text's other paint flags.
					discountPriceView.setPaintFlags(discountPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else{

					discountPriceView.setText("");
					priceView.setText( DateUtils2.formatPrice(product.price));
				}
				
				priceView.setTextColor(getResources().getColor(R.color.color_de));
			}
			
			// The first image is fetched only while the product has no cached bitmap. Once
			// onLoaded stores it, later rows for that product reuse it. A product with no image
			// entries gets a null bitmap, which clears the view. Errors while starting the task
			// are swallowed.
			if (product.image == null && product.imageUrls.size() > 0) {
				try {
					new ImageLoaderTask(logo, new LoadListener() {
						
						@Override
						public void onLoaded(Bitmap bitmap) {
							product.image = bitmap;
						}
					}).execute(ServerApi.getImageUrl(product.id,
							product.imageUrls.get(0)));
				} catch (Exception e) {
				}
			} else {
				logo.setImageBitmap(product.image);
			}
			return row;
		}
	}

	public class VersionCheckTask extends AsyncTask<Void, Void, Object> {

		public VersionCheckTask() {
		}

		@Override
		protected Object doInBackground(Void... params) {

			JsonHelper jsonHelper = ServerApi.instance.sendRequest("GET", null, "http://www.shop-app.example/hdinfo.json");

			// The response text is parsed only when intValue equals 1001. Otherwise the method
			// falls through to return 0.
			if (jsonHelper.intValue == 1001) {

				try {

					JSONObject json = new JSONObject(jsonHelper.stringValue);
					return JsonHelper.optDouble(json, "appversion");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Zero stands for "no version known" and makes onPostExecute skip the check.
			return new Double(0);
		}

		@Override
		protected void onPostExecute(Object result) {

			Double value = (Double) result;
			if (value.doubleValue() != 0) {

				try {

					PackageManager manager = SellerHomeActivity.this.getPackageManager();
		    	    // The published number is compared with the installed versionCode of this
		    	    // package, so a published 12.0 and an installed 12 are treated as equal.
		    	    PackageInfo info = manager.getPackageInfo("com.rennobex.hd", 0);
		    	    int versionCode = info.versionCode;
		    	    // a published version different from the installed one sends the user to the store
		    	    if(value.doubleValue() != versionCode){
		    	    	
		    	    	openPlayStore(SellerHomeActivity.this);
		    	    }
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
			}

		}
	}

	/**
	 * Opens the app's store page through an ACTION_VIEW intent.
	 */
	public static void openPlayStore(SellerHomeActivity context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rennobex.hd")));
	}

}
