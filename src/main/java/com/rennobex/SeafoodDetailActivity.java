/*
 * Shows one product passed in by the launching intent, lets the user pick a quantity, and records
 * that quantity on the server as the product's reserved amount. onCreate binds the views, fills
 * the quantity spinner, reads the Product, shows its price after any percentage discount, and adds
 * one fixed-size image view per image entry. Choosing a quantity changes the shown price to the
 * unit price times that quantity. The order button writes the selected quantity into the product,
 * sends it with updateProduct and closes the screen. onClick depends on the product and
 * quantitySpinner fields that onCreate sets.
 */
package com.rennobex;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Product;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.GeoFormat;
import unnamed.ImageLoader;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class SeafoodDetailActivity extends BaseActivity implements View.OnClickListener {
	public ImageLoader imageLoader;
	public String firstImageUrl;
	
	public Button orderButton;
	public TextView titleView;
	public TextView priceView;
	
	public Product product;
	public Spinner quantitySpinner;
	
	public SeafoodDetailActivity() {
		new ArrayList<Integer>();
	}

	@Override
	public void onClick(View view) {
		
		if(view == orderButton){
			
			// The cast holds because the spinner's adapter holds only the Integers added in
			// onCreate.
			product.reserved = (Integer) quantitySpinner.getSelectedItem();
			ServerApi.instance.updateProduct(product);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_seafood_detail);
		
		titleView = (TextView) findViewById(R.id.title);
        priceView = (TextView) findViewById(R.id.price);
        
        
        orderButton = (Button) findViewById(R.id.order);
        orderButton.setOnClickListener(this);
        
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,  android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // quantities: 2, 4, 5, 6, 8, 10, then steps of 5 up to 100
        for(int i = 2; i <= 100; i++){
        	
        	// Up to 10 a number is kept if it is even or a multiple of 5, so 3, 7 and 9 fail both
        	// tests, while 5 passes only the second.
        	if(i <= 10){
        		if( i % 2 == 0 || i % 5 == 0){
        			
        			adapter.add(i);
        		}
        	}else{
        		if( i % 5 == 0){
        			
        			adapter.add(i);
        		}
        	}
        	
        	adapter.notifyDataSetChanged();
        }
        
        quantitySpinner = (Spinner) findViewById(R.id.qty);
        quantitySpinner.setAdapter(adapter);

        Intent intent = getIntent();
        // The launching intent must carry a Parcelable Product under "EXTRA". Without it, product
        // is null and the next line throws.
        product = intent.getParcelableExtra("EXTRA");
        
        titleView.setText(product.name);
        // The discount is a percentage of the price. For a price of 20 and a discount of 25, this
        // gives 20 - 0.25 * 20 = 15. Dividing by 100.0 keeps the arithmetic in floating point.
        double price = (product.discount > 0 ) ? (product.price - product.discount/100.0* product.price) : product.price;
        priceView.setText( UiUtils.newStringBuilder("").append(GeoFormat.formatLargeNumber(price)).toString());
        
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				Integer qty = (Integer) quantitySpinner.getSelectedItem();
				// This total uses the discounted unit price times quantity, matching the initial display.
				double unitPrice = (product.discount > 0 ) ? (product.price - product.discount/100.0* product.price) : product.price;
				// With the unit price of 15 from above and a quantity of 4, this shows 60.
				priceView.setText( UiUtils.newStringBuilder("").append(GeoFormat.formatLargeNumber(unitPrice*qty)).toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
        
        imageLoader = new ImageLoader(getApplicationContext());
        float size = 300;
        // Converts 300 density-independent pixels to screen pixels, for example 600 at a density
        // of 2. Width and height are equal, so each image slot is square.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (size), getResources().getDisplayMetrics());
		LinearLayout imagesLayout = (LinearLayout)findViewById(R.id.images);
		
		for(int c = 0; c < product.imageUrls.size(); c++){
			
			ImageView imageView = new ImageView(this);
			imageView.setPadding(5, 3, 3, 3);
			LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams((int)width, (int)height );
			imageView.setLayoutParams(vp);
			imageView.requestLayout();
			
			// The view is added before the URL is checked, so an entry whose URL turns out blank
			// still leaves an empty slot in the row.
			imagesLayout.addView(imageView);
			imageView.requestLayout();
			
			String imageUrl = ServerApi.getImageUrl(product.id, product.imageUrls.get(c));
			
			if(imageUrl == null || imageUrl.trim().length() <= 0){
				continue;
			}
			
			// Loading image from below url into imageView
			imageLoader.displayImage(imageUrl, imageView);
			
			// Only the first URL that is non-blank and actually loaded is kept, because later ones
			// find the field already set.
			if(firstImageUrl == null){
				firstImageUrl = imageUrl;
			}
		}
	}
}
