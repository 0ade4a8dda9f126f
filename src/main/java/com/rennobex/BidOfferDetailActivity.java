/*
 * Shows the details of a bid offer, or of a plain bid, passed in the launching intent: price,
 * quantity, downloaded images, an optional video and a map of grid cells. The submit button moves
 * the offer's status forward and sends the change to the server. Once the offer is delivered, the
 * button instead fetches a QR code name and shares a download link for it. Both server calls run
 * in AsyncTasks that show progress first, then hide it in onPostExecute and report back through
 * the static helpers onDeliveryResult and shareQrCode.
 */
package com.rennobex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Bid;
import com.rennobex.models.BidOffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.GridCell;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;
import unnamed.TrackOverlays;
import unnamed.UiUtils;

public class BidOfferDetailActivity extends LoadingIndicator implements View.OnClickListener {
	
	/**
	 * Read from the "EXTRA_CATEGORY" extra. When it is present it takes precedence over bid for
	 * every field shown, and only it enables the video, the images and the submit action.
	 */
	public BidOffer bidOffer;
	public LinearLayout imagesLayout;
	public TextView amountView, qtyView;
	public Button submitButton;
	public ImageView videoImage;
	public Bid bid;
	public VideoView videoView;
	public MediaController mediaController;
	public MapView mapView;
	public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_offer_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        imagesLayout = (LinearLayout) findViewById(R.id.images);
        amountView = (TextView) findViewById(R.id.amount);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        videoImage = (ImageView) findViewById(R.id.videoImage);
        videoImage.setOnClickListener(this);
        qtyView = (TextView) findViewById(R.id.qty);
        
        // Both extras are read on every launch, but when both are present the bidOffer branch
        // below wins and bid's amount and quantity are never shown.
        bid = (Bid) getIntent().getParcelableExtra("EXTRA");
        bidOffer = (BidOffer) getIntent().getParcelableExtra("EXTRA_CATEGORY");
        imageLoader = new ImageLoader(getApplicationContext());
        
        if (bidOffer != null) {
        	amountView.setText(new StringBuilder("").append(DateUtils2.formatPrice(bidOffer.amount)).toString());
        	// A quantity of zero or less leaves qtyView with its layout text, even though the view
        	// is made visible further down in every case.
        	if (bidOffer.quantity > 0) {
        		UiUtils.appendIntToView(new StringBuilder(""), bidOffer.quantity, qtyView);
        	}
        	// The label matches the action onClick will take: "sold" offers can be marked
        	// delivered, and delivered offers lead to the QR code. Any other status keeps the
        	// label from the layout.
        	if ("sold".equals(bidOffer.status)) {
        		submitButton.setText(R.string.label_delivered);
        	} else if ("delivered".equals(bidOffer.status)) {
        		submitButton.setText(R.string.label_download_qr_code);
        	}
        } else if (bid != null) {
        	amountView.setText(new StringBuilder("").append(DateUtils2.formatPrice(bid.amount)).toString());
        	if (bid.quantity > 0) {
        		UiUtils.appendIntToView(new StringBuilder(""), bid.quantity, qtyView);
        	}
        }
        
        // A launch carrying only "EXTRA" (a Bid) has no bidOffer, so no video or images are shown.
        String videoUrl = bidOffer != null ? bidOffer.videoUrl : null;
        if (videoUrl != null && videoUrl.length() > 0) {
        	videoImage.setVisibility(View.VISIBLE);
        }
        qtyView.setVisibility(View.VISIBLE);
        
        // The null check sits in the loop condition, so a launch without an offer adds no images.
        // Each stored image name is appended to the download base URL, and one ImageView per image
        // is added to imagesLayout before its image is requested.
        for (int i = 0; bidOffer != null && i < bidOffer.imageUrls.size(); i++) {
            ImageView imageView = new ImageView(BidOfferDetailActivity.this);
            imageView.setPadding(5, 3, 3, 3);
            imageView.requestLayout();
            
            imagesLayout.addView(imageView);
            imageView.requestLayout();
            String url = new StringBuilder().append("http://www.shop.example:3001/api/Containers/bidoffers/download/").append(bidOffer.imageUrls.get(i)).toString();
            if (url != null && url.trim().length() > 0) {
            	imageLoader.displayImage(url, imageView);
            }
        }
        
        mapView = (MapView) findViewById(R.id.map);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
    	
        // The "expGrids" array from the shared TrackOverlays instance becomes one blue, filled
        // polygon per cell. Every cell resets the zoom to 8 and animates to its own first point,
        // so the map ends on the first point of the last cell.
        JSONObject json = TrackOverlays.instance.buildTripJson(true, 0, null);
        try {
			JSONArray grids = JsonHelper.optJSONArray(json, "expGrids");
			if (grids != null) {
				for (int i = 0; i < grids.length(); i ++) {
					GridCell cell = GridCell.fromJson(grids.getJSONObject(i));
					Polygon polygon = new Polygon(mapView);
					polygon.setPoints(cell.gridPoints);
					Paint strokePaint = polygon.getOutlinePaint();
					
					
					int curColor = Color.BLUE;
					strokePaint.setColor(curColor);
					polygon.setFillColor(curColor);
					
					strokePaint.setStrokeWidth(1.0f);
					// A corner radius of 0 keeps the grid corners sharp.
					PathEffect pathEffect = new CornerPathEffect(0.0f);
					strokePaint.setPathEffect(pathEffect);
					strokePaint.setAntiAlias(true);
					mapView.getOverlays().add(polygon);
					
					IMapController mapController = mapView.getController();
					mapController.setZoom(8);	
					GeoPoint start = cell.gridPoints.get(0);
					mapController.animateTo(start);
				}
			}
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        videoView = (VideoView) findViewById(R.id.videoView);
        // Created once and attached to the VideoView only when the video thumbnail is tapped.
        if (mediaController == null) {
			mediaController = new MediaController(BidOfferDetailActivity.this);
		}
    }

