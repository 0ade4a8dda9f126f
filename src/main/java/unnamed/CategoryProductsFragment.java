/*
 * Shows the products of one category's subcategory in a list. The category id travels in the
 * fragment arguments under "categoryId" and is reread in onCreateView. Each onResume starts
 * LoadProductsTask, which finds the first category whose parentId equals that id and fetches its
 * products from ServerApi into the products field; onPostExecute then copies them into the adapter
 * or reports the error code. Tapping a row opens the detail screen with that product, and the
 * checkout button opens the checkout screen.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rennobex.CheckoutSeafoodActivity;
import com.rennobex.SeafoodDetailActivity;
import com.rennobex.hd.R;
import com.rennobex.models.Category;
import com.rennobex.models.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryProductsFragment extends Fragment {
	public int categoryId = 0;
	public ListView listView;
	public LoadingIndicator loadingIndicator;
	public ProductListAdapter productAdapter;
	public ArrayList<Product> products = new ArrayList<>();
	public Button checkoutButton;

	/**
	 * For the system, which recreates the fragment with the arguments the id was kept in.
	 */
	public CategoryProductsFragment() {
	}

	public CategoryProductsFragment(int id) {
		super();
		new HashMap<>();
		this.categoryId = id;
		Bundle arguments = new Bundle();
		// The id goes into the arguments because the arguments bundle survives recreation of the
		// fragment while the field does not.
		arguments.putInt("categoryId", id);
		setArguments(arguments);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		categoryId = getArguments().getInt("categoryId");
		View rootView = inflater.inflate(R.layout.seafood_layout, container, false);
		super.onCreate(savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.list);
		productAdapter = new ProductListAdapter(getActivity());
		listView.setAdapter(productAdapter);
		checkoutButton =  (Button) rootView.findViewById(R.id.checkout);
		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CheckoutSeafoodActivity.class);
				getActivity().startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Reads from the adapter's items so the position matches the row actually shown.
				Product product = productAdapter.items.get(position);
				Intent intent = new Intent(getActivity(), SeafoodDetailActivity.class);
				intent.putExtra("EXTRA", product);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadingIndicator.showProgress();
		new LoadProductsTask().execute();
	}

	/**
	 * The task always returns null; the list is handed over through the outer products field, and
	 * errorCode, 0 on success, tells onPostExecute which case occurred.
	 */
	public class LoadProductsTask extends AsyncTask<Void, Void, ArrayList<Product>> {
		public int errorCode = 0;

		@Override
		public ArrayList<Product> doInBackground(Void... arg0) {
			try {
				// find the subcategory whose parent is this fragment's category
				int cat = 0;
				ArrayList<Category> cats = ServerApi.instance.getCategories(false);
				for(Category c: cats) {
					if(c.parentId == categoryId) {
						cat = c.id;
						break;
					}
				}
				// If no subcategory matches, cat stays 0 and products keep their earlier contents,
				// which are shown again.
				if(cat > 0) {
					products = ServerApi.instance.getProducts(cat);
				}
				return null;
			} catch (CodedException n) {
				n.printStackTrace();
				// errorCode is read on the main thread in onPostExecute, only after doInBackground
				// has finished.
				errorCode = n.code;
			}
			return null;
		}

		@Override
		public void onPostExecute(ArrayList<Product> result) {
			loadingIndicator.hideProgress();
			if (errorCode == 0) {
				productAdapter.items.clear();
				productAdapter.items.addAll(products);
				productAdapter.notifyDataSetChanged();
			} else {
				loadingIndicator.handleHttpError(errorCode);
			}
		}
	}
}
