/*
 * Shows the shop's product categories and the current user's region, and opens ProductListActivity
 * for a tapped category. The list starts with an empty adapter. LoadCategoriesTask fetches the
 * categories on a background thread, keeps those with a non-negative parentId, and hands them to
 * that same adapter, so taps only find items once loading has finished. Errors go to
 * handleHttpError and leave the list empty.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Category;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.CodedException;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class ShopCategoryListActivity extends LoadingIndicator {

    public ListView categoryList;

    public Category selectedCategory;

    /** Request code the category screens start the product list with. */
    public static int requestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category);

        categoryList = (ListView) findViewById(R.id.categories);
        categoryList.setAdapter(new CategoryAdapter(this));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCategory = (Category) categoryList.getAdapter().getItem(position);
                Intent myIntent = new Intent(ShopCategoryListActivity.this, ProductListActivity.class);
                // The category travels in the intent under "extra", which requires Category to be
                // Parcelable or Serializable for a putExtra overload to accept it.
                myIntent.putExtra("extra", selectedCategory);
                startActivity(myIntent);
            }
        });

        TextView regionView = (TextView) findViewById(R.id.region);
        User user = FishTrackerApplication.database.getCurrentUser();
        // With no current user the region text is set to null, which a TextView shows as empty.
        regionView.setText(user!=null?user.region: null);

        showProgress();
        new LoadCategoriesTask().execute(new Void[0]);
    }

    public class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<Category>> {

        public int errorCode = 0;

        @Override
        public ArrayList<Category> doInBackground(Void... voids) {
            // Stays null if getCategories throws; onPostExecute then takes the error branch and
            // never assigns it.
            ArrayList<Category> result = null;
            try {
                ArrayList<Category> categories = ServerApi.instance.getCategories(true);
                result = new ArrayList<>();
                for (Category category : categories) {
                    // A negative parentId drops the category: -1 is skipped, while 0 and 5 are
                    // kept.
                    if (category.parentId >= 0)
                        result.add(category);
                }
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return result;
        }

        @Override
        public void onPostExecute(ArrayList<Category> result) {
            hideProgress();

            if (errorCode != 0) {
                handleHttpError(errorCode);
            } else {
                CategoryAdapter adapter = (CategoryAdapter) categoryList.getAdapter();
                // Replaces the list of the adapter created in onCreate and redraws it.
                adapter.categories = result;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class CategoryAdapter extends BaseAdapter {

        public List<Category> categories;

        public Context context;

        public LayoutInflater inflater = null;

        public CategoryAdapter(Context context) {
            this.categories = new ArrayList<>();
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can still lay out.
            if (categories == null)
                return 0;
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, and the click handler relies on the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.category_row, null);
            TextView name = (TextView) view.findViewById(R.id.title);
            name.setText(categories.get(position).name);

            return view;
        }
    }
}
