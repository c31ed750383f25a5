/*
 * Runs the app's startup screen. It picks the server host, builds the service URLs into static
 * fields of Constants, plays intro animations, and fetches initial settings from a web service on
 * a background thread. The settings reply is a pipe-delimited string. Its fields are split into
 * connection strings, firm XML, contact data and version info, all stored in Constants, and the
 * firm XML is parsed into LstTest lists. After that, any stored notification is shown, and then
 * VersionCheck either opens MainActivity, shows a maintenance dialog or offers an update. Failures
 * show dialogs whose Retry reruns the whole settings call.
 */
package com.sytavel.drawerwithswipetabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.AppStatus;
import com.sytavel.Common.Constants;
import com.sytavel.Common.UserSessionManager;
import com.sytavel.Common.XMLDOMParser;
import com.sytavel.CustAdapter.LstTest;
import com.sytavel.app.MyApplication;
import com.robohorse.gpversionchecker.GPVersionChecker;
import com.robohorse.gpversionchecker.domain.CheckingStrategy;
import com.robohorse.gpversionchecker.domain.Version;
import com.robohorse.gpversionchecker.domain.VersionInfoListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xyz.matteobattilana.library.WeatherView;

public class SplashScreen extends AppCompatActivity {
	/**
	 * Name of the preferences file whose "Version No" key holds the last recorded versionName,
	 * used in onCreate to detect an app upgrade.
	 */
	public static final String VERSIONNUMBER = "MyVERSION";
	TextView titleView;
	WeatherView weatherView;
	Animation animation;
	private Handler mHandler = new Handler();
	public Handler handler = null;
	/**
	 * Set in onPause and cleared in onResume, so the settings call is reissued only when the
	 * screen comes back from a pause.
	 */
	public boolean onpause = false;
	Context appContext = this;
	List<LstTest> ldFirmDetails;
	/**
	 * Static so other classes can read the parsed firm lists; each parse that finds non-empty XML
	 * replaces the list with a new one.
	 */
	public static List<LstTest> cdslfirmdetails;
	public static List<LstTest> nsdlfirmdetails;
	UserSessionManager sessionManager;
	/**
	 * serverVersion and playstoreFlag are assigned only while parsing the settings reply, so
	 * VersionCheck must not run before that parse completes.
	 */
	String savedServerIp, playstoreFlag, serverVersion;
	String defaultServerHost, versionName, storedVersion;
	Integer versionCode;
	SharedPreferences versionPrefs;
	SharedPreferences.Editor versionPrefsEditor;
	FirebaseRemoteConfig remoteConfig;
	/**
	 * 3600 * 12 = 43200 seconds; getCacheExpiration may overwrite it with 0.
	 */
	long cacheExpiration = 3600 * 12; // 12 hours in seconds

	private SharedPreferences NotificationMessage;
	private SharedPreferences.Editor EditorNotificationMessage;

	/**
	 * Written by the remote config completion callback in fetchRemoteVersion.
	 */
	String remoteVersion = "";

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA window surface so the alpha and translate animations draw with
		// full colour and alpha depth.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashsrn);
		sessionManager = new UserSessionManager(getApplicationContext());
		// Host stored by a previous session, if any; it decides below whether the default host is
		// used.
		savedServerIp = sessionManager.getUserDetails().get(UserSessionManager.KEY_SERVER_HOST);
		versionPrefs = getSharedPreferences(VERSIONNUMBER, MODE_PRIVATE);
		// Host used on first run, when no host is saved, and after an app upgrade.
		defaultServerHost = "app.server.example";

		try {
			// These Constants values are global and are read by other screens after this one
			// finishes.
			Constants.appName = getResources().getString(R.string.app_name);
			Constants.LoginType = "LD";
			Constants.appPackage = getApplicationContext().getPackageName().toString();
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName  = pInfo.versionName;
			versionCode = pInfo.versionCode;
			Constants.appVersion = versionName.toString();
			Constants.VersionNO = versionName;
			versionPrefsEditor = versionPrefs.edit();
			storedVersion = versionPrefs.getString("Version No", null);
			// First run: record the installed version so later launches can tell whether the app
			// was upgraded.
			if ((storedVersion==null) || (storedVersion.equals(""))){
				versionPrefsEditor.putString("Version No", versionName);
				versionPrefsEditor.commit();
			}
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
			MyApplication.getInstance().trackException(e2);
		}

