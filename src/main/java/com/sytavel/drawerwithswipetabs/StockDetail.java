/*
 * Shows a stock-holdings list in a fragment and reports the tab visit to a web service.
 * onCreateView starts a loader thread that pulls a JSON payload out of the tilde-separated text in
 * Constants.ConRak, parses it into StockM rows and running totals, and then messages the
 * main-thread handler to bind the list. A tap on a row opens a dialog with that row's fields next
 * to the totals of all rows. Each onResume sends ten named parameters to the "OptionHistory" call
 * on a background thread and hides the progress bar once the reply is checked. The loader thread,
 * the main-thread runnables and the item click share the list and total fields.
 */
package com.sytavel.drawerwithswipetabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.CustAdapter.CustAdaStockM;
import com.sytavel.CustAdapter.StockM;
import com.sytavel.app.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Also serves as the list's click listener, so onItemClick reads the stockList and adapter that
 * the loading path built.
 */
public class StockDetail extends Fragment implements
		AdapterView.OnItemClickListener {
	public Handler handler = null;
	ListView listView = null;
	List<StockM> stockList;
	CustAdaStockM adapter;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Running totals that jsonParsing refills on every parse; the item dialog shows them as sums
	 * over all rows.
	 */
	Double logicalStock, poaStock, collateral, totalStock = 0.0,
			totalStockSum = 0.0;
	String bseRateText, nseRateText, marketValueText;
	Double bseRate, nseRate, totalPoaStock, poaValuation = 0.0,
			totalMarketValue = 0.0;
	Float defaultValue = 10.0f;
	public String res;
	ProgressBar progressBar;
	View rootView;
	TextView marqueeLabel;

	/**
	 * Builds the view and starts loading; the progress bar stays visible until a parse, an error
	 * or an empty result hides it.
	 */
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		rootView = inflater.inflate(R.layout.rak_stock_main, container, false);
		listView = rootView.findViewById(R.id.lstRakStockMrgn);
		progressBar = rootView.findViewById(R.id.RSTpgBarMenu);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(51,
				255, 225), PorterDuff.Mode.MULTIPLY);
		progressBar.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);

		marqueeLabel = rootView.findViewById(R.id.lblmarquee);
		marqueeLabel.setVisibility(View.GONE);
		marqueeLabel.setSelected(true);

		// Parses off the main thread, except on the refresh path, where parsing is posted back to
		// the main looper.
		final Thread loader = new Thread(new Runnable() {
			public void run() {
				final String s = Constants.ConRak;
				// Only when Refresh is "Clear" is the zipped payload in field 1 unpacked and
				// parsed; setting Refresh to "Done" makes later views skip this path.
				if (Constants.Refresh.equals("Clear")) {

					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								public void run() {
									progressBar.setVisibility(View.VISIBLE);
									Constants.Refresh = "Done";
									// A limit of -1 keeps trailing empty fields, so "a~b~c~d~e~"
									// gives six parts and index 5 exists (an empty string); the
									// default split would drop it, and t[5] would throw.
									final String[] t = s.split("\\~", -1);
									res = AndroidUtils.getZipStream(t[1]);
									jsonParsing(res);
								}

							}, 500);
				}

				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							public void run() {
								marqueeLabel.setVisibility(View.GONE);
								// The final state is INVISIBLE, so the label keeps its layout
								// space.
								marqueeLabel.setVisibility(View.INVISIBLE);
							}

						}, 500);

				final String[] t1 = s.split("\\~", -1);
				res = t1[5];
				// Field 5 holds either the JSON text or the literal "No Internet", which shows a
				// toast instead of a parse.
				if ("No Internet".equals(res)) {
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								public void run() {
									Toast.makeText(getActivity(),
											"Check Internet Connection ",
											Toast.LENGTH_LONG).show();
									progressBar.setVisibility(View.INVISIBLE);
								}
							}, 1000);
				} else {
					jsonParsing(res);
				}
			}

			// The lock is this anonymous Runnable, shared by the loader-thread call and the
			// main-thread refresh call.
			private synchronized void jsonParsing(String s) {
				try {
					// Totals restart at zero on every parse, because this method can run twice per
					// view (the refresh path and the field-5 path); the two runs take turns.
					collateral = 0.0;
					logicalStock = 0.0;
					poaStock = 0.0;
					totalMarketValue = 0.0;
					totalPoaStock = 0.0;
					totalStockSum = 0.0;
					JSONObject jsnobject = new JSONObject(s);
					// A missing "GT" key throws JSONException, which the catch below handles.
					JSONArray jsonArray = jsnobject.getJSONArray("GT");
					// A fresh list on each parse, so a second parse replaces rows instead of
					// appending them.
					stockList = new ArrayList<StockM>();
					if (jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							StockM sD = new StockM();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Constants.scripName = "CSCRIPNAME";
							sD.setScripName(jsonObject
									.getString("ISIN_x0020_Code"));
							sD.setTotal(jsonObject
									.getString("Total_x0020_Stock"));
							poaStock = Double.parseDouble((jsonObject
									.getString("Poa_x0020_Stock")));
							// org.json returns a JSON null as the text "null", so that text is
							// what marks a missing valuation; it then counts as 0.
							if (jsonObject.getString("Poa_x0020_Valuation") == null
									|| jsonObject.getString(
									"Poa_x0020_Valuation").equals("null")) {
								poaValuation = 0.0;
								sD.setStkValn("0");
							} else {
								sD.setStkValn(jsonObject
										.getString("Poa_x0020_Valuation"));
								poaValuation = Double.parseDouble(jsonObject
										.getString("Poa_x0020_Valuation"));

							}

							// Rates are formatted with "0.00", so 123.456 shows as "123.46"; a
							// null rate shows as "0.000".
							if (!"null".equals(jsonObject.getString("Bse_x0020_Rate"))) {
								bseRate = (Double
										.parseDouble(jsonObject
												.getString("Bse_x0020_Rate")) * 100) / 100;
								bseRateText = decimalFormat.format(bseRate);
								sD.setBseRt(bseRateText);
							} else {
								sD.setBseRt("0.000");
							}
							if (!"null".equals(jsonObject.getString("Nse_x0020_Rate"))) {
								nseRate = (Double
										.parseDouble(jsonObject
												.getString("Nse_x0020_Rate")) * 100) / 100;
								nseRateText = decimalFormat.format(nseRate);
								sD.setNseRt(nseRateText);
							} else {
								sD.setNseRt("0.000");
							}
							totalStock = Double.parseDouble(jsonObject
									.getString("Total_x0020_Stock"));
							// Stores the sum before this row is added: rows whose
							// poa+logical+collateral are 10 and 5 get "0.0" and "10.0".
							sD.settotalstk(totalStockSum.toString());
							sD.setSMDetail(jsonObject.getString("CSCRIPNAME"));
							sD.setLogStk(jsonObject
									.getString("Logical_x0020_Stock"));
							logicalStock = Double.parseDouble(jsonObject
									.getString("Logical_x0020_Stock"));
							sD.setCollaStk(jsonObject.getString("Collateral"));
							collateral = Double.parseDouble(jsonObject
									.getString("Collateral"));
							sD.setPoaStk(jsonObject
									.getString("Poa_x0020_Stock"));
							sD.setBseMTime(jsonObject
									.getString("Bse_x0020_ModDate"));
							sD.setNseMTime(jsonObject
									.getString("Nse_x0020_ModDate"));
							sD.settotalpoastk(jsonObject
									.getString("Poa_x0020_Valuation"));
							sD.settotalstkval(jsonObject
									.getString("Poa_x0020_Valuation"));
							// Market values add up across rows, so 100.5 then 200 gives
							// marketValueText "300.50"; the text is reformatted after each row,
							// which leaves the full total at the end.
							totalMarketValue = Double.parseDouble(jsonObject
									.getString("Market_x0020_Value"))
									+ totalMarketValue;
							totalStockSum = totalStockSum + poaStock
									+ logicalStock + collateral;
							marketValueText = decimalFormat.format(totalMarketValue);
							totalPoaStock = poaStock + totalPoaStock;
							stockList.add(sD);
						}
						// The list is bound on the main thread, which owns the views, through the
						// handler.
						handler.sendEmptyMessage(1);
					} else {
						// An empty array shows the marquee label in place of a list and stops the
						// progress bar.
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									public void run() {
										marqueeLabel.setSelected(true);
										marqueeLabel.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.INVISIBLE);
									}
								}, 1000);

					}
				}

				catch (Exception ex) {
					// A missing key or a non-numeric value aborts the whole parse here; no message
					// is sent, so the list stays unbound and only the progress bar is hidden.
					MyApplication.getInstance().trackException(ex);
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								public void run() {
									progressBar.setVisibility(View.INVISIBLE);
								}
							}, 100);
					Log.d("", ex.getMessage());
				}
			}
		});

		// Created without a Looper argument, so it binds to the main thread running onCreateView;
		// it is assigned before loader.start() because jsonParsing sends to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {

						// The adapter wraps whatever stockList holds at this point.
						adapter = new CustAdaStockM(getActivity(), stockList);
						listView.setAdapter(adapter);
						progressBar.setVisibility(View.INVISIBLE);
					}

					catch (Exception ex) {
						MyApplication.getInstance().trackException(ex);
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									public void run() {
										progressBar.setVisibility(View.INVISIBLE);
									}
								}, 100);
					}
				}
			}
		};
		loader.start();
		return rootView;
	}

	/**
	 * pos indexes stockList directly, so the adapter must have been built from this same list.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		try {
			StockM stock = stockList.get(pos);
			adapter.setSelectedIndex(pos);
			final Dialog dialog = new Dialog(getContext(),
					R.style.Theme_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.popup_rakshak_stockdetails_detailview);
			TextView txtSMLogStk = (TextView) dialog
					.findViewById(R.id.txtSMLogStk);
			TextView txtSMCollaStk = (TextView) dialog
					.findViewById(R.id.txtSMCollaStk);
			TextView txtSMPoaStk = (TextView) dialog
					.findViewById(R.id.txtSMPoaStk);
			TextView txtSMBseMdfTime = (TextView) dialog
					.findViewById(R.id.txtSMBseMdfTime);
			TextView txtSMNseMdfTime = (TextView) dialog
					.findViewById(R.id.txtSMNseMdfTime);
			TextView txtstk = (TextView) dialog
					.findViewById(R.id.txtstk);
			TextView txttotalstk = (TextView) dialog
					.findViewById(R.id.txttotalstk);
			TextView txttotalstkvalu = (TextView) dialog
					.findViewById(R.id.txttotalstkvalu);
			TextView lblSMScrCd = (TextView) dialog
					.findViewById(R.id.lblSMScrCd);
			TextView lblSMTotal = (TextView) dialog
					.findViewById(R.id.lblSMTotal);
			TextView lblSMStkValn = (TextView) dialog
					.findViewById(R.id.lblSMStkValn);
			TextView lblSMBseRt = (TextView) dialog
					.findViewById(R.id.lblSMBseRt);
			TextView lblSMNseRt = (TextView) dialog
					.findViewById(R.id.lblSMNseRt);
			TextView SMDetail = (TextView) dialog
					.findViewById(R.id.SMDetail);
			txtSMLogStk.setText(" : " + stock.getLogStk());
			txtSMCollaStk.setText(" : " + stock.getCollaStk());
			txtSMPoaStk.setText(" : " + stock.getPoaStk());

			// Shows only the text from the twelfth character on: a 19-character value shows its
			// last 8 characters, and anything of 11 characters or fewer shows nothing after the
			// colon.
			if (stock.getBseMTime().length() > 11) {
				txtSMBseMdfTime.setText(" : "
						+ stock.getBseMTime().substring(11));
			} else {
				txtSMBseMdfTime.setText(" : ");
			}
			if (stock.getNseMTime().length() > 11) {
				txtSMNseMdfTime.setText(" : "
						+ stock.getNseMTime().substring(11));
			} else {
				txtSMNseMdfTime.setText(" : ");
			}
			// These three values are totals over every parsed row, not figures for the tapped row.
			txtstk.setText(" : " + decimalFormat.format(totalStockSum));
			txttotalstk.setText(" : " + decimalFormat.format(totalPoaStock));
			txttotalstkvalu.setText(" : " + marketValueText);
			lblSMScrCd.setText(stock.getScripName());
			lblSMTotal.setText(stock.getTotal());
			lblSMStkValn.setText(stock.getStkValn());
			lblSMBseRt.setText(stock.getBseRt());
			lblSMNseRt.setText(stock.getNseRt());
			SMDetail.setText(stock.getSMDetail());
			dialog.show();
		}

		catch (Exception ex) {
			MyApplication.getInstance().trackException(ex);
			Log.d("", ex.getMessage());
		}
	}

	/**
	 * Sends the usage report each time the fragment resumes, not just on its first creation.
	 */
	@Override
	public void onResume() {
		super.onResume();

		PropertyInfo opinfoValue[] = new PropertyInfo[10];

		// Every slot gets a PropertyInfo first, because the array starts out full of nulls and
		// setName would fail on one.
		for (int i = 0; i < opinfoValue.length; i++) {
			opinfoValue[i] = new PropertyInfo();
		}

		opinfoValue[0].setName("lcFirmnumber");
		opinfoValue[0].setValue(Constants.ConLDFirmNum);

		opinfoValue[1].setName("cOperator");
		opinfoValue[1].setValue(Constants.LD_UID);

		opinfoValue[2].setName("cMenuLevelname");
		opinfoValue[2].setValue("Query Data");

		opinfoValue[3].setName("cMenuname");
		opinfoValue[3].setValue("Stock Detail Tab");

		opinfoValue[4].setName("nAspuniqueid");
		opinfoValue[4].setValue(0);

		opinfoValue[5].setName("NACCESSEDFROM");
		opinfoValue[5].setValue(5);

		opinfoValue[6].setName("cLogincomputer");
		opinfoValue[6].setValue("");

		opinfoValue[7].setName("lcDataString");
		opinfoValue[7].setValue(Constants.LD_ConStr);

		opinfoValue[8].setName("lcFinancialYear");
		opinfoValue[8].setValue(Constants.ConLDFinYrs);

		opinfoValue[9].setName("lcBranchId");
		opinfoValue[9].setValue(Constants.ConBranchId);
		// The order of the ten entries is the order in which they are passed to callWebService.
		initiateSerViceCall1("OptionHistory", opinfoValue);

	}

	/**
	 * Shows the progress bar on the caller's thread, then does the network check and the call on a
	 * new thread; every outcome posts back to the main looper to hide the bar.
	 */
	private void initiateSerViceCall1(final String methodName,
									  final PropertyInfo[] propertyInfo) {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				try {
					// When the network check fails, no call is made and an alert is shown after
					// one second.
					if (AppStatus.getInstance(getContext()).isInternetAccessible()) {

						String cvalue = AndroidUtils.callWebService(methodName,
								propertyInfo);
						fileHandler(cvalue);
					} else {
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									public void run() {
										try {

										AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
										alertDialog.setTitle("Alert");
										// Because the alert can't be cancelled, OK is the only way
										// to close it, and OK is also what hides the progress bar.
										alertDialog.setCancelable(false);
										alertDialog.setMessage("Internet Not Connected");
										alertDialog.setButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

														progressBar.setVisibility(View.INVISIBLE);
													}
												});
										alertDialog.show();
									}
									catch (Exception ex) {
									MyApplication.getInstance().trackException(ex);
									new Handler(Looper.getMainLooper()).postDelayed(
											new Runnable() {
												public void run() {
													progressBar.setVisibility(View.INVISIBLE);
												}
											}, 10);
								}
							}
								}, 1000);
					}
				} catch (Exception ex) {
					// Failures from the check or the call land here and show a generic toast.
					MyApplication.getInstance().trackException(ex);
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								public void run() {
									Toast.makeText(
											getContext(),
											"Something went Wrong Please Try Later",
											Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.INVISIBLE);
								}
							}, 10);
				}
			}

			// Reads only whether the reply contains the characters "99"; nothing else in the reply
			// is used.
			private void fileHandler(String cvalue) {
				try {
					// A reply containing "99" anywhere just hides the bar; any other reply also
					// shows "Option History Failed".
					if (cvalue.contains("99")) {
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									public void run() {
										progressBar.setVisibility(View.INVISIBLE);
									}
								}, 10);
					} else {
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									public void run() {
										Toast.makeText(getContext(),
												"Option History Failed", Toast.LENGTH_SHORT).show();
										progressBar.setVisibility(View.INVISIBLE);
									}
								}, 10);

					}

				} catch (Exception ex) {
					// A null reply throws at contains() and ends here, where only the bar is
					// hidden.
					ex.getMessage();
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								public void run() {
									progressBar.setVisibility(View.INVISIBLE);
								}
							}, 10);
				}
			}

		}).start();
	}

}
