/*
 * Shows one client's identity, tax and income details, read from the JSON string in
 * Constants.ClmFatkaDetail and parsed again by jsonResponse each time the screen resumes. Each
 * value of each record in the "GT" array goes into its own TextView, with "N.A." used for blank or
 * "null" values. An empty array brings up a "No Record Found" alert instead. The profile image and
 * showPopup open popup menus whose items are rebuilt by the two menu-prepare methods. The
 * showPopup menu can return to LDMenus or start a confirmed logout that clears stored preferences
 * and the shared Constants before opening the login screen.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.Constants;
import com.sytavel.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClmFatckaDetails extends AppCompatActivity{

	/**
	 * Set to the length of the "GT" array on each parse; zero sends control to the alert path.
	 */
	int recordCount;
	/**
	 * The text views below are bound in onCreate, before onResume starts the first parse that
	 * writes to them.
	 */
	TextView backOfficeIdText;
	TextView fullNameText;
	TextView fatherHusbandNameText;
	TextView branchCodeText;
	TextView dateOfBirthText;
	TextView placeOfBirthText;
	TextView taxResidenceText;
	TextView pepFlagText ;
	TextView annualIncomeText;
	TextView occupationText;
	TextView panText ;
	TextView taxStatusText ;
	TextView countryOfBirthText ;
	TextView idType1Text ;
	TextView idType2Text ;
	TextView idType3Text ;
	TextView idType4Text ;
	TextView taxPayId1Text ;
	TextView taxPayId2Text ;
	TextView taxPayId3Text ;
	TextView taxPayId4Text ;
	TextView sourceOfWealthText ;
	TextView kycResponseText ;
	ImageView profileImage;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clm_fatcka_details);
		backOfficeIdText=findViewById(R.id.txtbackOfficeId);
		fullNameText=findViewById(R.id.txtfullName);
		fatherHusbandNameText=findViewById(R.id.txtfhName);
		branchCodeText=findViewById(R.id.txtBranchCode);
		dateOfBirthText=findViewById(R.id.txtdateofBirth);
		placeOfBirthText=findViewById(R.id.txtplaceDob);
		taxResidenceText=findViewById(R.id.txttaxResidence);
		pepFlagText =findViewById(R.id.txtPepFlag);
		annualIncomeText=findViewById(R.id.txtannualIncome);
		occupationText=findViewById(R.id.txtOccupation);
		panText =findViewById(R.id.txtPan);
		taxStatusText =findViewById(R.id.txtTaxStatus);
		idType1Text =findViewById(R.id.txtIdType1);
		idType2Text =findViewById(R.id.txtIdType2);
		idType3Text =findViewById(R.id.txtIdType3);
		idType4Text =findViewById(R.id.txtIdType4);
		taxPayId1Text =findViewById(R.id.txtTaxpay1);
		taxPayId2Text =findViewById(R.id.txtTaxpay2);
		taxPayId3Text =findViewById(R.id.txtTaxpay3);
		taxPayId4Text =findViewById(R.id.txtTaxpay4);
		sourceOfWealthText =findViewById(R.id.txtsouce);
		kycResponseText =findViewById(R.id.txtkycResponse);
		countryOfBirthText =findViewById(R.id.txtCountryBirth);
		profileImage=findViewById(R.id.userPro);
		// Tapping the profile picture opens a user_profile popup anchored to the image; it has no
		// item click listener, so choosing an item only closes it.
		profileImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				PopupMenu popup = new PopupMenu(ClmFatckaDetails.this, v);
				popup.getMenuInflater().inflate(R.menu.user_profile, popup.getMenu());
				// onPrepareOptionsMenu clears the popup's menu and inflates user_profile again, so
				// the inflate above is replaced and the welcome title gets Constants.UserName.
				onPrepareOptionsMenu(popup.getMenu());
				popup.show();
			
			}
		});
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_main is inflated here, but onPrepareOptionsMenu clears it before each display, so
		// the action bar ends up with the user_profile items.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps repeated prepare calls from stacking duplicate copies of the
		// user_profile items.
		menu.clear();
		getMenuInflater().inflate(R.menu.user_profile, menu);
		MenuItem item = menu.findItem(R.id.userInfo);
		item.setTitle("Welcome "+Constants.UserName);
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Prepares the menu_main popup used by showPopup: it clears and re-inflates the menu, always
	 * hides refrr, and shows logout only when Constants.IsSingleLogin is exactly "YES". Any other
	 * value, such as "yes" or "NO", hides it.
	 */
	public boolean onPrepareOptionsMenu2(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem item = menu.findItem(R.id.logout);
		MenuItem item1 = menu.findItem(R.id.refrr);
		item1.setVisible(false);
		if (Constants.IsSingleLogin.equals("YES")) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		// Returns whatever the superclass preparation returns; showPopup ignores this value.
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Builds a new popup anchored to the given view on every call. The listener handles menuss and
	 * logout, and every other item falls through to return false.
	 */
	public void showPopup(View v) {
		
		PopupMenu popup = new PopupMenu(this, v);
	    
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				if (item.getItemId() == R.id.menuss) {
					Intent intent = new Intent(ClmFatckaDetails.this,
							LDMenus.class);
					// With CLEAR_TOP, when LDMenus is already in the back stack, the activities
					// above it, this one included, are finished, so only one LDMenus remains.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (item.getItemId() == R.id.logout) {
					AlertDialog exitDialog;
					exitDialog = new AlertDialog.Builder(ClmFatckaDetails.this)
							.create();
					exitDialog.setTitle("Alert");
					exitDialog.setCancelable(false);
					exitDialog.setMessage("Are you sure you want to logout ?");
					// NO only returns; the dialog button closes the dialog by itself and leaves
					// the session as it was.
					exitDialog.setButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});

					exitDialog.setButton2("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// On YES, wipes the "MyPass" preferences with a synchronous
									// commit, then resets the shared Constants and opens the login
									// screen in a cleared task, which finishes this activity and
									// every other screen of the session.
									SharedPreferences login = getSharedPreferences(
											"MyPass", Context.MODE_PRIVATE);
									login.edit().clear().commit();
									Constants.UserName = "Welcome Guest";
									Constants.StrChangeandForgetPassowrd = "CGHANGEPASSWORDANDFORGETPASSWORD";
									Toast.makeText(ClmFatckaDetails.this,
											"Logout successfully",
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(
											ClmFatckaDetails.this,
											New_LD_Login_Screen.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								}
							});

					exitDialog.show();
					// The logout branch returns false like every other path; the dialog, not the
					// return value, carries the outcome.
					return false;
				} 
				return false;
			}

		});
	    // The listener is attached before inflating. onPrepareOptionsMenu2 then clears and
	    // re-inflates menu_main, so the refrr and logout visibility rules apply before the popup
	    // appears.
	    popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
		onPrepareOptionsMenu2(popup.getMenu());
	    popup.show();
	}
	@Override
	public void onResume() {
		// Because parsing runs on every resume, coming back to this screen shows whatever
		// Constants.ClmFatkaDetail holds at that moment.
		jsonResponse(Constants.ClmFatkaDetail);
		super.onResume();

	}
	
	/**
	 * Parses the response text and fills every view from it. It runs on the caller's thread, the
	 * main thread when called from onResume, so it writes to the views directly.
	 */
	public void jsonResponse(String result1){
		
		// Any failure inside is swallowed by the empty catch at the end. That includes invalid
		// JSON, a missing "GT" array, a missing key (getString throws when a key is absent) or a
		// badly shaped date. Views not yet reached keep their previous text.
		try {
			JSONObject obj = new JSONObject(result1);
			JSONArray arr = obj.getJSONArray("GT");
			recordCount = arr.length();
			if (arr.length()!= 0 ) {
				// Every record writes into the same views, so when there are several records the
				// last one's values stay on screen.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jSon = arr.getJSONObject(i);
					
					// A value is shown only when it is non-blank after trimming and is not the
					// literal text "null"; otherwise "N.A." is shown. Each field below follows the
					// same rule.
					if (!jSon.getString("PAN").trim().equals("")&&!jSon.getString("PAN").equals(null)&&!jSon.getString("PAN").equals(" ")&&!jSon.getString("PAN").equals("null")) {
					panText.setText(jSon.getString("PAN"));
					}else{
						panText.setText("N.A.");
					}
					if (!jSon.getString("DDATEOFBIRTH").trim().equals("")&&!jSon.getString("DDATEOFBIRTH").equals(null)&&!jSon.getString("DDATEOFBIRTH").equals(" ")&&!jSon.getString("DDATEOFBIRTH").equals("null")) {
					// Keeps the first ten characters, expected as yyyy-MM-dd, and reverses their
					// order: "1985-03-07T00:00:00" becomes "1985-03-07", splits into 1985, 03 and
					// 07, and is shown as "07/03/1985". A value shorter than ten characters, or
					// one without two dashes, throws and ends parsing.
					String date=jSon.getString("DDATEOFBIRTH").trim().substring(0,10);
					String[] dateParts = date.split("\\-");
					String formattedDate = dateParts[2]+"/"+dateParts[1]+"/"+dateParts[0];
					dateOfBirthText.setText(formattedDate);
					}else{
						dateOfBirthText.setText("N.A.");
					}
					if (!jSon.getString("CTAXSTATUS").trim().equals("")&&!jSon.getString("CTAXSTATUS").equals(null)&&!jSon.getString("CTAXSTATUS").equals(" ")&&!jSon.getString("CTAXSTATUS").equals("null")) {
					taxStatusText.setText(jSon.getString("CTAXSTATUS"));
					}else{
						taxStatusText.setText("N.A.");
					}
					if (!jSon.getString("CCOUNTRYOFBIRTH").trim().equals("")&&!jSon.getString("CCOUNTRYOFBIRTH").equals(null)&&!jSon.getString("CCOUNTRYOFBIRTH").equals(" ")&&!jSon.getString("CCOUNTRYOFBIRTH").equals("null")) {
					countryOfBirthText.setText(jSon.getString("CCOUNTRYOFBIRTH"));
					}else{
						countryOfBirthText.setText("N.A.");
					}
					if (!jSon.getString("CIDTYPE1").trim().equals("")&&!jSon.getString("CIDTYPE1").equals(null)&&!jSon.getString("CIDTYPE1").equals(" ")&&!jSon.getString("CIDTYPE1").equals("null")) {
					idType1Text.setText(jSon.getString("CIDTYPE1"));
					}else{
						idType1Text.setText("N.A.");
					}
					if (!jSon.getString("CIDTYPE2").trim().equals("")&&!jSon.getString("CIDTYPE2").equals(null)&&!jSon.getString("CIDTYPE2").equals(" ")&&!jSon.getString("CIDTYPE2").equals("null")) {
					idType2Text.setText(jSon.getString("CIDTYPE2"));
					}else{
						idType2Text.setText("N.A.");
					}
					if (!jSon.getString("CIDTYPE3").trim().equals("")&&!jSon.getString("CIDTYPE3").equals(null)&&!jSon.getString("CIDTYPE3").equals(" ")&&!jSon.getString("CIDTYPE3").equals("null")) {
					idType3Text.setText(jSon.getString("CIDTYPE3"));
					}else{
						idType3Text.setText("N.A.");
					}
					if (!jSon.getString("CIDTYPE4").trim().equals("")&&!jSon.getString("CIDTYPE4").equals(null)&&!jSon.getString("CIDTYPE4").equals(" ")&&!jSon.getString("CIDTYPE4").equals("null")) {
					idType4Text.setText(jSon.getString("CIDTYPE4"));
					}else{
						idType4Text.setText("N.A.");
					}
					if (!jSon.getString("CTAXPAYIDNUMBER1").trim().equals("")&&!jSon.getString("CTAXPAYIDNUMBER1").equals(null)&&!jSon.getString("CTAXPAYIDNUMBER1").equals(" ")&&!jSon.getString("CTAXPAYIDNUMBER1").equals("null")) {
					taxPayId1Text.setText(jSon.getString("CTAXPAYIDNUMBER1"));
					}else{
						taxPayId1Text.setText("N.A.");
					}
					if (!jSon.getString("CTAXPAYIDNUMBER2").trim().equals("")&&!jSon.getString("CTAXPAYIDNUMBER2").equals(null)&&!jSon.getString("CTAXPAYIDNUMBER2").equals(" ")&&!jSon.getString("CTAXPAYIDNUMBER2").equals("null")) {
					taxPayId2Text.setText(jSon.getString("CTAXPAYIDNUMBER2"));
					}else{
						taxPayId2Text.setText("N.A.");
					}
					if (!jSon.getString("CTAXPAYIDNUMBER3").trim().equals("")&&!jSon.getString("CTAXPAYIDNUMBER3").equals(null)&&!jSon.getString("CTAXPAYIDNUMBER3").equals(" ")&&!jSon.getString("CTAXPAYIDNUMBER3").equals("null")) {
					taxPayId3Text.setText(jSon.getString("CTAXPAYIDNUMBER3"));
					}else{
						taxPayId3Text.setText("N.A.");
					}
					if (!jSon.getString("CTAXPAYIDNUMBER4").trim().equals("")&&!jSon.getString("CTAXPAYIDNUMBER4").equals(null)&&!jSon.getString("CTAXPAYIDNUMBER4").equals(" ")&&!jSon.getString("CTAXPAYIDNUMBER4").equals("null")) {
					taxPayId4Text.setText(jSon.getString("CTAXPAYIDNUMBER4"));
					}else{
						taxPayId4Text.setText("N.A.");
					}
					if (!jSon.getString("CSOURCEOFWEALTH").trim().equals("")&&!jSon.getString("CSOURCEOFWEALTH").equals(null)&&!jSon.getString("CSOURCEOFWEALTH").equals(" ")&&!jSon.getString("CSOURCEOFWEALTH").equals("null")) {
					sourceOfWealthText.setText(jSon.getString("CSOURCEOFWEALTH"));
					}else{
						sourceOfWealthText.setText("N.A.");
					}
					if (!jSon.getString("CFHCKYCRESPONSEREFNO").trim().equals("")&&!jSon.getString("CFHCKYCRESPONSEREFNO").equals(null)&&!jSon.getString("CFHCKYCRESPONSEREFNO").equals(" ")&&!jSon.getString("CFHCKYCRESPONSEREFNO").equals("null")) {
					kycResponseText.setText(jSon.getString("CFHCKYCRESPONSEREFNO"));
					}else{
						kycResponseText.setText("N.A.");
					}
					if (!jSon.getString("CINVESTORNAME").trim().equals("")&&!jSon.getString("CINVESTORNAME").equals(null)&&!jSon.getString("CINVESTORNAME").equals(" ")&&!jSon.getString("CINVESTORNAME").equals("null")) {
					fullNameText.setText(jSon.getString("CINVESTORNAME"));
					}else{
						fullNameText.setText("N.A.");
					}
					if (!jSon.getString("CFATHERHUSBANDNAME").trim().equals("")&&!jSon.getString("CFATHERHUSBANDNAME").equals(null)&&!jSon.getString("CFATHERHUSBANDNAME").equals(" ")&&!jSon.getString("CFATHERHUSBANDNAME").equals("null")) {
					fatherHusbandNameText.setText(jSon.getString("CFATHERHUSBANDNAME"));
					}else{
						fatherHusbandNameText.setText("N.A.");
					}
					if (!jSon.getString("CADDRESSTYPE").trim().equals("")&&!jSon.getString("CADDRESSTYPE").equals(null)&&!jSon.getString("CADDRESSTYPE").equals(" ")&&!jSon.getString("CADDRESSTYPE").equals("null")) {
					// The CADDRESSTYPE value is what fills branchCodeText.
					branchCodeText.setText(jSon.getString("CADDRESSTYPE"));
					}else{
						branchCodeText.setText("N.A.");
					}
					if (!jSon.getString("CPLACEOFBIRTH").trim().equals("")&&!jSon.getString("CPLACEOFBIRTH").equals(null)&&!jSon.getString("CPLACEOFBIRTH").equals(" ")&&!jSon.getString("CPLACEOFBIRTH").equals("null")) {
					placeOfBirthText.setText(jSon.getString("CPLACEOFBIRTH"));
					}else{
						placeOfBirthText.setText("N.A.");
					}
					if (!jSon.getString("CTAXRESIDENCE1").trim().equals("")&&!jSon.getString("CTAXRESIDENCE1").equals(null)&&!jSon.getString("CTAXRESIDENCE1").equals(" ")&&!jSon.getString("CTAXRESIDENCE1").equals("null")) {
					taxResidenceText.setText(jSon.getString("CTAXRESIDENCE1"));
					}else{
						taxResidenceText.setText("N.A.");
					}
					if (!jSon.getString("CPEPFLAG").trim().equals("")&&!jSon.getString("CPEPFLAG").equals(null)&&!jSon.getString("CPEPFLAG").equals(" ")&&!jSon.getString("CPEPFLAG").equals("null")) {
					pepFlagText.setText(jSon.getString("CPEPFLAG"));
					}else{
						pepFlagText.setText("N.A.");
					}
					if (!jSon.getString("CANNUALINCOME").trim().equals("")&&!jSon.getString("CANNUALINCOME").equals(null)&&!jSon.getString("CANNUALINCOME").equals(" ")&&!jSon.getString("CANNUALINCOME").equals("null")) {
					annualIncomeText.setText(jSon.getString("CANNUALINCOME"));
					}else{
						annualIncomeText.setText("N.A.");
					}
					if (!jSon.getString("COCCUPATION").trim().equals("")&&!jSon.getString("COCCUPATION").equals(null)&&!jSon.getString("COCCUPATION").equals(" ")&&!jSon.getString("COCCUPATION").equals("null")) {
					occupationText.setText(jSon.getString("COCCUPATION"));
					}else{
						occupationText.setText("N.A.");
					}
					if (!jSon.getString("CCLIENTCODE").trim().equals("")&&!jSon.getString("CCLIENTCODE").equals(null)&&!jSon.getString("CCLIENTCODE").equals(" ")&&!jSon.getString("CCLIENTCODE").equals("null")) {
					backOfficeIdText.setText(jSon.getString("CCLIENTCODE"));
					}else{
						// Unlike the other fields, a blank client code falls back to
						// Constants.LD_UID instead of "N.A.".
						backOfficeIdText.setText(Constants.LD_UID);
					}
				
				}
			} else {
				// With no records, the views keep their layout text. A "No Record Found" alert is
				// posted to the main looper 50 ms later instead of being shown inline.
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {

							@Override
							public void run() {
								try {
									AlertDialog exitDialog;
									exitDialog = new AlertDialog.Builder(
											ClmFatckaDetails.this).create();
									exitDialog.setTitle("Alert");
									exitDialog.setCancelable(false);
									exitDialog.setMessage("No Record Found");
									exitDialog
											.setIcon(R.drawable.spam);
									// OK has an empty handler, so pressing it only closes the
									// dialog. setCancelable(false) stops back or an outside tap
									// from dismissing it.
									exitDialog.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										};
									});
									exitDialog.show();
								} catch (Exception e) {
									// Exceptions while building or showing the alert go to the
									// application's exception tracker instead of propagating.
									MyApplication.getInstance().trackException(e);
								}
							}
						}, 50);

			}

		} catch (Exception e) {
		}
	
	}
}
