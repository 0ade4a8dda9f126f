/*
 * Handles taps on a dealer's service list. It compares the activity's credit balance with the
 * tapped service's dealer price, then opens the screen that matches the service code or shows a
 * no-credits message. The tapped service is stored on the activity before the price check, so it
 * changes even when the tap is refused. The credit and the service are passed on as intent extras,
 * and their keys differ from one target screen to another.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.AddSaleProductActivity;
import com.rennobex.DealerHomeActivity;
import com.rennobex.EMIQRCodeActivity;
import com.rennobex.PersonListActivity;
import com.rennobex.TopTVUpActivity;
import com.rennobex.TopUpActivity;
import com.rennobex.TopUpLicenseActivity;
import com.rennobex.hd.R;
import com.rennobex.models.Service;

import java.util.ArrayList;

public class DealerServiceClickListener implements AdapterView.OnItemClickListener {
	public final DealerHomeActivity activity;
	/**
	 * Raw list indexed by the clicked position; each item must be a Service or the cast in
	 * onItemClick throws.
	 */
	public final ArrayList services;

	
	public DealerServiceClickListener(DealerHomeActivity homeActivity, ArrayList services2) 
	{
		this.activity = homeActivity;
		this.services = services2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		// When no credit is loaded, the same no-credits message is shown as for a low balance.
		if(activity.credit == null)
		{
			//Dont have credits
			DialogHelper.showMessage(activity.getString(R.string.info), activity.getString(R.string.label_no_credits), activity);

		}//if(activity.credit == null)
		else
		{
			Service serv = (Service)services.get(position);
			activity.service = serv;
			
			// An equal balance is enough: a price of 50 with a balance of 50 goes ahead.
			if(serv.dealerPrice <= activity.credit.balance)
			{
				// Check to which screen we should go
				// Add Sale
				if("ADS".equals(serv.code))
				{
					Intent intent = new Intent(activity, AddSaleProductActivity.class);
					intent.putExtra("extra", activity.credit);
					intent.putExtra("extra1", serv);
					activity.startActivity(intent);
				}
				else if("TV_RECHARGE".equals(serv.code))
				{
					Intent i1 = new Intent(activity, TopTVUpActivity.class);
					i1.putExtra("extra", activity.credit);
					i1.putExtra("extra1", serv);
					activity.startActivity(i1);

				}
				else if("TV".equals(serv.code))
				{
					// Only the credit is sent here; the service is not passed to this screen.
					Intent i1 = new Intent(activity, EMIQRCodeActivity.class);
					i1.putExtra("extra", activity.credit);
					activity.startActivity(i1);

				}
				// Mobile Top Up
				else if("TOP_UP".equals(serv.code))
				{
					// In this branch the credit goes under extra2 and extra holds the integer 3,
					// unlike the ADS, TV_RECHARGE and TV branches.
					Intent i1 = new Intent(activity, PersonListActivity.class);
					i1.putExtra("extra2", activity.credit);
					i1.putExtra("extra1", serv);
					i1.putExtra("extra", 3);
					activity.startActivity(i1);
					
				}
				// For CAM_SVC
				else if("CAM_SVC".equals(serv.code))
				{
					Intent i1 = new Intent(activity, TopUpLicenseActivity.class);
					i1.putExtra("extra2", activity.credit);
					i1.putExtra("extra1", serv);
					activity.startActivity(i1);
					
				}
				else
				{
					// Any code not matched above, including null, opens the generic top-up screen.
					Intent i1 = new Intent(activity, TopUpActivity.class);
					i1.putExtra("extra", activity.credit);
					i1.putExtra("extra1", serv);
					activity.startActivity(i1);
				
				}
				
			}
			else
			{	
				//Dont have credits
				DialogHelper.showMessage(activity.getString(R.string.info), activity.getString(R.string.label_no_credits), activity);

			}//else
			
		}//(activity.credit == null) else - Have credit
		
	}//onItemClick()

}
