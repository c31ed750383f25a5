/*
 * Shows the post-login menu of report and service tiles and hides the tiles that the signed-in
 * account, the current tab or the server configuration does not allow. Each tile either opens
 * another screen directly or goes through a SOAP web-service call. A tap sets the shared selector
 * field, shows the progress bar and builds a PropertyInfo array. callServiceAsync then makes the
 * call on a new thread and sends the raw reply to the static Handler that matches selector. That
 * handler runs on the main thread: it re-enables the tiles, splits the '~'-separated reply into
 * static Constants fields and starts the next screen or shows an alert. onCreate must run before
 * any tap, because it binds the views and creates every handler that the worker thread and the
 * replies depend on.
 */
package com.sytavel.drawerwithswipetabs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.sytavel.Common.AndroidUtils;
import com.sytavel.Common.CameraUtils;
import com.sytavel.Common.Constants;
import com.sytavel.app.MyApplication;

import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class LDMenus extends AppCompatActivity implements View.OnClickListener {
  /**
   * BankFile, BalanceFile, ProfileFile, firmBank and paymentMode are filled from fields 1 to 5 of
   * a successful payment reply in payHandler. They are copied into the matching Constants fields
   * before PaymentRequest is started.
   */
  public String PaymentFile,
      BankFile,
      BalanceFile,
      firmBank,
      ProfileFile,
      paymentMode;
  /**
   * Tile containers bound in onCreate. Each one can be hidden by the account, tab or MenuNames
   * rules and is routed through onClick by its view id. ccmLayout is the one entry that onCreate
   * never looks up, which is why the CCM case of the MenuNames switch checks it for null.
   */
  LinearLayout ldLayout,
      cdslLayout,
      nsdlLayout,
      shortLongTermLayout,
      form10dbLayout,
      spanMarginLayout,
      portfolioLayout,
      nbfcFundingLayout,
      futurePurchaseLayout,
      cashTradeLayout,
      derTradeLayout,
      clientMasterLayout,
      ccmLayout,
      atomPaymentLayout,
      inPersonLayout,
      ipvStatusLayout;
  /**
   * Query strings sent as the p_SQL parameter. Each is p_sl, then '|', then one or more SQL
   * statements joined by '~'. PQueryNCS is reused by both the NCS and the NDS tiles, so it holds
   * whichever of the two ran last.
   */
  public String PQueryLedger, PQueryNCS, PQueryGC, PQueryGD;
  /**
   * Shown when a request starts and hidden by the reply handler or by the failure paths, always
   * through the main thread.
   */
  ProgressBar menuProgressBar;
  /**
   * Both are reassigned in loginChkHandler and onBackPressed, so they always point at the
   * preferences file named by MyPASSWORD.
   */
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;
  /**
   * Set by onPause and cleared by the delayed task in onResume. onResume re-enables the tiles only
   * when this flag shows the activity was really paused, for example after a launched report
   * screen closes.
   */
  public boolean pausechck = false;
  /**
   * Name of the private SharedPreferences file. It holds the birthday flag, the capitalised user
   * name and the per-tab login keys read by onBackPressed. The logout action clears the whole
   * file.
   */
  public static final String MyPASSWORD = "MyPass";
  ImageView userProfileImage;
  Calendar calendar;
  /**
   * dateString is day/month/year without zero padding, so the 5th day of month 3 gives "5/3/"
   * followed by the year. yearString is overwritten in onCreate with the financial-year label.
   */
  String dayString, monthString, yearString, dateString;
  RelativeLayout mainLayout;
  TextView titleText;
  RelativeLayout parentLayout;
  /**
   * Six '|'-separated connection fields built in onCreate: firm number, LD user id, LD password,
   * connection string, financial-year label and the firm number again. They are prefixed to every
   * p_SQL query and are also published as Constants.ConPSql.
   */
  public String p_sl;
  /**
   * OTP taken from field 1 of a successful IPVOtp reply in IPVHandler. showOtpPopup compares the
   * typed code with this value.
   */
  String otpValue;
  /**
   * Server message from field 2 of the IPVOtp reply, with every '|' already turned into a line
   * break.
   */
  String messageText;
  /**
   * documentMode and mobileNumber come from fields 3 and 4 of the same IPVOtp reply, both trimmed.
   */
  String documentMode, mobileNumber = "";
  LinearLayout ultDelLayout, finStatLayout, nsdlTxnLayout, nsdlFinLayout,
      ncsLayout, ndsLayout, gcnosLayout, gdnosLayout;
  LinearLayout nsdlHoldingLayout;
  LinearLayout contractLayout, marketLayout;
  /**
   * Routing key shared between the tap on the main thread and the worker thread in
   * callServiceAsync. A caller must set it before calling callServiceAsync. The worker reads it
   * when it starts, resets it to "" and picks the reply handler from the value it read.
   */
  public String selector, res;
  LinearLayout rakLayout, paymentReqLayout, cdslHoldingLayout, cdslTxnLayout,
      cdslFinLayout;
  /**
   * Every handler is created in onCreate on the main thread. With no Looper argument it binds to
   * that thread's looper, so its handleMessage may touch views while the worker thread only calls
   * sendMessage. Because the fields are static, each onCreate rebinds them to the newest LDMenus
   * instance.
   */
  private static Handler loginChkHandler,
      finStatHandler,
      myHandler;
  /**
   * These receive the LD_DataTable replies for the NCS, NDS, GCNOS and GDNOS tiles, and the
   * getCompanyListable reply for the buy-sell tile.
   */
  public static Handler ncsHandler,
      ndsHandler,
      gcnosHandler,
      gdnosHandler,
      BySellHandler;
  /**
   * The remaining reply handlers. FuturePurchase and NBFCFunding have the same names as Constants
   * fields, but here they are Handlers and are referenced without a class prefix.
   */
  public static Handler rakHandler,
      payHandler, clientMasterHandler, FuturePurchase, NBFCFunding,
      IPVHandler, IPVStatusHandler, cdslHoldingHandler;
  /**
   * Holds the raw payment reply while payHandler splits it into its files.
   */
  public String temp;
  /**
   * Request codes passed to requestCameraPermission. Only MEDIA_TYPE_IMAGE leads to the send-OTP
   * dialog once all permissions are granted.
   */
  public static final int MEDIA_TYPE_IMAGE = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;
  /**
   * Set in onCreate from the first year of the ConLDFinYrs label.
   */
  String expiryDate = "";
  /**
   * While false, the in-person tile runs the permission flow first, and that flow's grant path
   * shows the send-OTP dialog itself.
   */
  boolean cameraPermitted = false;
  /**
   * Binds all views and derives the financial-year label to decide whether payment requests are
   * offered. It may show the birthday greeting once, then applies the tab, account, Rakshak and
   * MenuNames visibility rules. Finally it wires the profile popup and the tile clicks and creates
   * every reply handler. The handlers must exist before the first tap, because callServiceAsync
   * sends to them through static fields.
   */
  @Override
  @SuppressLint("HandlerLeak")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_new_menus);

    // For example, with firm F, user U, password P, connection string S and year label A-B, the
    // result is "F|U|P|S|A-B|F", with the firm number at both ends.
    p_sl = Constants.ConLDFirmNum + "|" + Constants.LD_UID + "|"
        + Constants.LD_PWD + "|" + Constants.LD_ConStr + "|"
        + Constants.ConLDFinYrs + "|" + Constants.ConLDFirmNum;

    // Publishing the string in Constants lets other screens reuse the same connection prefix
    // without rebuilding it.
    Constants.ConPSql = p_sl;
    titleText = findViewById(R.id.toolbar_title);
    parentLayout = findViewById(R.id.parentLayout);
    ldLayout = findViewById(R.id.ldLayout);
    ultDelLayout = findViewById(R.id.btnUltDel1);
    finStatLayout = findViewById(R.id.btnFinStat1);
    ncsLayout = findViewById(R.id.btnNCS1);
    ndsLayout = findViewById(R.id.btnNDS1);
    gcnosLayout = findViewById(R.id.btnGCNOS1);
    gdnosLayout = findViewById(R.id.btnGDNOS1);
    rakLayout = findViewById(R.id.btnRakUtilTab1);
    menuProgressBar = findViewById(R.id.pgBarMenu);
    userProfileImage = findViewById(R.id.userPro);
    paymentReqLayout = findViewById(R.id.PaymentReq1);
    contractLayout = findViewById(R.id.btnContract1);
    marketLayout = findViewById(R.id.btnMkt1);
    cdslHoldingLayout = findViewById(R.id.btnCdslHolding);
    cdslLayout = findViewById(R.id.cdslLayout);
    cdslTxnLayout = findViewById(R.id.btnCdslTransaction);
    cdslFinLayout = findViewById(R.id.btnCdslFinancial);
    shortLongTermLayout = findViewById(R.id.bnshortlongterm);
    form10dbLayout = findViewById(R.id.btnform10db);
    spanMarginLayout = findViewById(R.id.btnSpanMarginBreakup);
    portfolioLayout = findViewById(R.id.btnPortfolioReturns);
    futurePurchaseLayout = findViewById(R.id.btnfuturepurchased);
    nbfcFundingLayout = findViewById(R.id.btnNbfcFunding);
    nsdlHoldingLayout = findViewById(R.id.btnNsdlHolding);
    nsdlLayout = findViewById(R.id.nsdlLayout);
    nsdlTxnLayout = findViewById(R.id.btnNsdlTransaction);
    nsdlFinLayout = findViewById(R.id.btnNsdlFinancial);
    cashTradeLayout = findViewById(R.id.btnCashTrade);
    derTradeLayout = findViewById(R.id.btnDerTrade);
    clientMasterLayout = findViewById(R.id.btnClientMaster);
    atomPaymentLayout = findViewById(R.id.btnAtomPayment);
    inPersonLayout = findViewById(R.id.btnInPerson);
    ipvStatusLayout = findViewById(R.id.btnIpvStatus);
    mainLayout = findViewById(R.id.MainLayout);

    calendar = Calendar.getInstance();

    // The editor is kept in a field, and the birthday logic below writes through it several times.
    prefs = getSharedPreferences(MyPASSWORD, MODE_PRIVATE);
    prefsEditor = prefs.edit();
    // Calendar.MONTH is zero-based, so the +1 makes monthString run from 1 to 12. That range is
    // what the financial-year test below assumes.
    dayString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    monthString = String.valueOf((calendar.get(Calendar.MONTH)) + 1);
    yearString = String.valueOf(calendar.get(Calendar.YEAR));
    dateString = dayString + "/" + monthString + "/" + yearString;

    // Writes the stored birthday flag back with its own value, or with "no" when it is missing, so
    // the key always exists before the check below. apply() queues the write and commit() then
    // writes it synchronously.
    prefsEditor.putString("birthday", prefs.getString("birthday", "no"));
    prefsEditor.apply();
    prefsEditor.commit();

    // Builds the April-to-March financial-year label. Months 1 to 3 belong to the year that began
    // the previous April. So in month 2 of calendar year Y the label is "(Y-1)-Y", while month 4
    // or later gives "Y-(Y+1)".
    if (Integer.valueOf(monthString) < 4) {
      int stryear = calendar.get(Calendar.YEAR);
      stryear = stryear - 1;
      yearString = String.valueOf(stryear) + "-"
          + String.valueOf(calendar.get(Calendar.YEAR));
    } else {
      int stryear = calendar.get(Calendar.YEAR);
      stryear = stryear + 1;
      yearString = String.valueOf(calendar.get(Calendar.YEAR)) + "-"
          + String.valueOf(stryear);
    }

    // The payment-request tile is offered only when the logged-in financial year equals the
    // current one. The getPaymentRequestValue and MenuNames checks further down can still hide it.
    if (Constants.ConLDFinYrs.equals(yearString)) {
      paymentReqLayout.setVisibility(View.VISIBLE);
    } else {
      paymentReqLayout.setVisibility(View.GONE);
    }

    // Only day and month are compared, using the first two '/'-separated parts of ConTodayDate and
    // dob, so both must be in day/month/year order and the birth year is ignored. The flag limits
    // the greeting to one showing: it turns "no" into "yes" on the birthday, and a later launch on
    // any other day resets it to "no" for the next year.
    if (!Constants.dob.equals("")) {
      String currentDate = Constants.ConTodayDate;
      String[] c1 = currentDate.split("\\/");
      String[] getDob = Constants.dob.split("\\/");

      if ((c1[0] + "/" + c1[1]).equals((getDob[0] + "/" + getDob[1]))) {
        String isGeneratedThisYear = prefs.getString("birthday", "");
        if (!isGeneratedThisYear.isEmpty()) {
          if (isGeneratedThisYear.equals("no")) {
            // The flag is marked before the dialog is built, so a relaunch on the same day does
            // not show the greeting again, even if this dialog is never dismissed.
            prefsEditor.putString("birthday", "yes");
            prefsEditor.apply();
            prefsEditor.commit();


            // custom dialog
            final Dialog dialog = new Dialog(LDMenus.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            // Copies the window's current attributes before changing them, so only width, height
            // and gravity differ from the dialog's defaults.
            wlp.copyFrom(dialog.getWindow().getAttributes());
            // MATCH_PARENT in both directions makes the custom layout cover the whole screen.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);

            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog);

            // Two-colour gradient drawn from bottom to top with square corners. It is used as the
            // background of the dialog's root layout.
            int[] InitColor = new int[]{
                Color.parseColor("#ffefba"), Color.parseColor("#ffffff")
            };

            GradientDrawable shape = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, InitColor);
            shape.setCornerRadius(0f);

            final TextView txtdia = dialog.findViewById(R.id.txt_dia);
            final TextView txtTitle = dialog.findViewById(R.id.txt_title);
            final TextView txtCompName = dialog.findViewById(R.id.txt_Comp);
            final TextView txtWish = dialog.findViewById(R.id.txt_wish);
            final RelativeLayout mainRelativeLayout =
                dialog.findViewById(R.id.mainLayoutCustom);

            final Button btnYes = dialog.findViewById(R.id.btn_yes);

            mainRelativeLayout.setBackground(shape);
            // The greeting uses the name that loginChkHandler capitalised and stored in
            // Constants.UserName.
            txtdia.setText("Dear " + Constants.UserName + ",");
            txtCompName.setText(Constants.CompName);
            // Each value passed to getEmojiByUnicode is above U+FFFF, so each becomes a two-char
            // surrogate pair in the resulting String.
            txtWish.setText("Wishes you a Very Happy Birthday\nHave a GREAT DAY!!! "
                + getEmojiByUnicode(0x1F60A) + " "
                + getEmojiByUnicode(0x1F381) + " "
                + getEmojiByUnicode(0x1F382) + " "
                + getEmojiByUnicode(0x1F388));
            txtTitle.setText("Happy Birthday");

            // Dismissing only closes the dialog; the flag was already set above.
            btnYes.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                dialog.dismiss();
              }
            });

            dialog.show();
          }
        }
      } else {
        prefsEditor.putString("birthday", "no");
        prefsEditor.apply();
        prefsEditor.commit();
      }
    }

    try {

      MainActivity mainActivity = new MainActivity();
      mainActivity.userProfile.setVisibility(View.VISIBLE);

      // With separate logins per tab, only the section for the current TabValue stays visible and
      // the toolbar title names it. A single login leaves all three sections to the account checks
      // below.
      if (!Constants.IsSingleLogin.equals("YES")) {

        if (Constants.TabValue.equals("LD")) {
          cdslLayout.setVisibility(View.GONE);
          nsdlLayout.setVisibility(View.GONE);
          titleText.setText("Menus");
        } else if (Constants.TabValue.equals("CDSL")) {
          ldLayout.setVisibility(View.GONE);
          nsdlLayout.setVisibility(View.GONE);
          titleText.setText("CDSL Menus");
        } else if (Constants.TabValue.equals("NSDL")) {
          ldLayout.setVisibility(View.GONE);
          cdslLayout.setVisibility(View.GONE);
          titleText.setText("NSDL Menus");
        }
      }
      // Let L mean the LD firms and LD user id are both set, C the same for CDSL, and N for NSDL.
      // If neither L nor N holds, only CDSL is shown. Otherwise, if neither L nor C holds, only
      // NSDL is shown. Otherwise, if neither C nor N holds, only LD is shown. Otherwise NSDL is
      // hidden when C holds without N, and CDSL is hidden when C fails. For example, L true, C
      // false, N true passes the first three tests and hides only CDSL.
      if (((!Constants.LD_Firms.equals("")) && (!Constants.LD_UID.equals("")))
          || ((!Constants.NSDL_Firms.equals(""))
              && (!Constants.ConNSDLUsrId.equals("")))) {
        // Reaching this test means L or N holds. If it fails, L is false and C is false, so N must
        // be true.
        if (((!Constants.LD_Firms.equals("")) && (!Constants.LD_UID.equals("")))
            || ((!Constants.CDSL_Firms.equals(""))
                && (!Constants.ConCDSLUsrId.equals("")))) {
          // Reaching this test means L or C holds. If it fails, C and N are both false, so only LD
          // remains.
          if (((!Constants.CDSL_Firms.equals(""))
              && (!Constants.ConCDSLUsrId.equals("")))
              || ((!Constants.NSDL_Firms.equals(""))
                  && (!Constants.ConNSDLUsrId.equals("")))) {
            // Both C or N hold here. A valid CDSL login keeps CDSL and hides NSDL only when NSDL
            // lacks firms or a user id.
            if ((!Constants.CDSL_Firms.equals(""))
                && (!Constants.ConCDSLUsrId.equals(""))) {
              if ((Constants.NSDL_Firms.equals(""))
                  || (Constants.ConNSDLUsrId.equals(""))) {
                nsdlLayout.setVisibility(View.GONE);
              }
            } else {
              cdslLayout.setVisibility(View.GONE);
            }
          } else {
            // These VISIBLE and GONE calls run after the TabValue block above, so they can re-show
            // a section that block hid.
            cdslLayout.setVisibility(View.GONE);
            nsdlLayout.setVisibility(View.GONE);
            ldLayout.setVisibility(View.VISIBLE);
          }
        } else {
          ldLayout.setVisibility(View.GONE);
          cdslLayout.setVisibility(View.GONE);
          nsdlLayout.setVisibility(View.VISIBLE);
        }
      } else {
        ldLayout.setVisibility(View.GONE);
        nsdlLayout.setVisibility(View.GONE);
        cdslLayout.setVisibility(View.VISIBLE);
      }

      // Hides the Rakshak tile when no Rakshak connection string is configured, treating a single
      // space as none.
      if (Constants.IsRakshak.equals("")
          || Constants.IsRakshak.equals(" ")
          || Constants.IsRakshak.isEmpty()) {
        rakLayout.setVisibility(View.GONE);
      }

      // Runs after the financial-year check, so the server setting can hide the tile even in the
      // current year.
      if (Constants.getPaymentRequestValue.equals("No")) {
        paymentReqLayout.setVisibility(View.GONE);
      }
      // Takes the text before the '-' of the year label, so "A-B" gives year A.
      expiryDate = "31/03/" +
          (Constants.ConLDFinYrs.split("\\-"))[0];
      // MenuNames lists the tiles to hide, separated by '*'. For example, "NCS*FS" splits into NCS
      // and FS and hides the NCS and financial-statement tiles. Tokens are compared exactly as
      // split, with no trimming, and a token with no matching case hides nothing.
      if (!Constants.MenuNames.isEmpty()) {
        String[] props = Constants.MenuNames.split("\\*");
        for (int i = 0; i < props.length; ++i) {
          String item;
          // A MenuNames of one character uses the whole string instead of the split result. It
          // matches no case label, so nothing is hidden.
          if (Constants.MenuNames.length() > 1) {
            item = props[i];
          } else {
            item = Constants.MenuNames;
          }
          switch (item) {
            case "NCS":
              ncsLayout.setVisibility(View.GONE);
              break;
            case "NDS":
              ndsLayout.setVisibility(View.GONE);
              break;
            case "FS":
              finStatLayout.setVisibility(View.GONE);
              break;
            case "UD":
              ultDelLayout.setVisibility(View.GONE);
              break;
            case "GCNOS":
              gcnosLayout.setVisibility(View.GONE);
              break;
            case "GDNOS":
              gdnosLayout.setVisibility(View.GONE);
              break;
            case "CN":
              contractLayout.setVisibility(View.GONE);
              break;
            case "TOR":
              marketLayout.setVisibility(View.GONE);
              break;
            case "SMB":
              spanMarginLayout.setVisibility(View.GONE);
              break;
            case "F10DB":
              form10dbLayout.setVisibility(View.GONE);
              break;
            case "STLT":
              shortLongTermLayout.setVisibility(View.GONE);
              break;
            case "PR":
              portfolioLayout.setVisibility(View.GONE);
              break;
            case "FPB":
              futurePurchaseLayout.setVisibility(View.GONE);
              break;
            // The label includes its trailing space, so a token matches only if it carries the
            // same space.
            case "NBFC ":
              nbfcFundingLayout.setVisibility(View.GONE);
              break;
            case "CT":
              cashTradeLayout.setVisibility(View.GONE);
              break;
            case "DT":
              derTradeLayout.setVisibility(View.GONE);
              break;
            case "CM":
              clientMasterLayout.setVisibility(View.GONE);
              break;
            case "CCM":
              // ccmLayout is never bound in onCreate, so this guard avoids a NullPointerException.
              if (ccmLayout != null) {
                ccmLayout.setVisibility(View.GONE);
              }
              break;
            case "IMPV":
              inPersonLayout.setVisibility(View.GONE);
              break;
            case "AP":
              atomPaymentLayout.setVisibility(View.GONE);
              break;
            case "IMPVSTATUS":
              ipvStatusLayout.setVisibility(View.GONE);
              break;
          }
        }
      }

    } catch (Exception e) {
      // Any failure while applying the visibility rules is reported, and the rules after the
      // failing line are skipped. The progress bar is then hidden 100 ms later on the main looper.
      MyApplication.getInstance().trackException(e);
      new Handler(Looper.getMainLooper())
          .postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 100);
      e.getMessage();
    }

    // Opens a popup menu anchored to the profile image. Wrapping the context in
    // ContextThemeWrapper applies popupMenuStyle to the popup only, not to the activity.
    userProfileImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Context wrapper = new ContextThemeWrapper(LDMenus.this,
              R.style.popupMenuStyle);
          // creating a popup menu
          PopupMenu popup = new PopupMenu(wrapper, v);
          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              // Logout asks for confirmation first. YES wipes the whole preferences file, resets
              // the greeting name and starts the login screen with NEW_TASK and CLEAR_TASK, so no
              // earlier screen stays on the back stack.
              if (item.getItemId() == R.id.logouts) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog
                    .setMessage("Are you sure you want to logout ?");

                // NO has an empty listener; the dialog still closes because AlertDialog dismisses
                // itself on any button press.
                alertDialog.setButton("NO",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.setButton2("YES",
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                          int which) {
                        SharedPreferences preferences =
                            getSharedPreferences(MyPASSWORD, MODE_PRIVATE);
                        SharedPreferences.Editor editor =
                            preferences.edit();
                        editor.clear();
                        editor.commit();

                        Constants.UserName = "Welcome Guest";
                        Constants.StrChangeandForgetPassowrd =
                            "CGHANGEPASSWORDANDFORGETPASSWORD";

                        Toast.makeText(LDMenus.this,
                            "Logout successfully", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LDMenus.this,
                            New_LD_Login_Screen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                      }
                    });
                alertDialog.show();

              } else {
                // Change password replaces this screen: finish() removes it, so pressing back in
                // LDChangepassword does not return here.
                if (item.getItemId() == R.id.changepassword) {
                  Intent intent =
                      new Intent(LDMenus.this, LDChangepassword.class);
                  startActivity(intent);
                  finish();

                }
              }
              // Returning false leaves the click unconsumed; the chosen action has already been
              // started above.
              return false;
            }
          });
          // The popup menu is inflated here, then onPrepareOptionsMenu clears and re-inflates it
          // while it sets the greeting and the visibility of logout and change password.
          popup.getMenuInflater()
              .inflate(R.menu.user_profile, popup.getMenu());
          onPrepareOptionsMenu(popup.getMenu());
          popup.show();
        } catch (Exception e) {
          e.getMessage();
        }
      }
    });

    // MULTIPLY tints the indeterminate spinner with the given RGB colour.
    menuProgressBar.getIndeterminateDrawable().setColorFilter(
        Color.rgb(51, 255, 225), PorterDuff.Mode.MULTIPLY);

    // Every tile shares this activity's onClick, which switches on the view id.
    ultDelLayout.setOnClickListener(this);
    cdslHoldingLayout.setOnClickListener(this);
    cdslTxnLayout.setOnClickListener(this);
    cdslFinLayout.setOnClickListener(this);
    nsdlHoldingLayout.setOnClickListener(this);
    nsdlTxnLayout.setOnClickListener(this);
    nsdlFinLayout.setOnClickListener(this);
    finStatLayout.setOnClickListener(this);
    ncsLayout.setOnClickListener(this);
    ndsLayout.setOnClickListener(this);
    gcnosLayout.setOnClickListener(this);
    gdnosLayout.setOnClickListener(this);
    rakLayout.setOnClickListener(this);
    paymentReqLayout.setOnClickListener(this);
    contractLayout.setOnClickListener(this);
    marketLayout.setOnClickListener(this);
    shortLongTermLayout.setOnClickListener(this);
    form10dbLayout.setOnClickListener(this);
    spanMarginLayout.setOnClickListener(this);
    portfolioLayout.setOnClickListener(this);
    futurePurchaseLayout.setOnClickListener(this);
    nbfcFundingLayout.setOnClickListener(this);
    cashTradeLayout.setOnClickListener(this);
    derTradeLayout.setOnClickListener(this);
    clientMasterLayout.setOnClickListener(this);
    inPersonLayout.setOnClickListener(this);
    atomPaymentLayout.setOnClickListener(this);
    ipvStatusLayout.setOnClickListener(this);
    Constants.StrChangeandForgetPassowrd = "LD";
    // Handles the NetFinalDelivery reply from the Ultimate Delivery tile. The reply is first
    // stored whole in ConLDUltiDelReport. Four failure texts (empty, HTTP 500, socket timeout and
    // unknown host) get a delayed "Could not Connect" alert. Any other reply must carry at least
    // four '~' fields; the fourth becomes UltimateFile before UltimateDelMain starts.
    myHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Hides the progress bar on every outcome, before the reply is even inspected.
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);

        // Re-enables the tiles that the tap disabled. This runs on failure too, so the menu stays
        // usable after a bad reply.
        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        parentLayout.setEnabled(true);

        Constants.ConLDUltiDelReport = msg.obj.toString();
        try {
          // Only these exact failure strings, or a reply naming an unresolved host, count as a
          // connection failure; any other text is treated as data.
          if (!(msg.obj.toString().equals("")
              || msg.obj.toString()
                  .equals("java.io.IOException: HTTP request failed, HTTP status: 500")
              || msg.obj.toString().trim().equals(
                  "java.net.SocketTimeoutException")
              || msg.obj.toString().trim().contains(
                  "No address associated with hostname"))) {

            // Splitting with limit -1 keeps trailing empty fields, so "a~b~c~" still gives an
            // empty fourth field instead of an out-of-range index. A reply with fewer than four
            // fields throws and is handled by the catch below.
            Constants.UltimateFile =
                Constants.ConLDUltiDelReport.split("\\~", -1)[3];
            Intent intent = new Intent();
            intent.setClass(LDMenus.this, UltimateDelMain.class);
            startActivity(intent);
          } else {
            // The failure alert is shown 1000 ms later through the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                        // Constants.checkval is raised only after the user acknowledges the alert.
                        Constants.checkval = true;
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          // A malformed reply is tracked and only hides the progress bar again; no alert is shown
          // on this path.
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 100);
          Log.d("", e.toString());
        }
      }
    };
    // Handles the LD_DataTable reply for the financial-statement tile. Any reply that is not a
    // failure text is passed whole to LDFinStatUI as the uiFlName extra, without parsing.
    finStatHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);

        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        parentLayout.setEnabled(true);
        String uiFl = msg.obj.toString();
        try {
          // The reply is trimmed before every comparison, so surrounding whitespace does not hide
          // a failure text.
          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname"))) {

            // Cdsltxtpar becomes "Stop1" in onBackPressed. While it holds that value, a late reply
            // is dropped instead of opening a screen over a menu the user has left.
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", uiFl);
              intent.setClass(LDMenus.this, LDFinStatUI.class);
              startActivity(intent);
            }

          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                        Constants.checkval = true;
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 100);
          Log.d("", e.toString());
        }
      }
    };

    // Handles the getClientBankDetails reply for the payment-request tile. The reply is split on
    // '~' before any check, so a reply with no '~' throws at res[1] and only hides the progress
    // bar through the catch. Status "99" in field 0 means success; any other status shows field 1
    // as the alert text.
    payHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);

        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        parentLayout.setEnabled(true);

        String uiFl = msg.obj.toString();

        try {
        // Without the -1 limit, trailing empty fields are dropped here; the second split below
        // keeps them.
        String res[] = uiFl.split("\\~");
        String val1 = res[0];
        String val2 = res[1];
          if (val1.equals("99")) {
            if (!(uiFl.trim().equals("")
                || uiFl
                    .trim()
                    .equals(
                        "java.io.IOException: HTTP request failed, HTTP status: 500")
                || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
                .trim().contains(
                    "No address associated with hostname"))) {

              if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
                temp = uiFl;

                // A success reply is laid out as: 0 status, 1 bank file, 2 balance file, 3 profile
                // file, 4 payment mode, 5 firm bank. At least six fields are needed, or the catch
                // takes over. The values are placed in Constants before PaymentRequest starts.
                String[] parts = temp.split("~", -1);
                Constants.PaymentResponse = parts[0];
                BankFile = parts[1];
                BalanceFile = parts[2];
                ProfileFile = parts[3];
                firmBank = parts[5];
                paymentMode = parts[4];

                Constants.ProfileFile = ProfileFile;
                Constants.BankFile = BankFile;
                Constants.BalanceFile = BalanceFile;
                Constants.firmBank = firmBank;
                Constants.paymentMode = paymentMode;

                Intent intent = new Intent();
                intent.setClass(LDMenus.this, PaymentRequest.class);
                startActivity(intent);
                // The bar is already hidden at the top of the handler, so this call makes no
                // visible change.
                menuProgressBar.setVisibility(View.INVISIBLE);

              }

            } else {
              new Handler(Looper.getMainLooper()).postDelayed(
                  new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alertDialog = new AlertDialog.Builder(
                          LDMenus.this).create();
                      alertDialog.setTitle("Alert");
                      alertDialog.setCancelable(false);
                      alertDialog
                          .setMessage("Could not Connect to Server");
                      alertDialog.setButton2("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                              Constants.checkval = true;
                            }
                          });
                      alertDialog.show();
                    }
                  }, 1000);
            }
          } else {
            // The non-"99" message is shown at once, unlike the connection alerts, which are
            // delayed.
            AlertDialog alertDialog =
                new AlertDialog.Builder(LDMenus.this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);
            alertDialog.setMessage(val2);
            alertDialog.setButton2("OK",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    Constants.checkval = true;
                  }
                });
            alertDialog.show();
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 100);
          Log.d("", e.toString());
        }
      }
    };
    // Handles the NCS LD_DataTable reply. The raw reply is stored in ConNCSExch even when it is a
    // failure text. NCSUsrIP then opens with the same text as uiFlName unless Stop1 is set.
    // Pressing OK on this handler's alert leaves checkval unchanged.
    ncsHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);

        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        parentLayout.setEnabled(true);
        String uiFl = msg.obj.toString();
        // The reply is stored before the failure check, so ConNCSExch can hold a failure text
        // after a bad call.
        Constants.ConNCSExch = uiFl;
        try {
          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname"))) {
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", uiFl);
              intent.setClass(LDMenus.this, NCSUsrIP.class);
              startActivity(intent);
            }
          } else {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 100);
          Log.d("", e.toString());
        }
      }
    };
    // Handles the NDS LD_DataTable reply the same way as the NCS handler. It stores the raw reply
    // in ConNDSExch and opens NDSUsrIP unless the reply is a failure text or Stop1 is set.
    ndsHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);

        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        parentLayout.setEnabled(true);
        String uiFl = msg.obj.toString();

        Constants.ConNDSExch = uiFl;
        try {
          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname"))) {
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", uiFl);
              intent.setClass(LDMenus.this, NDSUsrIP.class);
              startActivity(intent);
            }
          } else {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          // Logs before scheduling the progress-bar reset, which runs 10 ms later.
          Log.d("", e.toString());

          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }
      }
    };
    // Handles the GCNOS reply, which holds the results of the three '~'-joined statements sent by
    // its tile. The raw text is stored in ConGCNOSUI and passed to GcnosUI as uiFlName unless it
    // is a failure text or Stop1 is set.
    gcnosHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);

        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        parentLayout.setEnabled(true);
        String uiFl = msg.obj.toString();
        Constants.ConGCNOSUI = uiFl;

        try {
          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname"))) {
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", uiFl);
              intent.setClass(LDMenus.this, GcnosUI.class);
              startActivity(intent);
            }
          } else {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
            }
          }, 10);
        }
      }
    };
    // Handles the IPVStatus reply, which is classified by prefix. "99" stores field 1 in
    // ipvResponse and opens IPVStatus. "01" shows field 1 as the alert text. Any other text that
    // is not a failure gets a generic "Unable to fetch response" alert. mainLayout is re-enabled
    // here because the IPV-status tap disabled it.
    IPVStatusHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);

        super.handleMessage(msg);
        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        parentLayout.setEnabled(true);
        mainLayout.setEnabled(true);

        String s1 = msg.obj.toString();

        try {
          if (!(s1.trim().equals("")
              || s1.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500")
              || s1.trim().equals("java.net.SocketTimeoutException") || s1
              .trim().contains("No address associated with hostname"))) {
            // For example, "99~X" puts X into ipvResponse. A reply starting with "99" but
            // containing no '~' throws at spt1[1] and is handled by the catch.
            if (s1.startsWith("99")) {
              String[] spt1 = s1.split("\\~");
              Constants.ipvResponse = spt1[1];
              mainLayout.setEnabled(true);
              Intent intent = new Intent(LDMenus.this, IPVStatus.class);
              startActivity(intent);
            } else if (s1.startsWith("01")) {
              String[] spt1 = s1.split("\\~");
              // A local effectively-final copy lets the delayed Runnable capture the message.
              String val2 = spt1[1];

              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alertDialog =
                          new AlertDialog.Builder(LDMenus.this).create();
                      alertDialog.setTitle("Alert");
                      alertDialog.setCancelable(false);
                      alertDialog.setMessage(val2);
                      alertDialog.setButton2("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                              // The OK buttons on these alerts also re-enable mainLayout and hide
                              // the bar, repeating what the top of the handler did, so the menu
                              // stays usable if something between changed them.
                              mainLayout.setEnabled(true);
                              menuProgressBar
                                  .setVisibility(View.INVISIBLE);
                            }
                          });
                      alertDialog.show();
                    }
                  }, 1000);
            } else {
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alertDialog =
                          new AlertDialog.Builder(LDMenus.this).create();
                      alertDialog.setTitle("Alert");
                      alertDialog.setCancelable(false);
                      alertDialog.setMessage("Unable to fetch response");
                      alertDialog.setButton2("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                              mainLayout.setEnabled(true);
                              menuProgressBar
                                  .setVisibility(View.INVISIBLE);
                            }
                          });
                      alertDialog.show();
                    }
                  }, 1000);

            }
          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                        mainLayout.setEnabled(true);
                        menuProgressBar.setVisibility(View.INVISIBLE);
                      }
                    });
                alertDialog.show();
              }
            }, 1000);

          }
        } catch (Exception e) {
          // The reset in this catch also re-enables mainLayout, which the IPV requests disable.
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
              mainLayout.setEnabled(true);
            }
          }, 10);
        }

      }
    };
    // Handles the IPVOtp reply requested by sendOtp. A "99" reply carries five '~' fields: status,
    // OTP, message, document mode and mobile number. These are stored, and showOtpPopup asks for
    // the code. Any other status shows field 1 in an alert.
    IPVHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);
        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        parentLayout.setEnabled(true);
        mainLayout.setEnabled(true);

        String s1 = msg.obj.toString();

        try {
          if (!(s1.trim().equals("")
              || s1.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500")
              || s1.trim().equals("java.net.SocketTimeoutException") || s1
              .trim().contains("No address associated with hostname"))) {
            if (s1.startsWith("99")) {
              String[] spt1 = s1.split("\\~");
              otpValue = spt1[1];
              // '|' marks line breaks in the server message, so "first|second" is shown on two
              // lines.
              messageText = spt1[2].replace("|", "\n");
              documentMode = spt1[3].trim();
              mobileNumber = spt1[4].trim();

              // The message, document mode and mobile number are published in Constants before the
              // popup opens.
              Constants.txtMessage = messageText;
              Constants.txtDocumentMode = documentMode;
              // An empty mobile number is stored as a single space rather than an empty string.
              if (mobileNumber.isEmpty()) {
                Constants.txtMobile = " ";
              } else {
                Constants.txtMobile = mobileNumber;
              }

              mainLayout.setEnabled(true);
              // showOtpPopup compares against otpValue, which must be set above before the popup
              // is shown.
              showOtpPopup();
            } else {
              // A non-"99" reply with no '~' throws at spt1[1] and goes to the catch, which
              // re-enables mainLayout.
              String[] spt1 = s1.split("\\~");
              String val2 = spt1[1];
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alertDialog =
                          new AlertDialog.Builder(LDMenus.this).create();
                      alertDialog.setTitle("Alert");
                      alertDialog.setCancelable(false);
                      alertDialog.setMessage(val2);
                      alertDialog.setButton2("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                              mainLayout.setEnabled(true);
                              menuProgressBar
                                  .setVisibility(View.INVISIBLE);
                            }
                          });
                      alertDialog.show();
                    }
                  }, 1000);
            }
          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                        mainLayout.setEnabled(true);
                        menuProgressBar.setVisibility(View.INVISIBLE);
                      }
                    });
                alertDialog.show();
              }
            }, 1000);

          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
              mainLayout.setEnabled(true);
            }
          }, 10);
        }

      }
    };
    // Handles the GDNOS reply the same way GCNOS is handled. It stores the raw text in ConGDNOSUI
    // and opens GdnosUI unless the reply is a failure text or Stop1 is set.
    gdnosHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        menuProgressBar.setVisibility(View.INVISIBLE);
        super.handleMessage(msg);
        ultDelLayout.setEnabled(true);
        finStatLayout.setEnabled(true);
        shortLongTermLayout.setEnabled(true);
        ncsLayout.setEnabled(true);
        ndsLayout.setEnabled(true);
        gcnosLayout.setEnabled(true);
        gdnosLayout.setEnabled(true);
        rakLayout.setEnabled(true);
        userProfileImage.setEnabled(true);
        paymentReqLayout.setEnabled(true);
        parentLayout.setEnabled(true);
        String uiFl = msg.obj.toString();
        Constants.ConGDNOSUI = uiFl;

        try {
          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname"))) {
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", uiFl);
              intent.setClass(LDMenus.this, GdnosUI.class);
              startActivity(intent);
            }
          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
            }
          }, 10);
        }
      }
    };
    // Handles a login-check reply routed by selector "LGCHK". It hides the bar at once, and 500 ms
    // later it re-enables the tiles and sets checkval, on every outcome. A good reply holds at
    // least six '~' fields. Field 0 carries the user name and, at chars 19 to 28, the current
    // date. Field 2 starts with the branch id. Fields 4 and 5 fill ConStartDt and ConEndDt.
    loginChkHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        try {
          menuProgressBar.setVisibility(View.INVISIBLE);
          super.handleMessage(msg);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              ultDelLayout.setEnabled(true);
              finStatLayout.setEnabled(true);
              shortLongTermLayout.setEnabled(true);
              ncsLayout.setEnabled(true);
              ndsLayout.setEnabled(true);
              gcnosLayout.setEnabled(true);
              gdnosLayout.setEnabled(true);
              rakLayout.setEnabled(true);
              userProfileImage.setEnabled(true);
              paymentReqLayout.setEnabled(true);
              parentLayout.setEnabled(true);
              Constants.checkval = true;
            }
          }, 500);

          String uiFl = msg.obj.toString();

          // An invalid-credentials message counts as a failure and gets the same "Could not
          // Connect" alert as a network error.
          if (!(uiFl.trim().equals("") || uiFl
              .trim()
              .equals(
                  "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("")
              || uiFl.trim().equals("java.net.SocketTimeoutException")
              || uiFl.trim().contains("No address associated with hostname")
              || uiFl.trim().equals("Invalid Username and Password"))) {
            String[] items = uiFl.split("\\~", -1);

            // The user name is the second '|' field of field 0; an empty name leaves name and the
            // stored user name unchanged.
            String[] items1 = items[0].split("\\|", -1);

            String name = "";
            // Capitalises each word: a char is upper-cased when it follows a space and lower-cased
            // otherwise. Traced on "ab cd": 'A', then 'b' after 'a', then ' ' after 'b', then 'C'
            // after ' ', then 'd', which gives "Ab Cd".
            if (items1[1].length() != 0) {
              // capitalise the first letter of each word of the user name
              name = "" + Character.toUpperCase(items1[1].charAt(0));
              for (int i = 1; i < items1[1].length(); i++) {
                char ch = items1[1].charAt(i);
                if (items1[1].charAt(i - 1) == ' ') {
                  name = name + Character.toUpperCase(ch);
                } else {
                  name = name + Character.toLowerCase(ch);
                }

                // The name is saved on every pass of the loop, so the last pass stores the full
                // name. A one-letter name never enters the loop, so neither userName nor
                // Constants.UserName is updated for it.
                prefs = getSharedPreferences(MyPASSWORD, MODE_PRIVATE);
                prefsEditor = prefs.edit();

                prefsEditor.putString("userName", name);
                Constants.UserName = name;

                prefsEditor.apply();
                prefsEditor.commit();
              }
            }

            String[] items3 = items[2].split("\\|", -1);

            // substring(19, 29) takes 10 chars. Replacing '-' with '/' gives the dd/mm/yyyy form
            // that the to_date masks in onClick and the birthday check use. A field 0 shorter than
            // 29 chars throws, and the catch shows the exception text in a popup.
            String ctDate = items[0].substring(19, 29);
            ctDate = ctDate.replace('-', '/');
            Constants.ConTodayDate = ctDate;

            Constants.ConStartDt = items[4];
            Constants.ConEndDt = items[5];

            // ConBranchId is sent as lcBranchId by most requests in onClick, so it must be set
            // before those tiles are used.
            Constants.ConBranchId = items3[0];

          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();

              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          // Unlike the other handlers, a parse failure here shows the exception text to the user.
          AndroidUtils.showPopup(LDMenus.this, e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
            }
          }, 10);

        }
      }
    };
    // Handles the MoClientSnapShot reply for the Rakshak tile. On a reply that is not a failure
    // text, RakshakMain starts 10 ms later on the main looper unless Stop1 is set. ConRak is set
    // to the raw reply once the branch completes, whether or not the call failed.
    rakHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          menuProgressBar.setVisibility(View.INVISIBLE);
          super.handleMessage(msg);
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          shortLongTermLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          parentLayout.setEnabled(true);
          String uiFl = msg.obj.toString();

          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname"))) {
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {

              new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                  try {
                    Intent intent = new Intent();
                    intent.setClass(LDMenus.this, RakshakMain.class);
                    startActivity(intent);
                  } catch (Exception e) {
                    e.getMessage();
                  }
                }
              }, 10);
            }
          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
          // Runs after both branches, so a failure text also ends up in ConRak; a throw above
          // skips it.
          Constants.ConRak = uiFl;
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);
        }

      }
    };
    // Handles the getCompanyListable reply for the buy-sell tile. Field 1 goes into ConBuySell
    // before any check, so a reply without '~' throws and only hides the bar. A reply starting
    // with "01~" is treated like a connection failure and gets the same alert. Otherwise
    // BuySellOption opens with the whole reply as uiFlName.
    BySellHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          menuProgressBar.setVisibility(View.INVISIBLE);
          super.handleMessage(msg);
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          shortLongTermLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          parentLayout.setEnabled(true);
          String uiFl = msg.obj.toString();
          String arr[] = uiFl.split("\\~", -1);
          Constants.ConBuySell = arr[1];

          if (!(uiFl.trim().equals("")
              || uiFl
                  .trim()
                  .equals(
                      "java.io.IOException: HTTP request failed, HTTP status: 500")
              || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
              .trim().contains("No address associated with hostname")
              || uiFl.startsWith("01~"))) {
            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", uiFl);
              intent.setClass(LDMenus.this, BuySellOption.class);
              startActivity(intent);
            }

          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
            }
          }, 10);
        }
      }
    };
    // Handles the getAgeingAcrossYear reply. Fields 2 to 6 fill FuturePurchase, CashPaYDate,
    // FoPayinDAte, SebiAgeingDate and NextTradeDate. The tiles re-enabled here are the ones its
    // tap disables, plus the profile image and this tile.
    FuturePurchase = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          menuProgressBar.setVisibility(View.INVISIBLE);
          super.handleMessage(msg);
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          futurePurchaseLayout.setEnabled(true);
          parentLayout.setEnabled(true);

          String s1 = msg.obj.toString();

          if (!(s1.trim().equals("")
              || s1.trim().equals("java.io.IOException: HTTP request failed, HTTP status: 500")
              || s1.trim().equals("java.net.SocketTimeoutException") || s1
              .trim().contains("No address associated with hostname")
              || s1.startsWith("01~"))) {
            // A short reply stops this inner try at the first missing field and leaves the later
            // Constants at their previous values. LDFuturePurchaseBlock still opens afterwards.
            try {
              String[] st = msg.obj.toString().split("\\~", -1);
              Constants.FuturePurchase = st[2];
              Constants.CashPaYDate = st[3];
              Constants.FoPayinDAte = st[4];
              Constants.SebiAgeingDate = st[5];
              Constants.NextTradeDate = st[6];
            } catch (Exception e) {
              e.getMessage();
            }

            if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
              Intent intent = new Intent();
              intent.putExtra("uiFlName", s1);
              intent.setClass(LDMenus.this, LDFuturePurchaseBlock.class);
              startActivity(intent);
            }

          } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Could not Connect to Server");
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);
        }
      }
    };
    // Handles the getNBFCFuncding reply. Status "99" stores field 2 in NBFCInfo and field 4 in
    // NBFCDetails, then opens NBFCFundingMain with the whole reply. Any other status shows field 1
    // as the alert text. A reply with no '~' has only field 0, so that st[1] throws and only the
    // bar is reset.
    NBFCFunding = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          menuProgressBar.setVisibility(View.INVISIBLE);
          super.handleMessage(msg);
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          futurePurchaseLayout.setEnabled(true);
          nbfcFundingLayout.setEnabled(true);
          parentLayout.setEnabled(true);
          String uiFl = msg.obj.toString();
          String[] st = msg.obj.toString().split("\\~", -1);

          // A "99" reply needs at least five fields for st[4]; fewer throw into the catch before
          // anything is opened.
          if (st[0].equals("99")) {
            Constants.NBFCInfo = st[2];
            Constants.NBFCDetails = st[4];

            if (!(uiFl.trim().equals("")
                || uiFl
                    .trim()
                    .equals(
                        "java.io.IOException: HTTP request failed, HTTP status: 500")
                || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
                .trim().contains("No address associated with hostname")
                || uiFl.startsWith("01~"))) {
              if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
                Intent intent = new Intent();
                intent.putExtra("uiFlName", uiFl);
                intent.setClass(LDMenus.this, NBFCFundingMain.class);
                startActivity(intent);
              }

            } else {
              new Handler(Looper.getMainLooper()).postDelayed(
                  new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alertDialog =
                          new AlertDialog.Builder(LDMenus.this).create();
                      alertDialog.setTitle("Alert");
                      alertDialog.setCancelable(false);
                      alertDialog.setMessage("Could not Connect to Server");
                      alertDialog.setButton2("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                            }
                          });
                      alertDialog.show();
                    }
                  }, 1000);
            }
          } else {
            final String val = st[1];
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage(val);
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);
          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);
        }
      }
    };
    // Handles the getClientMaster reply. A "99" reply must hold eight '~' fields; fields 1 to 7 go
    // into the client-master Constants before CLientMasterMenus starts. Other statuses show field
    // 1. mainLayout is re-enabled first because the client-master tap disabled it.
    clientMasterHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          menuProgressBar.setVisibility(View.INVISIBLE);
          mainLayout.setEnabled(true);
          super.handleMessage(msg);
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          futurePurchaseLayout.setEnabled(true);
          nbfcFundingLayout.setEnabled(true);
          parentLayout.setEnabled(true);
          String uiFl = msg.obj.toString();
          String[] st = msg.obj.toString().split("\\~", -1);
          if (st[0].equals("99")) {
            Constants.ClmFatkaDetail = st[1];
            Constants.ClmClientDetail = st[2];
            Constants.ClmBankDetails = st[3];
            Constants.ClmDpDetails = st[4];
            Constants.ClmBrockerageDetails = st[5];
            Constants.ClmSegmentDetails = st[6];
            Constants.clientMaster = st[7];

            if (!(uiFl.trim().equals("")
                || uiFl
                    .trim()
                    .equals(
                        "java.io.IOException: HTTP request failed, HTTP status: 500")
                || uiFl.trim().equals("java.net.SocketTimeoutException") || uiFl
                .trim().contains("No address associated with hostname")
                || uiFl.startsWith("01~"))) {
              if (!(Constants.Cdsltxtpar.equals("Stop1"))) {
                Intent intent = new Intent();
                intent.setClass(LDMenus.this, CLientMasterMenus.class);
                startActivity(intent);
              }

            } else {
              new Handler(Looper.getMainLooper()).postDelayed(
                  new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alertDialog =
                          new AlertDialog.Builder(LDMenus.this).create();
                      alertDialog.setTitle("Alert");
                      alertDialog.setCancelable(false);
                      // This alert shows the raw reply instead of a fixed connection message.
                      alertDialog.setMessage(uiFl);
                      alertDialog.setButton2("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int which) {
                            }
                          });
                      alertDialog.show();
                    }
                  }, 1000);
            }
          } else {
            final String val = st[1];
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage(val);
                alertDialog.setButton2("OK",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                      }
                    });
                alertDialog.show();
              }
            }, 1000);

          }
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
            }
          }, 10);
        }
      }
    };
    // Handles the GetHoldingDate reply. A "99" reply stores field 1 as CdslHoldingDate and
    // re-enables the menu. CDSLHldUsrIP opens on any status, so any other reply opens it with
    // whatever CdslHoldingDate was set before.
    cdslHoldingHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        String strHoldingDate = msg.obj.toString();
        String[] st = msg.obj.toString().split("\\~", -1);
        if (st[0].equals("99")) {
          Constants.CdslHoldingDate = st[1];

          menuProgressBar.setVisibility(View.INVISIBLE);
          mainLayout.setEnabled(true);
          super.handleMessage(msg);
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          futurePurchaseLayout.setEnabled(true);
          nbfcFundingLayout.setEnabled(true);
          parentLayout.setEnabled(true);
          Intent intent = new Intent(LDMenus.this, CDSLHldUsrIP.class);
          startActivity(intent);
        } else {
          menuProgressBar.setVisibility(View.INVISIBLE);
          Intent intent = new Intent(LDMenus.this, CDSLHldUsrIP.class);
          startActivity(intent);
        }
      }
    };
  }

  /**
   * Rebuilds the given menu from user_profile on every call. It is called by the system for the
   * options menu and by hand for the profile popup. The greeting item shows "Welcome" plus
   * UserName. Change password is made visible only for a single login on the LD tab; otherwise it
   * keeps the resource's setting.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Clearing first prevents duplicate items, since the popup menu passed in was already inflated
    // once.
    menu.clear();
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.user_profile, menu);
    MenuItem menuItem1 = menu.findItem(R.id.userInfo);
    menuItem1.setTitle("Welcome " + Constants.UserName);

    MenuItem menuItem = menu.findItem(R.id.logouts);
    // Set visible here, then overridden below by the single-login test, which decides the final
    // visibility of logout.
    menuItem.setVisible(true);

    if (Constants.IsSingleLogin.equals("YES")) {
      if (Constants.TabValue.equals("LD")) {
        MenuItem changeItem = menu.findItem(R.id.changepassword);
        changeItem.setVisible(true);
      }
    }

    if (Constants.IsSingleLogin.equals("YES")) {
      menuItem.setVisible(true);
    } else {
      menuItem.setVisible(false);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Routes every tile tap by view id. Tiles that need server data set selector, show the bar,
   * build the named SOAP parameters and call callServiceAsync; the matching handler later
   * re-enables the tiles. The other tiles start their screen directly. Where tiles are disabled by
   * a delayed task, the request has already started before that task runs.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnUltDel1:
        try {
          // The tiles are disabled 1000 ms after the tap by a task on the main looper, while the
          // request below starts at once.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 1000);

          selector = "UltDel";
          menuProgressBar.setVisibility(View.VISIBLE);
          // Seven named parameters for NetFinalDelivery. ConTodayDate and ConBranchId come from
          // the login reply parsed by loginChkHandler, and LD_ConStr is the connection string also
          // used in p_sl.
          PropertyInfo[] info1 = new PropertyInfo[7];

          info1[0] = new PropertyInfo();
          info1[0].setName("lcClientcode");
          info1[0].setValue(Constants.LD_UID);

          info1[1] = new PropertyInfo();
          info1[1].setName("ldPoaDate");
          info1[1].setValue(Constants.ConTodayDate);

          info1[2] = new PropertyInfo();
          info1[2].setName("lcFirmnumber");
          info1[2].setValue(Constants.ConLDFirmNum);

          info1[3] = new PropertyInfo();
          info1[3].setName("lcFinancialYear");
          info1[3].setValue(Constants.ConLDFinYrs);

          info1[4] = new PropertyInfo();
          info1[4].setName("lcBranchId");
          info1[4].setValue(Constants.ConBranchId);

          info1[5] = new PropertyInfo();
          info1[5].setName("lcDataString");
          info1[5].setValue(Constants.LD_ConStr);

          info1[6] = new PropertyInfo();
          info1[6].setName("lcMenuName");
          // The menu label is sent as a parameter value together with the request data.
          info1[6].setValue("LD Ultimate Delivery");

          callServiceAsync("NetFinalDelivery", info1);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);

          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }
        break;
      case R.id.btnCdslHolding:
        try {

          selector = "CdslHolding";

          // Only mainLayout is disabled here. cdslHoldingHandler re-enables it on a "99" reply,
          // together with the other tiles.
          mainLayout.setEnabled(false);
          menuProgressBar.setVisibility(View.VISIBLE);

          // The CDSL database login and password, firm and client code identify the holding whose
          // date is requested.
          PropertyInfo[] info = new PropertyInfo[4];

          info[0] = new PropertyInfo();
          info[0].setName("p_LoginName");
          info[0].setValue(Constants.CdslDatabaseId);

          info[1] = new PropertyInfo();
          info[1].setName("p_Password");
          info[1].setValue(Constants.CdslDatabasePwd);

          info[2] = new PropertyInfo();
          info[2].setName("p_nfirmnumber");
          info[2].setValue(Constants.ConCDSLFirmNo);

          info[3] = new PropertyInfo();
          info[3].setName("p_cClientCode");
          info[3].setValue(Constants.ConCDSLUsrId);

          callServiceAsync("GetHoldingDate", info);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnCdslTransaction:
        // The CDSL transaction and financial tiles and all three NSDL tiles open their screens
        // directly, with no request and no tile disabling.
        try {
          Intent intent = new Intent(LDMenus.this, CDSLTxnUsrIP.class);
          startActivity(intent);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnCdslFinancial:
        try {
          Intent intent = new Intent(LDMenus.this, CDSLFinStatUI.class);
          startActivity(intent);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnNsdlHolding:
        try {
          Intent intent = new Intent(LDMenus.this, NSDLHldUsrIP.class);
          startActivity(intent);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnNsdlTransaction:
        try {
          Intent intent = new Intent(LDMenus.this, NSDLTxnUsrIP.class);
          startActivity(intent);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnNsdlFinancial:
        try {
          Intent intent1 = new Intent(LDMenus.this, NSDLFinStatUI.class);
          startActivity(intent1);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnFinStat1:
        try {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 100);

          selector = "finStat";
          menuProgressBar.setVisibility(View.VISIBLE);

          // The statement after p_sl and '|' selects the exchange codes for the firm. For example,
          // firm F gives "...Where Firmnumber In ('F')".
          PQueryLedger = p_sl
              + "|Select Code From Exchange Where Firmnumber In ('"
              + Constants.ConLDFirmNum + "')";
          PropertyInfo[] info = new PropertyInfo[1];

          info[0] = new PropertyInfo();
          info[0].setName("p_SQL");
          info[0].setValue(PQueryLedger);

          callServiceAsync("LD_DataTable", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }
        break;
      case R.id.btnNCS1:
        try {

          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 100);

          selector = "NCS";
          menuProgressBar.setVisibility(View.VISIBLE);
          // Two statements joined by '~'. The first selects settlements from this user's trades
          // for the firm whose Op_Date is on or after, and whose Cl_Date is on or before,
          // ConTodayDate. The second lists the firm's products. ConTodayDate must be in dd/mm/yyyy
          // to fit the to_date mask.
          PQueryNCS = p_sl
              + "|select Distinct Sauda.Exchcode As Str1, Settle.Groupname As Str2, Sauda.Vallan As Str3, Settle.Groupcode As Str4,"
              + "Exchange.operation As Str5 from Settle, Sauda, Exchange where Sauda.Exchcode = Settle.Exchcode and Sauda.Egroup = Settle.Groupcode and Exchange.firmnumber=Settle.firmnumber and Exchange.code=Settle.Exchcode and "
              + "Sauda.Vallan = Settle.Vallan and Settle.Op_Date >=  to_date('"
              + Constants.ConTodayDate + "', 'dd/mm/yyyy') and "
              + "Settle.Cl_Date <= to_date('" + Constants.ConTodayDate
              + "', 'dd/mm/yyyy') and Sauda.Oowncode = '"
              + Constants.LD_UID + "' and Settle.Firmnumber='"
              + Constants.ConLDFirmNum + "' " + "Order by 1, 2, 3"
              + "~" + "select CPRODUCTDESCRIPTION as STR1,NPRODUCTCODE as STR2  from tblproduct where cFirmnumber in ('"
              + Constants.ConLDFirmNum + "')";
          PropertyInfo[] info = new PropertyInfo[1];

          info[0] = new PropertyInfo();
          info[0].setName("p_SQL");
          info[0].setValue(PQueryNCS);
          callServiceAsync("LD_DataTable", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);
        }
        break;
      case R.id.btnNDS1:
        try {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 100);

          selector = "NDS";

          menuProgressBar.setVisibility(View.VISIBLE);

          // Same shape as the NCS query, but on FoSauda and restricted to Egroup 'FU'. It is
          // stored in PQueryNCS, replacing any NCS query built earlier.
          PQueryNCS = p_sl
              + "|select Distinct FoSauda.Exchcode As Str1, Settle.Groupname As Str2, FoSauda.Vallan As Str3, Settle.Groupcode As Str4,"
              + "Exchange.operation As Str5 from Settle, FoSauda, Exchange where FoSauda.Exchcode = Settle.Exchcode and FoSauda.Egroup = Settle.Groupcode "
              + "and FoSauda.Egroup = 'FU' and Exchange.firmnumber=Settle.firmnumber and Exchange.code=Settle.Exchcode and FoSauda.Vallan = Settle.Vallan and "
              + "Settle.Op_Date >=  to_date('" + Constants.ConTodayDate
              + "', 'dd/mm/yyyy') and Settle.Cl_Date <= to_date('"
              + Constants.ConTodayDate
              + "', 'dd/mm/yyyy') and FoSauda.Oowncode = '"
              + Constants.LD_UID + "' and Settle.Firmnumber='"
              + Constants.ConLDFirmNum + "'" + " Order by 1, 2, 3" + "~"
              + "select CPRODUCTDESCRIPTION as STR1,NPRODUCTCODE as STR2  from tblproduct where cFirmnumber in ('"
              + Constants.ConLDFirmNum + "')";

          PropertyInfo[] info = new PropertyInfo[1];

          info[0] = new PropertyInfo();
          info[0].setName("p_SQL");
          info[0].setValue(PQueryNCS);
          callServiceAsync("LD_DataTable", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }
        break;
      case R.id.btnGCNOS1:
        try {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 100);

          selector = "GCNOS";

          menuProgressBar.setVisibility(View.VISIBLE);

          // Three '~'-joined statements: exchanges of level-1 firms whose csegmentpermitted is not
          // 'D', the firm's trimmed product names, and the firm's book types excluding group 'YC'.
          // The GDNOS tile builds the same text with csegmentpermitted equal to 'D'.
          PQueryGC = p_sl + "|";
          PQueryGC = PQueryGC
              + "select Exchange.code as STR1,Exchange.Operation as STR2,Exchange.Firmnumber as STR3 from Exchange,tblfirmcreation where "
              + "Exchange.csegmentpermitted!='D' and tblfirmcreation.cuserfirmcode=Exchange.Firmnumber and tblfirmcreation.nClientlevel=1 "
              + "order by 3,1~";
          PQueryGC = PQueryGC
              + "select Trim(CPRODUCTDESCRIPTION) as STR1,NPRODUCTCODE as STR2  from tblproduct where cFirmnumber='"
              + Constants.ConLDFirmNum + "' order by STR1~";
          PQueryGC = PQueryGC
              + "select Trim(booktype) as STR1,groupcode as STR2,code as STR3  from Exgroup where "
              + "Firmnumber='" + Constants.ConLDFirmNum
              + "' and groupcode <> 'YC' order by 3,1";

          PropertyInfo[] info = new PropertyInfo[1];

          info[0] = new PropertyInfo();
          info[0].setName("p_SQL");
          info[0].setValue(PQueryGC);
          callServiceAsync("LD_DataTable", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 100);
          Log.d("", e.toString());
        }
        break;
      case R.id.btnGDNOS1:
        try {

          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 100);

          selector = "GDNOS";

          menuProgressBar.setVisibility(View.VISIBLE);
          // Identical to the GCNOS query except for the csegmentpermitted test in the first
          // statement.
          PQueryGD = p_sl + "|";
          PQueryGD = PQueryGD
              + "select Exchange.code as STR1,Exchange.Operation as STR2,Exchange.Firmnumber as STR3 from Exchange,tblfirmcreation where "
              + "Exchange.csegmentpermitted='D' and tblfirmcreation.cuserfirmcode=Exchange.Firmnumber and tblfirmcreation.nClientlevel=1 "
              + "order by 3,1~";
          PQueryGD = PQueryGD
              + "select Trim(CPRODUCTDESCRIPTION) as STR1,NPRODUCTCODE as STR2  from tblproduct where cFirmnumber='"
              + Constants.ConLDFirmNum + "' order by STR1~";
          PQueryGD = PQueryGD
              + "select Trim(booktype) as STR1,groupcode as STR2,code as STR3  from Exgroup where "
              + "Firmnumber='" + Constants.ConLDFirmNum
              + "' and groupcode <> 'YC' order by 3,1";
          PropertyInfo[] info = new PropertyInfo[1];

          info[0] = new PropertyInfo();
          info[0].setName("p_SQL");
          info[0].setValue(PQueryGD);
          callServiceAsync("LD_DataTable", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }
        break;
      case R.id.btnRakUtilTab1:
        try {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);

            }
          }, 100);

          selector = "Rakshak";
          menuProgressBar.setVisibility(View.VISIBLE);

          // Five '|' fields like p_sl but without LD_PWD: firm, user id, connection string, year
          // label and firm again.
          String rakSql = Constants.ConLDFirmNum + "|" + Constants.LD_UID
              + "|" + Constants.LD_ConStr + "|" + Constants.ConLDFinYrs
              + "|" + Constants.ConLDFirmNum;

          // Thirteen named parameters for MoClientSnapShot. They include the Rakshak connection
          // string, the terminal and branch codes, and two booleans, Includespan true and
          // UseFoQuery false. rakSql goes last as p_sql.
          PropertyInfo[] info = new PropertyInfo[13];
          info[0] = new PropertyInfo();
          info[0].setName("p_UserId");
          info[0].setValue("LDBO");
          info[1] = new PropertyInfo();
          info[1].setName("p_UserPass");
          info[1].setValue("RAKSHAK_SERVICE_PASSWORD");
          info[2] = new PropertyInfo();
          info[2].setName("p_ConnectionString");
          info[2].setValue(Constants.IsRakshak);
          info[3] = new PropertyInfo();
          info[3].setName("p_DataString");
          info[3].setValue("~forgetme");
          info[4] = new PropertyInfo();
          info[4].setName("p_TransactionDate");
          info[4].setValue(Constants.ConTodayDate);
          info[5] = new PropertyInfo();
          info[5].setName("ClientCode");
          info[5].setValue(Constants.TerminalCode);
          info[6] = new PropertyInfo();
          info[6].setName("p_BranchCode");
          info[6].setValue(Constants.ConBranchId);
          info[7] = new PropertyInfo();
          info[7].setName("ComputerName");
          info[7].setValue("LD Mobile");
          info[8] = new PropertyInfo();
          info[8].setName("Includespan");
          info[8].setValue(true);
          info[9] = new PropertyInfo();
          info[9].setName("UseFoQuery");
          info[9].setValue(false);
          info[10] = new PropertyInfo();
          info[10].setName("p_Called");
          info[10].setValue("RAKSHAK_CALLER_KEY");
          info[11] = new PropertyInfo();
          info[11].setName("p_Type");
          info[11].setValue("S");
          info[12] = new PropertyInfo();
          info[12].setName("p_sql");
          info[12].setValue(rakSql);

          callServiceAsync("MoClientSnapShot", info);
        } catch (Exception e) {
          // Unlike the other request tiles, a failure while building this request also re-enables
          // the tiles.
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);
              ultDelLayout.setEnabled(true);
              finStatLayout.setEnabled(true);
              shortLongTermLayout.setEnabled(true);
              ncsLayout.setEnabled(true);
              ndsLayout.setEnabled(true);
              gcnosLayout.setEnabled(true);
              gdnosLayout.setEnabled(true);
              rakLayout.setEnabled(true);
              parentLayout.setEnabled(true);
              paymentReqLayout.setEnabled(true);
            }
          }, 10);
        }
        break;
      case R.id.btnContract1:
        // Disables the tiles at once, before the contract-note screen opens. They come back
        // through onResume when this activity resumes after being paused.
        ultDelLayout.setEnabled(false);
        finStatLayout.setEnabled(false);
        shortLongTermLayout.setEnabled(false);
        ncsLayout.setEnabled(false);
        ndsLayout.setEnabled(false);
        gcnosLayout.setEnabled(false);
        gdnosLayout.setEnabled(false);
        rakLayout.setEnabled(false);
        parentLayout.setEnabled(false);
        paymentReqLayout.setEnabled(false);

        Intent intent = new Intent();
        intent.setClass(LDMenus.this, LDContractNote.class);
        startActivity(intent);

        break;
      case R.id.PaymentReq1:
        try {
          // Sends eight parameters without disabling any tile; payHandler hides the bar when the
          // reply arrives. ConStartDt and ConEndDt come from the login reply.
          menuProgressBar.setVisibility(View.VISIBLE);
          selector = "Payment";

          PropertyInfo[] info = new PropertyInfo[8];

          info[0] = new PropertyInfo();
          info[0].setName("lcFirmNumber");
          info[0].setValue(Constants.ConLDFirmNum);

          info[1] = new PropertyInfo();
          info[1].setName("lcFinancialYear");
          info[1].setValue(Constants.ConLDFinYrs);

          info[2] = new PropertyInfo();
          info[2].setName("lcBranchId");
          info[2].setValue(Constants.ConBranchId);

          info[3] = new PropertyInfo();
          info[3].setName("lcClientcode");
          info[3].setValue(Constants.LD_UID);

          info[4] = new PropertyInfo();
          info[4].setName("lcLoginDate");
          info[4].setValue(Constants.ConTodayDate);

          info[5] = new PropertyInfo();
          info[5].setName("lcStartdate");
          info[5].setValue(Constants.ConStartDt);

          info[6] = new PropertyInfo();
          info[6].setName("lcEnddate");
          info[6].setValue(Constants.ConEndDt);

          info[7] = new PropertyInfo();
          info[7].setName("lcDataString");
          info[7].setValue(Constants.LD_ConStr);

          callServiceAsync("getClientBankDetails", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          e.getMessage();
        }
        break;
      case R.id.btnMkt1:
        try {
          // Disables the tiles 100 ms after the tap while getCompanyListable runs.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              shortLongTermLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);
            }
          }, 100);

          selector = "BuySell";
          menuProgressBar.setVisibility(View.VISIBLE);

          // Six parameters, including the menu label that names the offer-to-buy request.
          PropertyInfo[] info = new PropertyInfo[6];

          info[0] = new PropertyInfo();
          info[0].setName("lcFirmNumber");
          info[0].setValue(Constants.ConLDFirmNum);

          info[1] = new PropertyInfo();
          info[1].setName("lcClientCode");
          info[1].setValue(Constants.LD_UID);

          info[2] = new PropertyInfo();
          info[2].setName("lcMenuName");
          info[2].setValue("LD Offer To Buy");

          info[3] = new PropertyInfo();
          info[3].setName("lcDataString");
          info[3].setValue(Constants.LD_ConStr);

          info[4] = new PropertyInfo();
          info[4].setName("lcFinancialYear");
          info[4].setValue(Constants.ConLDFinYrs);

          info[5] = new PropertyInfo();
          info[5].setName("lcBranchId");
          info[5].setValue(Constants.ConBranchId);

          callServiceAsync("getCompanyListable", info);
        } catch (Exception e) {
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }
        break;
      case R.id.bnshortlongterm:
        try {
          Intent intent1 = new Intent(LDMenus.this, ShortLongTerm.class);
          startActivity(intent1);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnform10db:
        // The break is inside the try, so only a failed startActivity lets control reach the next
        // case.
        try {
          Intent intent2 = new Intent(LDMenus.this, Form10DB.class);
          startActivity(intent2);
          break;
        } catch (Exception e) {
          e.getMessage();
        }
        // on failure, continues with the next report screen
      case R.id.btnSpanMarginBreakup:
        try {
          Intent intent3 = new Intent(LDMenus.this, SpanMarginReport.class);
          startActivity(intent3);
          break;
        } catch (Exception e) {
          e.getMessage();
        }
        // on failure, continues with the next report screen
      case R.id.btnPortfolioReturns:
        try {
          Intent intent4 = new Intent(LDMenus.this,
              PortFolioReturnsUserIP.class);
          startActivity(intent4);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnfuturepurchased:
        try {
          // The delayed task also shows the bar again, which is already visible from the line
          // below it.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);
              menuProgressBar.setVisibility(View.VISIBLE);

            }
          }, 100);

          selector = "FuturePurchase";

          menuProgressBar.setVisibility(View.VISIBLE);
          // Six parameters for getAgeingAcrossYear. ConTodayDate is sent as the transaction date.
          PropertyInfo[] info = new PropertyInfo[6];

          info[0] = new PropertyInfo();
          info[0].setName("lcFirmNumber");
          info[0].setValue(Constants.ConLDFirmNum);

          info[1] = new PropertyInfo();
          info[1].setName("lcTransactionDate");
          info[1].setValue(Constants.ConTodayDate);

          info[2] = new PropertyInfo();
          info[2].setName("lcClientcode");
          info[2].setValue(Constants.LD_UID);

          info[3] = new PropertyInfo();
          info[3].setName("lcBranchId");
          info[3].setValue(Constants.ConBranchId);

          info[4] = new PropertyInfo();
          info[4].setName("lcFinancialYear");
          info[4].setValue(Constants.ConLDFinYrs);

          info[5] = new PropertyInfo();
          info[5].setName("lcDataString");
          info[5].setValue(Constants.LD_ConStr);
          callServiceAsync("getAgeingAcrossYear", info);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnNbfcFunding:
        try {

          // Besides the usual tiles, the delayed task also disables this NBFC tile, and the
          // NBFCFunding handler re-enables it.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

              ultDelLayout.setEnabled(false);
              finStatLayout.setEnabled(false);
              ncsLayout.setEnabled(false);
              ndsLayout.setEnabled(false);
              gcnosLayout.setEnabled(false);
              gdnosLayout.setEnabled(false);
              rakLayout.setEnabled(false);
              parentLayout.setEnabled(false);
              paymentReqLayout.setEnabled(false);
              nbfcFundingLayout.setEnabled(false);
              menuProgressBar.setVisibility(View.VISIBLE);

            }
          }, 100);

          selector = "NBFCFunding";

          menuProgressBar.setVisibility(View.VISIBLE);

          // Seven parameters. The start date comes from ConStartDt, which the login reply sets.
          PropertyInfo[] info = new PropertyInfo[7];

          info[0] = new PropertyInfo();
          info[0].setName("lcFirmNumber");
          info[0].setValue(Constants.ConLDFirmNum);

          info[1] = new PropertyInfo();
          info[1].setName("lcTodaysDate");
          info[1].setValue(Constants.ConTodayDate);

          info[2] = new PropertyInfo();
          info[2].setName("lcClientcode");
          info[2].setValue(Constants.LD_UID);

          info[3] = new PropertyInfo();
          info[3].setName("lcBranchId");
          info[3].setValue(Constants.ConBranchId);

          info[4] = new PropertyInfo();
          info[4].setName("lcFinancialYear");
          info[4].setValue(Constants.ConLDFinYrs);

          info[5] = new PropertyInfo();
          info[5].setName("lcStartdate");
          info[5].setValue(Constants.ConStartDt);

          info[6] = new PropertyInfo();
          info[6].setName("lcDataString");
          info[6].setValue(Constants.LD_ConStr);

          callServiceAsync("getNBFCFuncding", info);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnCashTrade:
        try {
          // Both trade tiles open NTradesUI and differ only in the TradeMenuName they set first.
          Constants.TradeMenuName = "Cash";
          Intent intent1 = new Intent(LDMenus.this, NTradesUI.class);
          startActivity(intent1);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnDerTrade:
        try {
          Constants.TradeMenuName = "Derivative";
          Intent intent1 = new Intent(LDMenus.this, NTradesUI.class);
          startActivity(intent1);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnClientMaster:
        try {
          // Disables only mainLayout; clientMasterHandler re-enables it and the other tiles.
          selector = "ClientMaster";

          mainLayout.setEnabled(false);
          menuProgressBar.setVisibility(View.VISIBLE);
          // Five parameters: firm, year, branch, client code and connection string.
          PropertyInfo[] info = new PropertyInfo[5];

          info[0] = new PropertyInfo();
          info[0].setName("lcFirmNumber");
          info[0].setValue(Constants.ConLDFirmNum);

          info[1] = new PropertyInfo();
          info[1].setName("lcFinancialYear");
          info[1].setValue(Constants.ConLDFinYrs);

          info[2] = new PropertyInfo();
          info[2].setName("lcBranchId");
          info[2].setValue(Constants.ConBranchId);

          info[3] = new PropertyInfo();
          info[3].setName("lcClientcode");
          info[3].setValue(Constants.LD_UID);

          info[4] = new PropertyInfo();
          info[4].setName("lcDataString");
          info[4].setValue(Constants.LD_ConStr);

          callServiceAsync("getClientMaster", info);
        } catch (Exception e) {
          e.getMessage();
          menuProgressBar.setVisibility(View.INVISIBLE);
          mainLayout.setEnabled(false);
        }
        break;
      case R.id.btnInPerson:
        try {
          // While cameraPermitted is false, the permission flow runs instead, and its grant path
          // shows the send-OTP dialog after 1000 ms.
          if (!cameraPermitted) {
            requestCameraPermission(MEDIA_TYPE_IMAGE);
          } else {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

              @Override
              public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(
                    LDMenus.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog
                    .setMessage("This option will send OTP on your registered device");
                // Send starts the OTP request through sendOtp; Cancel only closes the dialog.
                alertDialog.setButton2("Send",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {

                        sendOtp();
                      }
                    });
                alertDialog.setButton("Cancel",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                          int which) {
                        dialog.cancel();
                      }
                    });
                alertDialog.show();
              }
            }, 100);

          }
          break;
        } catch (Exception e) {
          e.getMessage();
          menuProgressBar.setVisibility(View.INVISIBLE);
        }
        // on failure, continues with the fund transfer screen
      case R.id.btnAtomPayment:
        try {
          Intent intent5 = new Intent(LDMenus.this, FundTransfer.class);
          startActivity(intent5);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
      case R.id.btnIpvStatus:
        try {
          // Uses the same five parameters as sendOtp but calls IPVStatus, so the reply goes to
          // IPVStatusHandler.
          selector = "IPVStatus";

          mainLayout.setEnabled(false);
          menuProgressBar.setVisibility(View.VISIBLE);

          PropertyInfo[] info = new PropertyInfo[5];

          info[0] = new PropertyInfo();
          info[0].setName("tcClientcode");
          info[0].setValue(Constants.LD_UID);

          info[1] = new PropertyInfo();
          info[1].setName("lcFirmnumber");
          info[1].setValue(Constants.ConLDFirmNum);

          info[2] = new PropertyInfo();
          info[2].setName("lcFinancialYear");
          info[2].setValue(Constants.ConLDFinYrs);

          info[3] = new PropertyInfo();
          info[3].setName("lcBranchId");
          info[3].setValue(Constants.ConBranchId);

          info[4] = new PropertyInfo();
          info[4].setName("lcDataString");
          info[4].setValue(Constants.LD_ConStr);

          callServiceAsync("IPVStatus", info);
        } catch (Exception e) {
          e.getMessage();
        }
        break;
    }
  }

  /**
   * Makes one web-service call on a fresh thread per request and sends the reply to the handler
   * chosen by selector. Routing uses selector as it is when the thread runs, so callers set it
   * first. Each branch resets selector to "" before calling, so a later call with no new selector
   * is not routed again. A selector that matches no branch makes no call and sends nothing, which
   * leaves the progress bar showing.
   */
  void callServiceAsync(final String methodName,
      final PropertyInfo[] info) {
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {

        try {
          if (selector == "LGCHK") {
            try {
              selector = "";
              // AndroidUtils.callWebService runs on this worker thread and returns the reply as a
              // String, which then travels to the handler as msg.obj.
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              // For the login check, the tiles are disabled 100 ms later on the main looper, while
              // the reply goes to loginChkHandler at once.
              new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                  ultDelLayout.setEnabled(false);
                  finStatLayout.setEnabled(false);
                  shortLongTermLayout.setEnabled(false);
                  ncsLayout.setEnabled(false);
                  ndsLayout.setEnabled(false);
                  gcnosLayout.setEnabled(false);
                  gdnosLayout.setEnabled(false);
                  parentLayout.setEnabled(false);
                  rakLayout.setEnabled(false);
                }
              }, 100);

              loginChkHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
            }
          } else if (selector == "UltDel") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              // The handler was created on the main thread, so the reply is processed there even
              // though it is sent from this worker thread.
              myHandler.sendMessage(msg);

            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              // Views may only change on the main thread, so every failure path hides the bar
              // through a main-looper post instead of directly.
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);

            }
          } else if (selector == "finStat") {
            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              finStatHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);
            }
          } else if (selector == "NCS") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;

              ncsHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);
            }
          } else if (selector == "NDS") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              ndsHandler.sendMessage(msg);

            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);
            }
          } else if (selector == "GCNOS") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              gcnosHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);
            }
          } else if (selector == "GDNOS") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              gdnosHandler.sendMessage(msg);

            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);
            }
          } else if (selector == "BuySell") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              BySellHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);
            }
          } else if (selector == "Rakshak") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              rakHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);

            }
          } else if (selector == "Payment") {
            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              payHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);

              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);

            }
          } else if (selector == "FuturePurchase") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              FuturePurchase.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);

            }
          } else if (selector == "NBFCFunding") {

            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              NBFCFunding.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);

                    }
                  }, 10);

            }
          } else if (selector == "ClientMaster") {
            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              clientMasterHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      // The client-master, IPV, IPV-status and CDSL-holding branches also
                      // re-enable mainLayout on failure, because their taps disabled it.
                      menuProgressBar.setVisibility(View.INVISIBLE);
                      mainLayout.setEnabled(true);
                    }
                  }, 10);

            }
          } else if (selector == "IPV") {
            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              IPVHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);
                      mainLayout.setEnabled(true);
                    }
                  }, 10);

            }
          } else if (selector == "IPVStatus") {
            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              IPVStatusHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);
                      mainLayout.setEnabled(true);
                    }
                  }, 10);

            }
          } else if (selector == "CdslHolding") {
            try {
              selector = "";
              String uiFl = AndroidUtils.callWebService(methodName, info);

              Message msg = new Message();
              msg.obj = uiFl;
              cdslHoldingHandler.sendMessage(msg);
            } catch (Exception e) {
              MyApplication.getInstance().trackException(e);
              Log.d("", e.toString());
              new Handler(Looper.getMainLooper())
                  .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      menuProgressBar.setVisibility(View.INVISIBLE);
                      mainLayout.setEnabled(true);
                    }
                  }, 10);

            }
          }
        } catch (Exception e) {
          // This outer catch covers any error outside the per-branch try blocks and hides the bar
          // the same way.
          MyApplication.getInstance().trackException(e);
          Log.d("", e.toString());
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              menuProgressBar.setVisibility(View.INVISIBLE);

            }
          }, 10);

        }

      }
    });
    thread.start();
  }

  /**
   * Leaves the menu. super and finish close this screen, and setting Cdsltxtpar to "Stop1" stops
   * pending replies from opening screens. If a saved login key exists for the current tab,
   * MainActivity restarts as a fresh task with TabSelection set for that tab. A pending
   * fingerprint flag is consumed by one more MainActivity start.
   */
  @Override
  public void onBackPressed() {
    try {
      super.onBackPressed();
      Constants.Cdsltxtpar = "Stop1";
      finish();
      prefs = getSharedPreferences(MyPASSWORD, MODE_PRIVATE);
      prefsEditor = prefs.edit();
      // Each tab checks its own saved key: "user" for LD, "cdsluser" for CDSL and "nsdluseruser"
      // for NSDL. With no matching key, the back press only closes this screen.
      if (prefs.getString("user", null) != null) {
        if (Constants.TabValue.equals("LD")) {
          Constants.TabSelection = "LD";

          Intent intent = new Intent();
          // NEW_TASK with CLEAR_TASK discards every activity in the task, so back from
          // MainActivity does not reach this menu again.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.setClass(LDMenus.this, MainActivity.class);
          startActivity(intent);
        }
      }
      if (prefs.getString("cdsluser", null) != null) {
        if (Constants.TabValue.equals("CDSL")) {
          Intent intent = new Intent();
          Constants.TabSelection = "CDSLMenu";
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.setClass(LDMenus.this, MainActivity.class);
          startActivity(intent);
        }
      }
      if (prefs.getString("nsdluseruser", null) != null) {
        if (Constants.TabValue.equals("NSDL")) {
          Intent intent = new Intent();
          Constants.TabSelection = "NSDLMenu";
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.setClass(LDMenus.this, MainActivity.class);
          startActivity(intent);
        }
      }
      // The flag is cleared before the start, so the extra MainActivity launch happens once per
      // set flag.
      if (Constants.isFingerprint) {
        Constants.isFingerprint = false;
        startActivity(new Intent(LDMenus.this, MainActivity.class));
      }

    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * After a pause, re-enables the tiles 100 ms later and clears pausechck. This is how tiles
   * disabled by a tap come back when a screen opened from the menu returns.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (pausechck) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

        @Override
        public void run() {
          ultDelLayout.setEnabled(true);
          finStatLayout.setEnabled(true);
          shortLongTermLayout.setEnabled(true);
          ncsLayout.setEnabled(true);
          ndsLayout.setEnabled(true);
          gcnosLayout.setEnabled(true);
          gdnosLayout.setEnabled(true);
          rakLayout.setEnabled(true);
          userProfileImage.setEnabled(true);
          paymentReqLayout.setEnabled(true);
          parentLayout.setEnabled(true);
          pausechck = false;
        }
      }, 100);

    }

  }

  /**
   * Shows the OTP entry dialog once IPVHandler has stored otpValue. Submit compares the trimmed
   * input with otpValue and opens VideoCapture on a match. Blank or wrong input only shows a toast
   * and leaves the dialog open. Resend clears the field, closes this dialog and calls sendOtp,
   * whose reply opens a fresh popup.
   */
  public void showOtpPopup() {

    final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.popup_otp_ipv);

    EditText edtOtp = dialog.findViewById(R.id.edtOtp);
    Button btnSubmitOTP = dialog
        .findViewById(R.id.btnSubmitOTP);
    Button btnresendOTP = dialog.findViewById(R.id.btnresendOTP);
    TextView txtCancel = dialog.findViewById(R.id.txtCancel);

    // <<------Listeners------>>

    txtCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });

    btnresendOTP.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The field is cleared before the dialog closes, although a new dialog with its own field
        // replaces it.
        edtOtp.setText("");
        edtOtp.clearFocus();
        dialog.cancel();
        sendOtp();
      }
    });

    btnSubmitOTP.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!edtOtp.getText().toString().trim().isEmpty()) {
          // The comparison is exact after trimming, so " 1234 " matches an otpValue of "1234", but
          // a different case or length does not.
          if (edtOtp.getText().toString().trim().equals(otpValue)) {
            Intent intent = new Intent(LDMenus.this, VideoCapture.class);
            startActivity(intent);
            // The dialog is closed only on success, so the user can retry a wrong code without
            // asking for a new one.
            dialog.cancel();
          } else {
            Toast.makeText(LDMenus.this, "Please enter valid OTP",
                Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(LDMenus.this, "Please enter valid OTP",
              Toast.LENGTH_LONG).show();
        }

      }
    });

    dialog.show();

  }

  /**
   * Requests an OTP with the same five parameters as the IPV-status tile, sent to IPVOtp under
   * selector "IPV" so that IPVHandler receives the reply. It disables mainLayout, which IPVHandler
   * re-enables on every outcome.
   */
  public void sendOtp() {

    mainLayout.setEnabled(false);
    selector = "IPV";
    menuProgressBar.setVisibility(View.VISIBLE);

    PropertyInfo[] info = new PropertyInfo[5];

    info[0] = new PropertyInfo();
    info[0].setName("tcClientcode");
    info[0].setValue(Constants.LD_UID);

    info[1] = new PropertyInfo();
    info[1].setName("lcFirmnumber");
    info[1].setValue(Constants.ConLDFirmNum);

    info[2] = new PropertyInfo();
    info[2].setName("lcFinancialYear");
    info[2].setValue(Constants.ConLDFinYrs);

    info[3] = new PropertyInfo();
    info[3].setName("lcBranchId");
    info[3].setValue(Constants.ConBranchId);

    info[4] = new PropertyInfo();
    info[4].setName("lcDataString");
    info[4].setValue(Constants.LD_ConStr);

    callServiceAsync("IPVOtp", info);
  }

  /**
   * Character.toChars gives two chars for a code point above U+FFFF and one char otherwise; an
   * invalid code point throws IllegalArgumentException.
   */
  public String getEmojiByUnicode(int unicode) {
    return new String(Character.toChars(unicode));
  }

  /**
   * Sets the flag that makes the next onResume re-enable the tiles.
   */
  @Override
  protected void onPause() {
    super.onPause();
    pausechck = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    finish();
  }

  /**
   * Asks for camera, storage-write and audio permissions through Dexter. If all are granted and
   * the request code is MEDIA_TYPE_IMAGE, the send-OTP dialog appears after 1000 ms. A permanent
   * denial shows a toast and the settings alert. Any other denial calls this method again, so the
   * request repeats until the user grants everything or denies permanently.
   */
  private void requestCameraPermission(final int requestCode) {
    Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO)
        .withListener(new MultiplePermissionsListener() {
          @Override
          public void onPermissionsChecked(
              MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
              if (requestCode == MEDIA_TYPE_IMAGE) {
                new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {

                      @Override
                      public void run() {
                        AlertDialog alertDialog =
                            new AlertDialog.Builder(LDMenus.this).create();
                        alertDialog.setTitle("Alert");
                        alertDialog.setCancelable(false);
                        // This dialog's text adds a note about inactive clients, unlike the dialog
                        // the in-person tile shows when cameraPermitted is true.
                        alertDialog.setMessage(
                            "This option will send OTP on your registered device\n\nNote:- This option is available only for inactive client");
                        alertDialog.setButton2("Send",
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,
                                  int which) {

                                sendOtp();
                              }
                            });
                        alertDialog.setButton("Cancel",
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,
                                  int which) {
                                dialog.cancel();
                              }
                            });

                        alertDialog.show();
                      }
                    }, 1000);

              }

            } else if (report
                .isAnyPermissionPermanentlyDenied()) {
              Toast.makeText(LDMenus.this, "Permission denied",
                  Toast.LENGTH_SHORT).show();

              showPermissionsAlert();
            } else {
              // Recursing asks again with the same request code, so a granted retry still reaches
              // the OTP dialog.
              requestCameraPermission(requestCode);
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(
              List<PermissionRequest> permissions,
              PermissionToken token) {

            // Continuing the token shows the system permission dialog again instead of pausing for
            // a rationale screen.
            token.continuePermissionRequest();
          }
        }).check();
  }

  /**
   * Offers to open the app's system settings through CameraUtils.openSettings, where permanently
   * denied permissions can be granted. CANCEL only closes the dialog.
   */
  private void showPermissionsAlert() {
    new android.support.v7.app.AlertDialog.Builder(this).setTitle("Permissions required!")
        .setMessage(
            "Camera needs few permissions to work properly. Grant them in settings.")
        .setPositiveButton("GOTO SETTINGS",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                  int which) {
                CameraUtils.openSettings(LDMenus.this);
              }
            })
        .setNegativeButton("CANCEL",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                  int which) {
              }
            })
        .show();
  }

}