    @Override
    public void onClick(View view) {
    	// The button cycles the status: anything other than "sold" or "delivered" becomes "sold",
    	// "sold" becomes "delivered", and "delivered" asks for the QR code instead. The status is
    	// changed in memory before the update is sent and is restored if the update fails.
    	if (view == submitButton && bidOffer != null) {
    		// Delivered offers do not change status again; the progress indicator stays up until
    		// DownloadQrCodeTask finishes.
    		if ("delivered".equals(bidOffer.status)) {
    			showProgress();
                new DownloadQrCodeTask(bidOffer).execute();
    		} else {
    			String previousStatus = bidOffer.status;
    			if ("sold".equals(bidOffer.status)) {
    				bidOffer.status = "delivered";
    			} else {
    				bidOffer.status = "sold";
    			}
    			showProgress();
                UpdateDeliveryTask updateTask = new UpdateDeliveryTask(bidOffer);
                // Set before execute() so that onPostExecute can put the old status back if the
                // server rejects the change.
                updateTask.previousStatus = previousStatus;
                updateTask.execute();
    		}
	    } else if (view == videoImage) {
	    	// The progress indicator stays up until onPrepared hides it. The view plays the fixed
	    	// URI below, not bidOffer.videoUrl.
	    	showProgress();
	    	videoView.setVisibility(View.VISIBLE);
	    	videoView.setMediaController(mediaController);
	    	
	    	videoView.setVideoURI(Uri.parse("https://videos.example/Kanyakumari.mp4"));
	    	videoView.requestFocus();
	
	    	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {	
	    		@Override
	    		public void onPrepared(MediaPlayer mp) {
	    			hideProgress();
	    			videoView.start();
	    		}
	    	});
	    	// Hides the player again when playback ends, leaving the thumbnail as the way to
	    	// replay it.
	    	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			    @Override
			    public void onCompletion(MediaPlayer mp) {
			   	    videoView.setVisibility(View.GONE);
			    }
			});
	    }
    }

    /**
     * Sends the offer, with its status already changed, through ServerApi.updateDelivery and
     * returns the response's value. A CodedException is recorded in errorCode and the task returns
     * 0.
     */
    public class UpdateDeliveryTask extends AsyncTask<Void, Void, Integer> {
        public BidOffer offer = null;
        public int errorCode = 0;
        public String previousStatus = null;

        public UpdateDeliveryTask(BidOffer offer) {
            this.offer = offer;
        }

        @Override
        protected Integer doInBackground(Void... blah) {
            try {
                return ServerApi.instance.updateDelivery(offer).value;
            } catch (CodedException e) {
                e.printStackTrace();

                errorCode = e.code;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            hideProgress();
            // Rolls back on any failure. For example, a "sold" offer changed to "delivered" that
            // gets 0 back returns to "sold", and onDeliveryResult then shows the error dialog.
            if (errorCode != 0 || result == null || result <= 0) {
                offer.status = previousStatus;
            }
            // A zero errorCode means the call completed, so the result decides the outcome.
            // Otherwise the HTTP error handler from the base class takes over.
            if (errorCode == 0) {
                onDeliveryResult(BidOfferDetailActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * A positive response closes the screen. Zero or less keeps the user here with an "unable to
     * process" dialog.
     */
    public static void onDeliveryResult(BidOfferDetailActivity activity, Integer responseCode) {
        if (responseCode > 0) {
            activity.finish();
        } else {
             DialogHelper.showDialog(activity.getString(R.string.label_error), activity.getString(R.string.unable_to_process), activity);
        }
    }
    
    /**
     * Asks the server for the QR code file name of the offer's id. On a CodedException the name
     * stays null and errorCode carries the code.
     */
    public class DownloadQrCodeTask extends AsyncTask<Void, Void, String> {
        public BidOffer offer = null;
        public int errorCode = 0;

        public DownloadQrCodeTask(BidOffer offer) {
            this.offer = offer;
        }

        @Override
        protected String doInBackground(Void... blah) {
            String link = null;
            try {
                link = ServerApi.instance.getQrCodeName(offer.id);
            } catch (CodedException e) {
                e.printStackTrace();

                errorCode = e.code;
            }
            return link;
        }

        @Override
        protected void onPostExecute(String code) {
            hideProgress();
            if (errorCode == 0) {
                shareQrCode(BidOfferDetailActivity.this, code);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Builds the share link as the QR base URL, then the code, then ".png"; a code of "abc" gives
     * ".../qrcode/download/abc.png". The link goes out as plain text through a chooser. A null or
     * empty code shows the error dialog instead.
     */
    public static void shareQrCode(BidOfferDetailActivity activity, String code) {
        if (code != null && code.length() > 0) {
            StringBuilder urlBuilder = new StringBuilder();
            String qrCodeUrl = urlBuilder.append("http://www.shop.example:3001/api/Containers/qrcode/download/").append(code).append(".png").toString();
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Download QRCode");
            i.putExtra(android.content.Intent.EXTRA_TEXT, qrCodeUrl);
            activity.startActivity(Intent.createChooser(i, "Share link!"));
        } else {
            DialogHelper.showDialog(activity.getString(R.string.label_error), activity.getString(R.string.unable_to_process), activity);
        }
    }
}
