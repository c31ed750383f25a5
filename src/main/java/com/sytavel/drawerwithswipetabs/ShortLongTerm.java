/*
 * Shows a form with a start date, an end date, a Detailed or Summarized report type and a
 * checkbox, then asks a SOAP web service for a report and opens the result screen. Each date field
 * opens a picker through the deprecated showDialog/onCreateDialog pair, and each picker's listener
 * writes a dd/MM/yyyy string back into its field. On submit, the spinner and checkbox choices
 * become a report name, a charges flag and an angle selection code, which are copied with the
 * dates into static fields of Constants and sent as ten named PropertyInfo values. A worker thread
 * calls the service, splits the tilde-separated reply and either opens ShortLongTermReport or
 * posts an alert to the main looper. Popup menus show a greeting, open LDMenus and log the user
 * out after confirmation.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.app.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Handles clicks for the two date fields and the submit button in one switch on the view id, so
 * any new clickable view needs both a case there and a registered listener.
 */
public class ShortLongTerm extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Start-date picker state: the picker opens on these values, and they are overwritten with
	 * each date chosen. Month is zero-based, as Calendar gives it.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Read only once, to seed the start-date fields with today.
	 */
	private Calendar mCalen;
	/**
	 * End-date picker state, kept separate from the start fields so the two pickers never
	 * overwrite each other.
	 */
	private int yearE;
	private int monthE;
	private int dayE;
	private Calendar mCalenE;
	EditText startDateInput;
	EditText endDateInput;
	Button submitButton;
	ProgressBar progressBar;
	String startDate;
	String endDate;
	/**
	 * Either "Y" or "N", depending on the checkbox. Sent as lcIncludeCharges.
	 */
	String includeCharges;
	/**
	 * One of four codes chosen by report type and checkbox. Sent as lnAngleselection and kept in
	 * Constants.
	 */
	String angleSelection;
	CheckBox entProdCheck;
	/**
	 * Service menu name, either "ShortTermLongTerm" or "SummerizedShortTermLongTerm". Sent as
	 * lcMenuName.
	 */
	String reportName = "";
	ArrayList<String> reportTypes;
	ImageView userProfileImage;
	Spinner reportTypeSpinner;
	String selectedType = "";

	// -----------------start date picker------------------------------
	private static final int DATE_PICKER_ID = 0;
	/**
	 * Dialog ids passed to showDialog. They must match the cases in onCreateDialog.
	 */
	private static final int DATE_PICKER_ID_E = 1;

	/**
	 * Builds the start date text as day/month/year with a two-digit day and month. For example,
	 * day 5 and month index 2 give "05/03/" followed by the year. The month is shifted by one
	 * because the picker's months are zero-based.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview

			if (month + 1 < 10) {
				String newMonth = "0" + Integer.toString(month + 1);
				String newDay;
				if (day < 10) {
					newDay = "0" + Integer.toString(day);
				} else {
					newDay = Integer.toString(day);
				}
				startDateInput.setText(new StringBuilder()
						.append(newDay)
						.append("/").append(newMonth).append("/").append(year));
			} else {
				String newDay;
				int newMonth = month + 1;
				if (day < 10) {
					newDay = "0" + Integer.toString(day);
				} else {
					newDay = Integer.toString(day);
				}
				startDateInput.setText(new StringBuilder().append(newDay)
						.append("/").append(newMonth).append("/").append(year));

			}
		}
	};
	/**
	 * Same formatting as the start listener, but it writes the end-date fields and endDateInput.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerE = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			yearE = selectedYear;
			monthE = selectedMonth;
			dayE = selectedDay;

			// set selected date into textview

			if (monthE + 1 < 10) {
				String newMonth = "0" + Integer.toString(monthE + 1);
				String newDay;
				if (dayE < 10) {
					newDay = "0" + Integer.toString(dayE);
				} else {
					newDay = Integer.toString(dayE);
				}
				endDateInput.setText(new StringBuilder().append(newDay)
						.append("/").append(newMonth).append("/").append(yearE));
			} else {
				int newMonth = monthE + 1;
				String newDay;
				if (dayE < 10) {
					newDay = "0" + Integer.toString(dayE);
				} else {
					newDay = Integer.toString(dayE);
				}
				endDateInput.setText(new StringBuilder().append(newDay)
						.append("/").append(newMonth).append("/").append(yearE));

			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_short_long_term);

			// Both pickers default to today. The text fields, however, show the dates saved from
			// the last submit, so the first picker may not match the text shown.
			mCalen = Calendar.getInstance();
			day = mCalen.get(Calendar.DAY_OF_MONTH);
			month = mCalen.get(Calendar.MONTH);
			year = mCalen.get(Calendar.YEAR);

			mCalenE = Calendar.getInstance();
			dayE = mCalenE.get(Calendar.DAY_OF_MONTH);
			monthE = mCalenE.get(Calendar.MONTH);
			yearE = mCalenE.get(Calendar.YEAR);
			startDateInput = findViewById(R.id.txtCDSLStDt);
			endDateInput = findViewById(R.id.txtCDSLEnDt);
			submitButton = findViewById(R.id.btnNDSubmit);
			progressBar = findViewById(R.id.pbNDS);
			entProdCheck=findViewById(R.id.chkNDEntProd);
			// Tints the spinner drawable of the progress bar. MULTIPLY blends the colour with the
			// drawable's own colours.
			progressBar.getIndeterminateDrawable().setColorFilter(
					Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);
			submitButton.setOnClickListener(this);
			startDateInput.setOnClickListener(this);
			endDateInput.setOnClickListener(this);
			// Restores the dates from the previous submit, which submit stores in
			// Constants.GlobalStartDate and GlobalEndDate.
			startDateInput.setText(Constants.GlobalStartDate);
			endDateInput.setText(Constants.GlobalEndDate);

			reportTypeSpinner = findViewById(R.id.spnExchange);

			// Spinner Drop down elements

			reportTypes = new ArrayList<String>();
			// The item strings are matched with equals("Detailed") in both the spinner listener
			// and onClick. Renaming an item here changes which branch runs.
			reportTypes.add("Detailed");
			reportTypes.add("Summarized");
			// Creating adapter for spinner

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					R.layout.custom_sdpinner_item, reportTypes);

			// Drop down layout style - list view with radio button

			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner

			reportTypeSpinner.setAdapter(dataAdapter);
			userProfileImage = findViewById(R.id.userPro);
			// Opens a popup of the user_profile menu. onPrepareOptionsMenu is called on it so the
			// greeting title is set. No item click listener is attached to this popup.
			userProfileImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(ShortLongTerm.this, v);
					popup.getMenuInflater()
							.inflate(R.menu.user_profile, popup.getMenu());
					onPrepareOptionsMenu(popup.getMenu());
					popup.show();
				}
			});

			// Runs when the spinner first loads and on every change. It only fills the fields.
			// onClick recomputes the same values at submit, so a checkbox change made after
			// choosing a type still counts.
			reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					selectedType = parent.getItemAtPosition(position).toString();

					if (selectedType.equals("Detailed")) {
						reportName = "ShortTermLongTerm";
						if (entProdCheck.isChecked()) {
							includeCharges="Y";
							angleSelection="900";
						}else{
							includeCharges="N";
							angleSelection="9";
						}
					} else {
						reportName = "SummerizedShortTermLongTerm";
						if (entProdCheck.isChecked()) {
							includeCharges="Y";
							angleSelection="910";
						}else{
							includeCharges="N";
							angleSelection="91";
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} catch (Exception ex) {
			ex.getMessage();
		}
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.user_profile, menu);
		// for Setting user login name
		MenuItem userInfoItem = menu.findItem(R.id.userInfo);
		userInfoItem.setTitle("Welcome " + Constants.UserName);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Not an override. showPopup calls it directly on its popup menu, and it clears and reinflates
	 * menu_main just as onPrepareOptionsMenu does for user_profile.
	 */
	public boolean onPrepareOptionsMenu2(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem actionLogoutItem = menu.findItem(R.id.logout);
		MenuItem refreshItem = menu.findItem(R.id.refrr);
		refreshItem.setVisible(false);
		// Logout is shown only when IsSingleLogin is exactly "YES". The refresh item is always
		// hidden.
		if (Constants.IsSingleLogin.equals("YES")) {
			actionLogoutItem.setVisible(true);
		} else {
			actionLogoutItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);

	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_PICKER_ID:

				DatePickerDialog dp = new DatePickerDialog(this,
						datePickerListener, year, month, day);
				// Caps the picker at the current moment, so future dates cannot be chosen. The cap
				// is fixed when the dialog is built.
				dp.getDatePicker().setMaxDate(new Date().getTime());
				return dp;

			case DATE_PICKER_ID_E:

				DatePickerDialog dpE = new DatePickerDialog(this,
						datePickerListenerE, yearE, monthE, dayE);
				dpE.getDatePicker().setMaxDate(new Date().getTime());
				return dpE;

		}
		return null;
	}
	/**
	 * Builds the main popup menu. The "menuss" item returns to an existing LDMenus by clearing the
	 * activities above it. The logout item asks for confirmation first. The listener always
	 * returns false.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menuss) {
					Intent obj = new Intent(ShortLongTerm.this, LDMenus.class);
					obj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(obj);
				} else if (item.getItemId() == R.id.logout) {
					AlertDialog SAlert = new AlertDialog.Builder(
							ShortLongTerm.this).create();
					SAlert.setTitle("Alert");
					SAlert.setCancelable(false);
					SAlert.setMessage("Are you sure you want to logout ?");

					// The deprecated setButton fills the positive slot and setButton2 fills the
					// negative slot, so "NO" appears as the positive button here. Its handler does
					// nothing beyond the dialog's own dismissal.
					SAlert.setButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							});

					SAlert.setButton2("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Logout wipes the saved "MyPass" preferences and resets the
									// shared static user fields. It then starts the login screen
									// with NEW_TASK|CLEAR_TASK, which removes this activity and
									// the rest of the back stack.
									SharedPreferences preferences = getSharedPreferences(
											"MyPass", MODE_PRIVATE);
									preferences.edit().clear().commit();
									Constants.UserName = "Welcome Guest";
									Constants.StrChangeandForgetPassowrd = "CGHANGEPASSWORDANDFORGETPASSWORD";
									Toast.makeText(ShortLongTerm.this,
											"Logout successfully",
											Toast.LENGTH_LONG).show();
									Intent obj = new Intent(ShortLongTerm.this,
											New_LD_Login_Screen.class);
									obj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(obj);

								}
							});
					SAlert.show();

				}

				return false;
			}
		});
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_main, popup.getMenu());
		onPrepareOptionsMenu2(popup.getMenu());
		popup.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.txtCDSLStDt:
				showDialog(DATE_PICKER_ID);
				break;
			case R.id.txtCDSLEnDt:
				showDialog(DATE_PICKER_ID_E);
				break;
			case R.id.btnNDSubmit:
				// Set to "Start" on every submit. fileHandler opens GCNOSReport only while this
				// value is not "Stop".
				Constants.Cdsltxtpar = "Start";
				// The progress bar is hidden later by whichever path the worker thread takes.
				progressBar.setVisibility(View.VISIBLE);
				// Reads the field text as shown, whether it came from the picker or from the saved
				// Constants value. No format or start-before-end check is made here.
				startDate = ((EditText) findViewById(R.id.txtCDSLStDt)).getText().toString().trim();
				endDate = ((EditText) findViewById(R.id.txtCDSLEnDt)).getText().toString().trim();
				selectedType = reportTypeSpinner.getSelectedItem().toString().trim();
				if (selectedType.equals("Detailed")) {
					reportName="ShortTermLongTerm";
					Constants.shortReportType=reportName;
					if (entProdCheck.isChecked()) {
						includeCharges="Y";
						angleSelection="900";
					}else{
						includeCharges="N";
						angleSelection="9";
					}
				}else{
					reportName="SummerizedShortTermLongTerm";
					Constants.shortReportType=reportName;
					if (entProdCheck.isChecked()) {
						includeCharges="Y";
						angleSelection="910";
					}else{
						includeCharges="N";
						angleSelection="91";
					}
				}

				// Stores the choices in shared static fields before the call, so other screens can
				// read them even if the request fails.
				Constants.shortlongAngleSelection=angleSelection;
				Constants.shortlongSelection=includeCharges;
				Constants.GlobalStartDate=startDate;
				Constants.GlobalEndDate=endDate;
				// Each PropertyInfo pairs a service parameter name with its value. The array order
				// below is the order in which they are passed to the service.
				PropertyInfo lcFirmNumberPropertyObj = new PropertyInfo();
				PropertyInfo ldStartdatePropertyObj = new PropertyInfo();
				PropertyInfo ldEnddatePropertyObj = new PropertyInfo();
				PropertyInfo lcIncludeChargesPropertyObj = new PropertyInfo();
				PropertyInfo lnAngleselectionPropertyObj = new PropertyInfo();
				PropertyInfo lcClientcodePropertyObj = new PropertyInfo();
				PropertyInfo lcBranchIdPropertyObj = new PropertyInfo();
				PropertyInfo lcFinancialYearPropertyObj = new PropertyInfo();
				PropertyInfo lcDataStringPropertyObj = new PropertyInfo();
				PropertyInfo lcMenuNamePropertyObj=new PropertyInfo();


				lcFirmNumberPropertyObj.setName("lcFirmNumber");
				lcFirmNumberPropertyObj.setValue(Constants.ConLDFirmNum);


				ldStartdatePropertyObj.setName("ldStartdate");
				ldStartdatePropertyObj.setValue(startDate);


				ldEnddatePropertyObj.setName("ldEnddate");
				ldEnddatePropertyObj.setValue(endDate);


				lcIncludeChargesPropertyObj.setName("lcIncludeCharges");
				lcIncludeChargesPropertyObj.setValue(includeCharges);

				lnAngleselectionPropertyObj.setName("lnAngleselection");
				lnAngleselectionPropertyObj.setValue(angleSelection);

				lcClientcodePropertyObj.setName("lcClientcode");
				lcClientcodePropertyObj.setValue(Constants.LD_UID);


				lcBranchIdPropertyObj.setName("lcBranchId");
				lcBranchIdPropertyObj.setValue(Constants.ConBranchId);


				lcFinancialYearPropertyObj.setName("lcFinancialYear");
				lcFinancialYearPropertyObj.setValue(Constants.ConLDFinYrs);


				lcDataStringPropertyObj.setName("lcDataString");
				lcDataStringPropertyObj.setValue(Constants.LD_ConStr);


				lcMenuNamePropertyObj.setName("lcMenuName");
				lcMenuNamePropertyObj.setValue(reportName);

				// Returns at once. The request runs on a background thread.
				initiateSerViceCall("getShortTermLongTerm", new PropertyInfo[]{lcFirmNumberPropertyObj,
						ldStartdatePropertyObj,
						ldEnddatePropertyObj,
						lcIncludeChargesPropertyObj,
						lnAngleselectionPropertyObj,
						lcClientcodePropertyObj,
						lcBranchIdPropertyObj,
						lcFinancialYearPropertyObj,
						lcDataStringPropertyObj,lcMenuNamePropertyObj});
				break;
		}
	}
	/**
	 * Network work is kept off the main thread. Every change to a view from this thread is posted
	 * to the main looper. On a "99" status code, the file name goes into
	 * Constants.shortlongFileName for ShortLongTermReport to read. Any other code shows the
	 * server's message.
	 */
	private void initiateSerViceCall(final String serviceName, final PropertyInfo[] properties) {
		Thread serviceThread = new Thread() {
			public void run() {

				try {
					if (AppStatus.getInstance(ShortLongTerm.this).isInternetAccessible()) {
						String result = AndroidUtils.callWebService(serviceName, properties);
						// The limit of -1 keeps trailing empty fields, so "99~ok~f~" yields four
						// parts with data[3] empty. Any reply with fewer than four fields lands in
						// the catch below, which only hides the progress bar.
						String[] data = result.split("\\~", -1);
						String statusCode = data[0];
						String statusMessage = data[1];
						String fileName = data[2];
						// Stored before the status check, so the fourth field is kept whether or
						// not the request succeeded.
						Constants.ShortLongMessage = data[3];
						if (statusCode.equals("99")) {
							Constants.shortlongFileName = fileName;
							Intent obj = new Intent(ShortLongTerm.this,
									ShortLongTermReport.class);
							// startActivity works from a worker thread, so only the progress bar
							// change below needs posting.
							startActivity(obj);
							// This runs on a worker thread, so the view is changed on the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									progressBar.setVisibility(View.INVISIBLE);
								}
							});
						}
						else {
							Handler handler = new Handler(Looper.getMainLooper());
							// The alert is posted one second later. Its OK button hides the
							// progress bar and re-enables the inputs.
							handler.postDelayed(
									new Runnable() {
										public void run() {
											AlertDialog downloadAlert = new AlertDialog.Builder(
													ShortLongTerm.this).create();
											downloadAlert.setTitle("Alert");
											downloadAlert.setCancelable(false);
											downloadAlert.setMessage(statusMessage);
											downloadAlert.setIcon(R.drawable.spam);
											downloadAlert.setButton("OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															progressBar.setVisibility(View.INVISIBLE);
															startDateInput.setEnabled(true);
															endDateInput.setEnabled(true);
															submitButton.setEnabled(true);
														}

													});
											downloadAlert.show();
										}
									}, 1000);

						}
					} else {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(
								new Runnable() {
									public void run() {
										AlertDialog downloadAlert = new AlertDialog.Builder(
												ShortLongTerm.this).create();
										downloadAlert.setTitle("Alert");
										downloadAlert.setCancelable(false);
										downloadAlert.setMessage("Internet Not available");
										downloadAlert.setIcon(R.drawable.spam);
										downloadAlert.setButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														progressBar.setVisibility(View.INVISIBLE);
														startDateInput.setEnabled(true);
														endDateInput.setEnabled(true);
														submitButton.setEnabled(true);
													}

												});
										downloadAlert.show();
									}
								}, 1000);

					}
				} catch (Exception ex) {
					MyApplication.getInstance().trackException(ex);
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(
							new Runnable() {
								public void run() {
									progressBar.setVisibility(View.INVISIBLE);
								}
							}, 100);
					Log.d("Alert", ex.getMessage());

				}

			}
		};
		serviceThread.start();
	}
	/**
	 * Must be called on the main thread, since it sets the progress bar directly in the success
	 * path. The inputs are re-enabled one second after any call, whatever the result.
	 */
	private void fileHandler(final String result) {

		try {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(
					new Runnable() {
						public void run() {
							startDateInput.setEnabled(true);
							endDateInput.setEnabled(true);
							submitButton.setEnabled(true);

						}
					}, 1000);
			if (AppStatus.getInstance(ShortLongTerm.this).isInternetAccessible()) {

				// These exact texts, an empty result, or a result containing "No address
				// associated with hostname" count as a failed connection. They show a generic
				// retry alert instead of parsing the result.
				if (result.trim()
						.equals("java.io.IOException: HTTP request failed, HTTP status: 500")
						|| result.trim().equals("")
						|| result.trim().equals(
						"java.net.SocketTimeoutException")
						|| result.trim().contains(
						"No address associated with hostname")) {
					Handler handler2 = new Handler(Looper.getMainLooper());
					handler2.postDelayed(
							new Runnable() {
								public void run() {
									AlertDialog downloadAlert = new AlertDialog.Builder(
											ShortLongTerm.this).create();
									downloadAlert.setTitle("Alert");
									downloadAlert.setCancelable(false);
									downloadAlert
											.setMessage("Could not connect to Server please try later");
									downloadAlert
											.setIcon(R.drawable.spam);
									downloadAlert.setButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													progressBar.setVisibility(View.INVISIBLE);
												}

											});
									downloadAlert.show();
								}
							}, 1000);

				} else {
					// Only the third tilde-separated field is used, as the report stored in
					// Constants.ConGCNOSRep. A reply with fewer than three fields falls through to
					// the catch below.
					String[] data = result.split("\\~", -1);


					Constants.ConGCNOSRep = data[2];

					if (!Constants.Cdsltxtpar.equals("Stop")) {
						Intent i = new Intent();
						i.setClass(ShortLongTerm.this, GCNOSReport.class);
						startActivity(i);
					}

					progressBar.setVisibility(View.INVISIBLE);
				}
			} else {

				// No network access: a delayed alert is shown, and its OK button hides the
				// progress bar.
				Handler handler1 = new Handler(Looper.getMainLooper());
				handler1.postDelayed(
						new Runnable() {
							public void run() {
								AlertDialog downloadAlert = new AlertDialog.Builder(
										ShortLongTerm.this).create();
								downloadAlert.setTitle("Alert");
								downloadAlert.setCancelable(false);
								downloadAlert
										.setMessage("Internet Not available");
								downloadAlert.setIcon(R.drawable.spam);
								downloadAlert.setButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												progressBar.setVisibility(View.INVISIBLE);
											}

										});
								downloadAlert.show();
							}
						}, 1000);
			}
		} catch (Exception ex) {
			// Reports the exception, hides the progress bar after 100 ms and logs the message.
			MyApplication.getInstance().trackException(ex);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(
					new Runnable() {
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
						}
					}, 100);
			Log.d("Alert", ex.getMessage());

		}
	}

}
