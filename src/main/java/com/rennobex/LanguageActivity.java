/*
 * Lets the user pick a language from a spinner and accept with a Next button, then saves the
 * choice as the "language" preference and moves on to RegisterActivity. Spinner position 0 is a
 * placeholder: while it is selected the button is hidden, and a click shows an alert instead of
 * saving.
 */
package com.rennobex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.rennobex.hd.R;

import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.Translations;

public class LanguageActivity extends BaseActivity implements OnClickListener {

	public Button nextButton;
	
	public Spinner languageSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.language);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		// The translated label is read back and prefixed, so a label of Next becomes I AGREE -
		// Next.
		nextButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_next));
		String nextText = "I AGREE - " + nextButton.getText().toString();
		nextButton.setText(nextText);
		
		languageSpinner   = (Spinner)findViewById(R.id.selectedLanguage); 
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
			   @Override
			   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			   {
					 // Hiding the button at position 0 keeps the placeholder from being submitted.
					 if(position==0)
					 {
						nextButton.setVisibility(View.GONE);
					 }
					 else
					 {
						nextButton.setVisibility(View.VISIBLE); 
					 }
			   }
			   @Override
			   public void onNothingSelected(AdapterView<?> parent)
			   {
			 		 
			   }
			});
		
	}

	@Override
	public void onClick(View view) {
		if (view == nextButton) {
			 if(languageSpinner.getSelectedItemPosition()==0)
			 {
				DialogHelper.showAlert(getString(R.string.info), getString(R.string.please_select_language),this);	 
			 }
			 else
			 {
				 String sl=null;
				 // Positions 1 to 10 map to fixed language keys in spinner order, so position 8
				 // stores english; any other position leaves sl null, and null is what gets
				 // stored.
				 switch(languageSpinner.getSelectedItemPosition()) {
				 	case 1:
				 		sl = "tamil";
				 		break;
				 	case 2:
				 		sl = "malayalam";
				 		break;
				 	case 3:
				 		sl = "telugu";
				 		break;
				 	case 4:
				 		sl = "kannada";
				 		break;
				 	case 5:
				 		sl = "hindi";
				 		break;
				 	case 6:
				 		sl = "marathi";
				 		break;
				 	case 7:
				 		sl = "gujarati";
				 		break;
				 	case 8:
				 		sl = "english";
				 		break;	 		
				 	case 9:
				 		sl = "bengali";
				 		break;
				 	case 10:
				 		sl = "odiya";
				 		break;
				 }

				 FishTrackerApplication.putStringPref("language", sl);
				 Intent registerIntent = new Intent(this, RegisterActivity.class);
				 startActivity(registerIntent);
				 // finish takes this screen off the back stack, so pressing Back during
				 // registration does not return here.
				 finish();
			 }
		}
	}

}
