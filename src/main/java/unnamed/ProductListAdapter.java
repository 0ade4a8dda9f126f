/*
 * Adapter that shows products as rows with the name, the price after discount and a thumbnail that
 * ImageLoader loads from the product's first image URL. Rows are reused through convertView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Product;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * Static, so all instances share one inflater and each constructor replaces it.
     */
    public static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public ArrayList<Product> items = new ArrayList<Product>();

    public ProductListAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {

        return items.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.product_fish_row, null);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        ImageView thumb_image = (ImageView) convertView.findViewById(R.id.thumbnail);

        Product product = items.get(position);
        title.setText(product.name);
        double p = 0;
        // The discount is a percentage of the price: price 200 with discount 15 gives 200 - 0.15 *
        // 200 = 170, shown as "Rs. " followed by the formatted number.
        if (product.discount > 0) {
            p = product.price - product.discount / 100.0 * product.price;
        } else {
            p = product.price;
        }
        price.setText(UiUtils.newStringBuilder("Rs. ").append(GeoFormat.formatLargeNumber(p)).toString());

        if (product.imageUrls.size() > 0) {
            String url = ServerApi.getImageUrl(product.id, product.imageUrls.get(0));
            imageLoader.displayImage(url, thumb_image);
        } else {
            thumb_image.setImageBitmap(null);
        }
        return convertView;

    }
}
