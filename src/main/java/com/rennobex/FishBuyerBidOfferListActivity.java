/*
 * Lists the offers of a Bid, passed as the parcelable extra "EXTRA", in a full-screen grid.
 * Tapping a cell opens BidOfferDetailActivity with the same bid under "EXTRA" and the tapped offer
 * under "EXTRA_CATEGORY". BidOfferAdapter builds each cell, showing the offer's cached bitmap or
 * downloading its first image.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Bid;
import com.rennobex.models.BidOffer;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadingIndicator;
import unnamed.ImageLoader;

public class FishBuyerBidOfferListActivity extends LoadingIndicator
{
    public ArrayList<BidOffer> bidOffers;
    public GridView gridView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_bid_offer_list);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // The intent has to carry the Bid under "EXTRA"; a null offers list is allowed, since
        // getCount then returns 0.
        Bid e = (Bid) intent.getParcelableExtra("EXTRA");

        
        bidOffers = e.offers;
        
        gridView = (GridView)findViewById(R.id.grid);
        gridView.setAdapter(new BidOfferAdapter(this, bidOffers));
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // open the bid offer detail screen
                BidOffer bidOffer = ((BidOfferAdapter)gridView.getAdapter()).offers.get(position);
                // The whole bid is passed on again so the detail screen gets both the bid and the
                // chosen offer.
                Intent intent = new Intent(getApplicationContext(), BidOfferDetailActivity.class);
                intent.putExtra("EXTRA", e);
                intent.putExtra("EXTRA_CATEGORY", bidOffer);
                
                startActivity(intent);
            }
        });
    }
    
    /**
     * Holds the same list object as bidOffers, and the grid click handler reads offers from it by
     * position.
     */
    public class BidOfferAdapter extends BaseAdapter
    {
        public List<BidOffer> offers;
        public LayoutInflater inflater = null;
        public ImageLoader imageLoader; 

        public BidOfferAdapter(Context context, List<BidOffer> categories) 
        {
            this.offers = categories;
            inflater = (LayoutInflater)FishBuyerBidOfferListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(FishBuyerBidOfferListActivity.this.getApplicationContext());
        }

        public int getCount() 
        {
            if (offers == null)
            {
                return 0;
            }
            
            return offers.size();
        }

        /**
         * getItem and getItemId return placeholders; callers need to read offers directly.
         */
        public Object getItem(int arg0) 
        {
            return null;
        }

        public long getItemId(int arg0) 
        {
            return 0;
        }

        public View getView(int index, View v, ViewGroup arg2) 
        {
            // A new row is inflated on every call and the recycled view v is not used.
            View featuredRow = inflater.inflate(R.layout.bid_offer_row, null);             
            ImageView productImageView = (ImageView) featuredRow.findViewById(R.id.thumbnailImageView);
            BidOffer offer = this.offers.get(index);
            
            // Downloads the first image only when no bitmap is cached and at least one URL exists.
            // Otherwise the cached bitmap is set, which is null for an offer with no bitmap and no
            // URLs.
            if (offer.bitmap == null && offer.imageUrls.size() > 0)
            {
                try
                {
                    // The first imageUrls entry is appended as the file name to the fixed download
                    // path; any exception from loading is ignored and the cell keeps its default
                    // image.
                    String url = "http://www.server.example:3001/api/Containers/bidoffers/download/" + offer.imageUrls.get(0);
                    imageLoader.displayImage(url, productImageView);
                }
                catch (Exception ex)
                {
                }
            }
            else
            {
                productImageView.setImageBitmap(offer.bitmap);
            }            

            return featuredRow;
        }
    }
}
