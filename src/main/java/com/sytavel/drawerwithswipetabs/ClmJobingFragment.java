/*
 * Lists per-exchange jobbing percentage and minimum values parsed from the JSON in
 * Constants.ClmBrockerageDetails. onCreateView starts a background thread that parses the "GT"
 * array into the static BrockArr list and then sends message 1 to a handler on the main thread.
 * That handler builds the list adapter from BrockArr. The marquee label starts hidden and becomes
 * visible only when the array is empty.
 */
package com.sytavel.drawerwithswipetabs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavel.Common.Constants;
import com.sytavel.CustAdapter.BrockGetset;
import com.sytavel.CustAdapter.CustAdaBrokJobbing;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClmJobingFragment extends Fragment{
	
	CustAdaBrokJobbing jobbingAdapter;
	ListView jobbingList;
	/**
	 * Shared static list: each parse replaces it with a new list, and the adapter is built from
	 * whatever list it holds when message 1 arrives.
	 */
	public static List<BrockGetset> BrockArr;
	TextView marqueeText;
	View rootView;
	public Handler handler = null;
	/**
	 * JSON keys looked up in each record of the "GT" array.
	 */
	final String exchangeKey = "CEXCHANGE";
	final String jobPercentKey = "NJOBBPERCENT";
	final String jobMinKey = "NJOBBMIN";
	final String delPercentKey = "NDELPERCENT";
	final String delMinKey = "NDELMIN";
	final String deliveryKey = "DELIVERY";
	final String futPercentKey = "NFUTPERCENT";
	final String futMinKey = "NFUTMIN";
	final String optPercentKey = "NOPTPERCENT";
	final String optMinKey = "NOPTMIN";
	final String curFutPercentKey = "NCURFUTPERCENT";
	final String curFutMinKey = "NCURFUTMIN";
	final String curOptPercentKey = "NCUROPTPERCENT";
	final String curOptMinKey = "NCUROPTMIN";
	final String oneSideKey = "ONESIDE";
	/**
	 * Renders parsed numbers with exactly two decimals, so "0.5" becomes "0.50" and "25" becomes
	 * "25.00".
	 */
	DecimalFormat formatter = new DecimalFormat("0.00");
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.fragment_clm_jobing, container, false);
		jobbingList = rootView.findViewById(R.id.lstJobing);
		marqueeText = rootView.findViewById(R.id.lblmarquee);
		marqueeText.setVisibility(View.GONE);
		marqueeText.setSelected(true);
		// Parsing runs off the main thread, and view changes go back through the main looper or
		// the handler.
		Thread parser = new Thread() {
			public void run() {
				try {
					String brockHome=Constants.ClmBrockerageDetails;
					// An empty response skips parsing, so no message is sent and the list gets no
					// adapter. After 500 ms the marquee ends up INVISIBLE, because the second call
					// overrides GONE.
					if (brockHome.equals("")) {
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {

									@Override
									public void run() {
										marqueeText.setVisibility(View.GONE);
										marqueeText.setVisibility(View.INVISIBLE);
									}
								}, 500);
					} else {
						jsonParsing(brockHome);
					}
				} catch (Exception e) {
				}
			}
		};

		// Created on the main thread during onCreateView, so its messages run there. It must be
		// assigned before parser.start() because jsonParsing sends to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					try {
						jobbingAdapter = new CustAdaBrokJobbing(getActivity(),BrockArr);
						jobbingList.setAdapter(jobbingAdapter);
					} catch (Exception e) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						},100);
					}
				}
			};
		};
		parser.start();
		
		return rootView;
	}
	private void jsonParsing(String brockHome) {
	try {
		JSONObject jObj = new JSONObject(brockHome);
		JSONArray jArr = jObj.getJSONArray("GT");
		BrockArr = new ArrayList<BrockGetset>();

		// An empty array sends no message and instead makes the marquee visible after one second.
		if (jArr.length() != 0) {
			for (int i = 0; i < jArr.length(); i++) {
				BrockGetset webSet = new BrockGetset();
				JSONObject jSon = jArr.getJSONObject(i);
				if(jSon.has(exchangeKey)&&(!jSon.getString(exchangeKey).trim().equals(""))&&(!jSon.getString(exchangeKey).equals("null"))&&(!jSon.getString(exchangeKey).equals(null))){
					webSet.set_Exch(jSon.getString(exchangeKey).trim());
				}else{
					// A missing or blank exchange shows as "NA", while missing or blank numbers
					// default to "0.00".
					webSet.set_Exch("NA");
				}
				if(jSon.has(jobPercentKey)&&(!jSon.getString(jobPercentKey).trim().equals(""))&&(!jSon.getString(jobPercentKey).equals("null"))&&(!jSon.getString(jobPercentKey).equals(null))){
					// A value that is not a number makes parseDouble throw. The catch below then
					// drops the whole parse, so message 1 is never sent and no adapter is set.
					webSet.set_JobPer(formatter.format(Double.parseDouble(jSon.getString(jobPercentKey).trim())));
				}else{
					webSet.set_JobPer("0.00");
				}
				if(jSon.has(jobMinKey)&&(!jSon.getString(jobMinKey).trim().equals(""))&&(!jSon.getString(jobMinKey).equals("null"))&&(!jSon.getString(jobMinKey).equals(null))){
					webSet.set_JobMin(formatter.format(Double.parseDouble(jSon.getString(jobMinKey).trim())));
				}else{
					webSet.set_JobMin("0.00");
				}
				
				BrockArr.add(webSet);
				
			}
			handler.sendEmptyMessage(1);
			
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					marqueeText.setSelected(true);
					marqueeText.setVisibility(View.VISIBLE);
				}
			},1000);

		}
	} catch (Exception e) {
	}

}
}
