/*
 * Checks the profile screen that PaymentRequest hosts in two ways: reached from LDMenus after a
 * real sign-in, and opened with Constants.ProfileFile set directly. Each test waits for the
 * RSTpgBarMenu progress bar to turn invisible, which marks the end of filling. It then compares
 * the raw text, and for masked fields the text as displayed through the transformation method. The
 * cases cover null JSON values, a row missing keys, an empty profile, and an empty profile whose
 * screen is destroyed at once.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.sytavel.Common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** PaymentRequest's ClientInfo shows the profile LDMenus' payHandler stores (reply field 3). */
public class ClientInfoTest extends ServerTestCase {

    /** A profile the server never sends, put where payHandler puts it. */
    private View open(String profile) {
        // This is set before the activity is built, so the value is already in place when the
        // screen reads it. The decor view covers the whole window for id lookups.
        Constants.ProfileFile = profile;
        return Robolectric.buildActivity(PaymentRequest.class).setup().get().getWindow().getDecorView();
    }

    /** What the screen draws: masked fields go through their transformation. */
    private static String shown(View root, int id) {
        TextView view = root.findViewById(id);
        // getText holds the real value, and only the transformation gives what the user sees, so
        // masked fields compare as asterisks.
        return view.getTransformationMethod().getTransformation(view.getText(), view).toString();
    }

    @Test
    public void profileShownWithMaskedFields() {
        signInLd();
        View root = openFromMenus(R.id.PaymentReq1).getWindow().getDecorView();
        // Text is read only after the progress bar hides, so a screen that is still filling cannot
        // give false empties.
        waitUntil(() -> root.findViewById(R.id.RSTpgBarMenu).getVisibility() == View.INVISIBLE);
        assertEquals("Rahul Sharma", text(root, R.id.cName));
        assertEquals("T1001", text(root, R.id.terminalCode));
        assertEquals("Active", text(root, R.id.cStatus));
        assertEquals("Mumbai", text(root, R.id.city));
        assertEquals("400050", text(root, R.id.pincode));
        assertEquals("23/07/1985", text(root, R.id.dob));
        // The PAN text still holds the full value, while its displayed form is one asterisk per
        // character: ten here.
        assertEquals("ABCPS1234K", text(root, R.id.pan));
        assertEquals("**********", shown(root, R.id.pan));
        assertEquals("**********", shown(root, R.id.mobile));
        assertEquals("********", shown(root, R.id.telephone));
        // An empty field stays empty through the mask, because one asterisk is added per character
        // and there are none.
        assertEquals("", shown(root, R.id.telephone2));
    }

    @Test
    public void nullsReadAsNaAndBadProfilesShowNothing() {
        signInLd();
        // This profile has nulls for ADDRESS2, TEL2 and DDATEOFBIRTH, empty strings for ADDRESS3
        // and TEL3, and a numeric PINCODE.
        View root = open("{\"GT\":[{\"CTERMCODE\":\"T1002\",\"ADDRESS1\":\"7 Lake Road\",\"ADDRESS2\":null,\"ADDRESS3\":\"\","
                + "\"CITY\":\"Pune\",\"PINCODE\":411007,\"COUNTRY\":\"India\",\"TEL1\":\"25887766\",\"TEL2\":null,\"TEL3\":\"\","
                + "\"MOBILE\":\"9890098900\",\"CSTATE\":\"Maharashtra\",\"PANGIR\":\"BCDPN5678L\",\"DDATEOFBIRTH\":null,"
                + "\"EMAIL\":\"priya.nair@mail.example\",\"CODE\":\"1002\",\"CSTATUS\":\"Inactive\"}]}");
        waitUntil(() -> root.findViewById(R.id.RSTpgBarMenu).getVisibility() == View.INVISIBLE);
        // Both a null telephone and a null date of birth are expected to read NA.
        assertEquals("NA", text(root, R.id.telephone1));
        assertEquals("NA", text(root, R.id.dob));
        assertEquals("Inactive", text(root, R.id.cStatus));

        // A row missing every other key is expected to show nothing at all, not even the terminal
        // code it does carry.
        View missing = open("{\"GT\":[{\"CTERMCODE\":\"T1002\"}]}");
        waitUntil(() -> missing.findViewById(R.id.RSTpgBarMenu).getVisibility() == View.INVISIBLE);
        assertEquals("", text(missing, R.id.terminalCode));

        // An empty profile is expected to end in this toast, with the progress bar hidden.
        View empty = open("");
        waitUntil(() -> "Something went Wrong Please Try Later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.RSTpgBarMenu).getVisibility());

        // the screen left within the toast's one-second delay
        ShadowToast.reset();
        // ProfileFile is still empty from the case above. The new screen is paused, stopped and
        // destroyed at once, and the toast is still expected afterwards.
        Robolectric.buildActivity(PaymentRequest.class).setup().pause().stop().destroy();
        waitUntil(() -> "Something went Wrong Please Try Later".equals(ShadowToast.getTextOfLatestToast()));
    }
}