		// With no saved host, the default host becomes the URL host and is saved to the session so
		// later launches find it.
		if (savedServerIp == "" || savedServerIp == null) {
			Constants.IPURL = defaultServerHost;
			sessionManager.createUserLoginSession(defaultServerHost,"support@mail.example");
		} else {


			// Upgrade detection: e.g. stored "1.2" and installed "1.3" commits "1.3" and falls
			// back to the default host, ignoring the saved one; the next launch sees equal
			// versions and uses the saved host again.
			if(!storedVersion.equals(versionName)){
				versionPrefsEditor.putString("Version No", versionName);
				versionPrefsEditor.commit();
				Constants.IPURL = defaultServerHost;
			}else{
				Constants.IPURL = savedServerIp;
			}
		}

		// Both branches build the same service URL and namespace; they differ only in that, for a
		// package name containing this substring, the PDF and download URLs use https instead of
		// http.
		if (Constants.appPackage.contains("adityabirlabo")) {

			Constants.SERVER_URL = "http://" + Constants.IPURL + "/LdMobileService/LdMobileService.svc";
			Constants.pdf1stUrl = "https://" + Constants.IPURL + "/LdMobileService/pdfReports/";
			Constants.NAME_SPACE = "http://tempuri.org/";
			Constants.FILE_DOWNLOAD_URL = "https://" + Constants.IPURL + "/LdMobileService/Download/";

			// The settings call runs on its own thread, so the animations start at once while the
			// reply is awaited; the rest of the startup flow continues from that thread.
			initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			StartAnimations();

		} else {

			Constants.SERVER_URL = "http://" + Constants.IPURL + "/LdMobileService/LdMobileService.svc";
			Constants.pdf1stUrl = "http://" + Constants.IPURL + "/LdMobileService/pdfReports/";
			Constants.NAME_SPACE = "http://tempuri.org/";
			Constants.FILE_DOWNLOAD_URL = "http://" + Constants.IPURL + "/LdMobileService/Download/";

			initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			StartAnimations();

		}


	}



	/**
	 * Starts an asynchronous fetch and returns the current value of remoteVersion; the fetched
	 * value only reaches remoteVersion when onComplete runs later on the activity's thread.
	 */
	public String fetchRemoteVersion(final Context context) {

		remoteConfig.fetch(getCacheExpiration())
				.addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							// Activating makes the fetched values visible to getString; on
							// failure, getString reads whatever values were already active.
							remoteConfig.activateFetched();
						} else {
							Log.d("","");
						}

						// Runs on success and on failure alike, so remoteVersion is always
						// refreshed from the active config once the fetch finishes.
						remoteVersion = remoteConfig.getString("app_version_sytavel");
					}
				});
		return remoteVersion;
	}

	/**
	 * Returns 43200 seconds, or 0 in developer mode; the 0 is kept in the field, so every later
	 * call also returns 0.
	 */
	public long getCacheExpiration() {
		// In developer mode, cacheExpiration is set to 0, so each fetch will
		// retrieve values from the service.
		if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}
		return cacheExpiration;
	}

	/**
	 * Starts the weather effect, fades in the layout and slides in the logo and title; the
	 * animation field ends up holding the title's translate instance, which is what the later
	 * animation.cancel() calls stop.
	 */
	private void StartAnimations() {

		weatherView = findViewById(R.id.weather);
		weatherView.startAnimation();

		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		// Resetting before starting makes each animation play from its first frame.
		animation.reset();
		RelativeLayout l=findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.translate);
		animation.reset();
		ImageView iv = findViewById(R.id.logo);
		iv.clearAnimation();
		iv.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.translate);
		animation.reset();
		titleView = findViewById(R.id.ttl);
		titleView.clearAnimation();
		titleView.startAnimation(animation);
	}


	/**
	 * Called from the worker thread, so all work is posted to the main looper after a 1000 ms
	 * delay. A stored notification message is shown once in a non-cancelable dialog, and the
	 * version check runs only after OK is pressed; with no message, VersionCheck runs directly.
	 */
	private void showNotificationAndCheckVersion() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() {

				NotificationMessage = getApplicationContext().getSharedPreferences("getNotification", MODE_PRIVATE);
				EditorNotificationMessage = NotificationMessage.edit();
				// The empty default means no notification is pending.
				Constants.notification = NotificationMessage.getString("message","");
				if(!Constants.notification.equals("")){

					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override public void run() {

							AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
							alertDialog.setTitle("Alert");
							alertDialog.setIcon(R.drawable.spam);
							alertDialog.setCancelable(false);
							alertDialog.setMessage(Constants.notification);
							alertDialog.setButton2("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									// Clears the launcher badge count that accompanies the
									// notification.
									ShortcutBadger.removeCount(appContext);
									ShortcutBadger.applyCount(appContext,0);

									// Clearing the preferences removes the message, so the dialog
									// is not shown again on the next launch.
									EditorNotificationMessage.clear();
									EditorNotificationMessage.apply();
									EditorNotificationMessage.commit();
									animation.cancel();

									// Queries the Play Store on every launch (ALWAYS strategy);
									// both the result and error callbacks go on to VersionCheck,
									// so a failed store lookup never blocks startup.
									new GPVersionChecker.Builder(SplashScreen.this)
											.setCheckingStrategy(CheckingStrategy.ALWAYS)
											.setVersionInfoListener(new VersionInfoListener() {
												@Override
												public void onResulted(Version version) {
													String verNew = version.getNewVersionCode().toString();
													String changes = version.getChanges();

													// Stored for other screens, with showVersionAlert
													// set so they know store version data is present.
													Constants.GoogleappChanges = changes;
													Constants.GoogleappVersion = verNew;
													Constants.showVersionAlert = true;

													animation.cancel();

													VersionCheck();
												}

												@Override
												public void onErrorHandled(Throwable throwable) {
													VersionCheck();
												}
											}).create();
								}
							});
							alertDialog.show();
						}
					}, 10);
				}else{
					animation.cancel();
					VersionCheck();
				}
			}
		}, 1000);
	}

	/**
	 * Decides the next step from serverVersion and versionName. If the server sends "0", only an
	 * installed "0" may proceed and every other version gets a maintenance dialog that exits.
	 * Otherwise any string difference (newer or older) shows the update dialog, and an exact match
	 * opens MainActivity. E.g. server "2.1" with installed "2.0" shows the dialog, and server
	 * "2.0" goes straight in.
	 */
	public void VersionCheck(){
		if(serverVersion.equals("0")){
			if(versionName.equals("0")){
				animation.cancel();
				Intent i = new Intent();
				i.setClass(SplashScreen.this,MainActivity.class);
				startActivity(i);
				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return here.
				finish();

			}else{
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override public void run() {
						AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
						alertDialog.setTitle("Alert");
						alertDialog.setIcon(R.drawable.spam);
						alertDialog.setCancelable(false);
						alertDialog.setMessage("Maintenance work going on, Please try again later..!!");
						alertDialog.setButton2("Exit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								animation.cancel();
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
						});
						alertDialog.show();

					}
				}, 10);
			}



		}else{
			if (!serverVersion.equals(versionName)) {

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override public void run() {

						AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
						alertDialog.setTitle("Update Available");
						alertDialog.setIcon(R.drawable.spam);
						alertDialog.setCancelable(false);
						alertDialog.setMessage("A newer version of the application is available for download.");
						// "Y" comes from the second '*' part of reply field 13, e.g. "2.1*Y". It
						// offers a store link plus an option to continue; any other flag only
						// allows continuing.
						if (playstoreFlag.equals("Y")) {
							alertDialog.setButton2("Update Now", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									animation.cancel();
									// Builds the store page URL from the package name recorded in
									// onCreate.
									String url = "https://play.google.com/store/apps/details?id="+ Constants.appPackage;
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);

								}
							});
							alertDialog.setButton("Not Now", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									animation.cancel();
									Intent i = new Intent();
									i.setClass(SplashScreen.this,MainActivity.class);
									startActivity(i);
									finish();

								}
							});
						} else {
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									animation.cancel();
									Intent i = new Intent();
									i.setClass(SplashScreen.this,MainActivity.class);
									startActivity(i);
									finish();

								}
							});
						}
						alertDialog.show();

					}
				}, 10);


			}else{
				animation.cancel();
				Intent i = new Intent();
				i.setClass(SplashScreen.this,MainActivity.class);
				startActivity(i);
				finish();
			}
		}

	}

	/**
	 * Runs on a new thread because the web service call blocks. Only after confirming internet
	 * access does it call the service, then sorts the reply: licence errors, connection errors, or
	 * data to parse. Views can only be touched on the main thread, so every dialog is posted
	 * through a main-looper Handler.
	 */
	private void initiateSerViceCall(final String serviceName, final PropertyInfo[] properties) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					if (AppStatus.getInstance(SplashScreen.this).isInternetAccessible()) {

						final String response = AndroidUtils.callWebService(serviceName, properties);
						// Licence errors are matched by substring anywhere in the reply, and every
						// variant ends in a dialog whose only button exits the process.
						if (response.contains("ErLicense Expired") ||  response.contains("ErLicense Not Purchased") || response.contains("ErLicense Not Found")) {

							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override public void run() {
									AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
									alertDialog.setTitle("Failure");
									if (response.contains("ErLicense Expired ...")) {
										alertDialog.setMessage("License Expired");
									} else if(response.contains("ErLicense Not Purchased")){
										alertDialog.setMessage("License Not Purchased");
									}else {
										alertDialog.setMessage("License Not Found...!");
									}

									alertDialog.setIcon(R.drawable.spam);
									alertDialog.setButton2("EXIT",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											System.exit(0);
										}
									});
									alertDialog.show();


								}
							}, 100);

						} else if (response.trim().contains("No address associated with hostname") || response.trim().equals("") || response.trim().equals("java.net.UnknownHostException") || response.equals("java.net.SocketTimeoutException"))

						{
							// An empty reply, or text of a host-lookup or timeout exception,
							// counts as a connection failure; Retry restarts the full settings
							// call from scratch.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override public void run() {
									AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
									alertDialog.setCancelable(false);
									alertDialog.setTitle("Connection Failure");
									alertDialog.setMessage("Something went wrong, please retry again");
									alertDialog.setIcon(R.drawable.spam);
									alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);
										}
									});
									alertDialog.show();
								}
							}, 50);
						} else {

							Message msg = new Message();
							msg.obj = response;
							// Parsing runs on this worker thread; only the dialogs and the later
							// version check are handed to the main thread.
							PageSlid(response);
						}

					} else {

						// No internet: a non-cancelable dialog whose Retry reruns the whole call,
						// including the connectivity check.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override public void run() {

								AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
								alertDialog.setCancelable(false);
								alertDialog.setTitle("Connection Failure");
								alertDialog.setMessage("Internet connection is not available");
								alertDialog.setIcon(R.drawable.spam);
								alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);
									}
								});
								alertDialog.show();

							}
						}, 50);

					}
				} catch (Exception e) {
					// Exceptions thrown here are only reported to the app's exception tracker; no
					// dialog is posted from this catch.
					String response = e.getMessage();
					MyApplication.getInstance().trackException(e);

				}

			}

			// Parses the settings reply into Constants. It reads '|' separated fields at indexes
			// 1–4, 6, 8 and 10–20. Connection fields may be "conn~id~pwd", and fields 13 and 19
			// are split on '*'.
			private void PageSlid(String response) {

				try {

					// An exact HTTP 500 message, or a host-lookup message, shows a retry dialog
					// instead of parsing.
					if (response.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500") || response.trim().contains("No address associated with hostname"))

					{
						try {
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override public void run() {


									AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
									alertDialog.setCancelable(false);
									alertDialog.setTitle("Connection Failure");
									alertDialog.setMessage("Could not Connect to Server Please Try Again");
									alertDialog.setIcon(R.drawable.spam);
									alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);
										}
									});
									alertDialog.show();

								}
							}, 100);
						} catch (Exception e) {
							String s = e.getMessage();
						}

					} else if (response.trim().contains("java.net.SocketTimeoutException") && response.trim().equals("java.net.UnknownHostException")) {

						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override public void run() {



								AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
								alertDialog.setTitle("Alert");
								alertDialog.setCancelable(false);
								alertDialog.setMessage("Could Not Connect to Server");
								alertDialog.setMessage("Please try to reconnect");
								alertDialog.setIcon(R.drawable.spam);
								alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);

									}
								});
								alertDialog.show();

							}
						}, 50);

					} else {

						try {

							// A limit of -1 keeps trailing empty fields, so indexes stay stable:
							// "a|b||" splits into 4 elements, not 2.
							String[] dbDetail = response.split("\\|", -1);
							String conFetchStr = dbDetail[1].toString();
							String DBStr[] = conFetchStr.split("\\~", -1);
							// More than one '~' part means "conn~id~pwd" and needs all three
							// parts; a value with exactly two parts throws an index exception,
							// which the catch below turns into a retry dialog.
							if (DBStr.length > 1) {
								Constants.LD_ConStr = DBStr[0].toString();
								Constants.LdDatabaseId = DBStr[1];
								Constants.LdDatabasePwd = DBStr[2];
							} else {
								Constants.LD_ConStr = dbDetail[1].toString();
							}

							// An empty CDSL field clears all three CDSL values, so stale data from
							// an earlier run is not kept.
							if (dbDetail[2].toString().equals("")) {
								Constants.CDSL_ConStr = "";
								Constants.CdslDatabaseId = "";
								Constants.CdslDatabasePwd = "";
							} else {
								String crConStrs = dbDetail[2].toString();
								String crDBStr[] = crConStrs.split("\\~", -1);
								if (crDBStr.length > 1) {
									Constants.CDSL_ConStr = crDBStr[0].toString();
									Constants.CdslDatabaseId = crDBStr[1];
									Constants.CdslDatabasePwd = crDBStr[2];
								} else {
									Constants.CDSL_ConStr = dbDetail[2].toString();
								}
							}

							// NSDL follows the same empty, "conn~id~pwd" or
							// plain-connection-string rules as CDSL above.
							if (dbDetail[3].toString().equals("")) {
								Constants.NSDL_ConStr = "";
								Constants.NsdlDatabaseId = "";
								Constants.NsdlDatabasePwd = "";
							} else {
								String nsConStrs = dbDetail[3].toString();
								String nsDBStr[] = nsConStrs.split("\\~", -1);
								if (nsDBStr.length > 1) {
									Constants.NSDL_ConStr = nsDBStr[0].toString();
									Constants.NsdlDatabaseId = nsDBStr[1];
									Constants.NsdlDatabasePwd = nsDBStr[2];
								} else {
									Constants.NSDL_ConStr = dbDetail[3].toString();
								}
							}


							// Fixed field positions; a reply with fewer than 21 fields throws here
							// or below and ends in the retry dialog.
							Constants.ConTodayDate = dbDetail[4].toString();
							Constants.getFirmName = dbDetail[6].toString();
							Constants.FirstTimeLogin = dbDetail[11].toString();
							Constants.IsRakshak = dbDetail[12].toString();

							// Field 13 is "version*flag", e.g. "2.1*Y" gives serverVersion "2.1"
							// and playstoreFlag "Y"; a value without '*' throws on the index-1
							// read.
							String verStr = dbDetail[13].toString();
							String verDtl[] = verStr.split("\\*", -1);
							serverVersion = verDtl[0];
							playstoreFlag = verDtl[1];
							Constants.isPlaystore = playstoreFlag;


							Constants.ContactNo = dbDetail[14].toString();
							Constants.ContactEmail = dbDetail[15].toString();
							Constants.getPaymentRequestValue = dbDetail[16].toString();
							Constants.GetunlockAcc = dbDetail[17].toString();
							Constants.IsSingleLogin = dbDetail[18].toString();

							// Only the third '*' part of field 19 is kept as the file name; fewer
							// than three parts throws into the catch below.
							String pdfFile = dbDetail[19].toString();
							String pdfDtl[] = pdfFile.split("\\*", -1);
							Constants.pdfFileName = pdfDtl[2];
							Constants.MenuNames = dbDetail[20].toString();


							// LD firm XML is the same field 6 used for getFirmName. It is parsed
							// only when an LD connection string exists and is not "NA".
							if (Constants.LD_ConStr.equals("NA") || Constants.LD_ConStr.equals("")) {
								Constants.LD_Firms = "";
							} else {
								Constants.LD_Firms = dbDetail[6].toString();
								LdXmlparsing();
							}

							// NSDL firm XML comes from field 8 and CDSL firm XML from field 10,
							// each kept only when its connection string is present and not "NA".
							if (Constants.NSDL_ConStr.equals("NA") || Constants.NSDL_ConStr.equals("")) {
								Constants.NSDL_Firms = "";
							} else {
								Constants.NSDL_Firms = dbDetail[8].toString();
							}

							if (Constants.CDSL_ConStr.equals("NA") || Constants.CDSL_ConStr.equals("")) {
								Constants.CDSL_Firms = "";
							} else {
								Constants.CDSL_Firms = dbDetail[10].toString();
							}

							// The CDSL and NSDL firm lists and their default-firm Constants are
							// filled only for single-login replies of exactly "YES".
							if (Constants.IsSingleLogin.equals("YES")) {
								CdslXmlparsing(Constants.CDSL_Firms);
								NsdlXmlparsing();
							}

							// Reached only when every field parsed without error, so the
							// notification and version flow never runs on a partial parse.
							showNotificationAndCheckVersion();


						} catch (Exception e) {
							// Any parse failure, such as a missing field or a bad '~' or '*'
							// split, shows a retry dialog that reruns the whole settings call.
							String exceptionMsg = e.getMessage();
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override public void run() {


									AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
									alertDialog.setCancelable(false);
									alertDialog.setTitle("Connection Failure");
									String msg = "Could not Connect to Server Please Try Again";
									alertDialog.setMessage(msg);
									alertDialog.setIcon(R.drawable.spam);
									alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);
										}
									});
									alertDialog.show();

								}
							}, 100);
						}


					}
				} catch (NullPointerException e) {
					// These outer catches only report the exception; no dialog is shown from them.
					MyApplication.getInstance().trackException(e);
				} catch (Exception e) {
					Log.d("", e.toString());
					MyApplication.getInstance().trackException(e);
				}


			}


		});
		thread.start();
	}

	/**
	 * Parses CDSL firm XML from the given string into cdslfirmdetails, and the first firm becomes
	 * the default one in Constants. An empty string leaves the list and Constants untouched.
	 * Number format errors are caught and reported, leaving the Constants that follow the failing
	 * line unchanged.
	 */
	private void CdslXmlparsing(String cdsldetail) {
		try {

			String cdslfirmXml = cdsldetail;

			if (cdslfirmXml.equals("")) {

			} else {
				XMLDOMParser parser = new XMLDOMParser();
				Document doc = parser.getDocument(new ByteArrayInputStream(cdslfirmXml.getBytes()));
				NodeList nodeList = doc.getElementsByTagName("CdslFirmdetail");
				// The list is replaced before counting nodes, so XML with no CdslFirmdetail
				// elements leaves an empty list and does not change the default-firm Constants.
				cdslfirmdetails = new ArrayList<LstTest>();
				if (nodeList.getLength() == 0) {

				} else {
					for (int i = 0; i < nodeList.getLength(); i++) {
						LstTest showDetails = new LstTest();
						Element e = (Element) nodeList.item(i);
						showDetails.setFName(parser.getValue(e, "CCOMPANYNAME"));
						showDetails.setFinYrs(parser.getValue(e, "CFINANCIALYEAR"));
						showDetails.setFirmNum(parser.getValue(e, "NFIRMNUMBER"));
						showDetails.setNDPID(parser.getValue(e, "NDPID"));
						showDetails.setMultdp(parser.getValue(e, "CMULTIPLEDP"));
						cdslfirmdetails.add(showDetails);
					}

					Constants.FPSoftware = "CDSL";
					// Firm number and DPID must be integer strings; e.g. "12" parses, but an empty
					// value throws and skips the remaining assignments.
					Constants.ConCDSLFinYrs = cdslfirmdetails.get(0).getFinYrs();
					Constants.ConCDSLFirmNo = Integer.valueOf(cdslfirmdetails.get(0).getFirmNum());
					Constants.ConCDSLDPID = Integer.parseInt(cdslfirmdetails.get(0).getNDPID());
					Constants.Mutlicdsldpid = cdslfirmdetails.get(0).getMultdp();

					// Only an exact "Y" marks multiple DPs as present; any other value, including
					// empty, gives "Not Present".
					if(Constants.Mutlicdsldpid.equals("Y")){
						Constants.chechMultidp = "Present";
					}else{
						Constants.chechMultidp = "Not Present";
					}
				}
			}

		} catch (Exception e) {
			MyApplication.getInstance().trackException(e);
		}

	}

	/**
	 * Reads Constants.NSDL_Firms directly instead of taking a parameter, and keeps the DPID (CDPID
	 * tag) as a string while the firm number must be an integer string.
	 */
	private void NsdlXmlparsing() {
		try {

			String nsdlfirmXml = Constants.NSDL_Firms;

			if (nsdlfirmXml.equals("")) {

			} else {
				XMLDOMParser parser = new XMLDOMParser();
				Document doc = parser.getDocument(new ByteArrayInputStream(nsdlfirmXml.getBytes()));
				NodeList nodeList = doc.getElementsByTagName("NsdlFirmdetail");
				nsdlfirmdetails = new ArrayList<LstTest>();
				if (nodeList.getLength() == 0) {

				} else {
					for (int i = 0; i < nodeList.getLength(); i++) {
						LstTest showDetails = new LstTest();
						Element e = (Element) nodeList.item(i);
						showDetails.setFName(parser.getValue(e, "CCOMPANYNAME"));
						showDetails.setFinYrs(parser.getValue(e, "CFINANCIALYEAR"));
						showDetails.setFirmNum(parser.getValue(e, "NFIRMNUMBER"));
						showDetails.setNDPID(parser.getValue(e, "CDPID"));
						nsdlfirmdetails.add(showDetails);
					}

					Constants.ConNSDLFirmNo = Integer.parseInt(nsdlfirmdetails.get(0).getFirmNum());
					Constants.ConNSDLFinYrs = nsdlfirmdetails.get(0).getFinYrs();
					Constants.ConNSDLDPID = nsdlfirmdetails.get(0).getNDPID();
				}
			}

		} catch (Exception e) {
			MyApplication.getInstance().trackException(e);
		}

	}


	/**
	 * Fills the instance list ldFirmDetails, not a static one, with name, year, code and service
	 * name per firmdetail element; unlike the CDSL and NSDL parsers, it sets no default-firm
	 * Constants.
	 */
	private void LdXmlparsing() {
		try {

			String ldFirmXml = Constants.LD_Firms;

			if (ldFirmXml.equals("")) {

			} else {
				XMLDOMParser parser = new XMLDOMParser();
				Document doc = parser.getDocument(new ByteArrayInputStream(ldFirmXml.getBytes()));
				NodeList nodeList = doc.getElementsByTagName("firmdetail");
				ldFirmDetails = new ArrayList<LstTest>();
				if (nodeList.getLength() == 0) {

				} else {
					for (int i = 0; i < nodeList.getLength(); i++) {
						LstTest showDetails = new LstTest();
						Element e = (Element) nodeList.item(i);
						showDetails.setFName(parser.getValue(e, "firm_name"));
						showDetails.setFinYrs(parser.getValue(e, "fayear"));
						showDetails.setFirmNum(parser.getValue(e, "firm_code"));
						showDetails.setConString(parser.getValue(e, "cservicename"));
						ldFirmDetails.add(showDetails);
					}

				}
			}

		} catch (Exception e) {
			MyApplication.getInstance().trackException(e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The first onResume after onCreate finds the flag false, so only a return from a pause
		// triggers another settings call.
		if (this.onpause == true) {
			this.onpause = false;
			initiateSerViceCall("GetInitSettings", new PropertyInfo[0]);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Thread.currentThread().interrupt();
		// Marks the pause so the next onResume reissues the settings call.
		this.onpause = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}


}
