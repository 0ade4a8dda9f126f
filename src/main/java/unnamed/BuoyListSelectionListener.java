/*
 * Selection listener whose callbacks are empty, so selecting or clearing an item has no effect;
 * the activity passed to the constructor is not stored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.BuoyBasicListActivity;

public class BuoyListSelectionListener implements AdapterView.OnItemSelectedListener {

	public BuoyListSelectionListener(BuoyBasicListActivity buoyBasicListActivity) 
	{
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedItemView,
	        int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
