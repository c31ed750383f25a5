/*
 * Talks to the back end over plain HttpURLConnection. callWebService builds a SOAP envelope by
 * hand, posts it, and takes the method's result element out of the reply DOM. getXMLStream and
 * getZipStream fetch files from the download base URL through openFile and readAll. No failure is
 * thrown to the caller: SOAP calls return a text describing the error, and file reads return null.
 * showPopup lets the background workers that make these calls report to the user on the main
 * thread; the methods share only the TIMEOUT constant.
 */
package com.sytavel.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AndroidUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout of every connection here, so a
     * stalled server makes a call fail after about 30 seconds per phase instead of hanging.
     */
    private static final int TIMEOUT = 30000;

    /**
     * SOAP 1.1 call of the named method on Constants.SERVER_URL. Returns the text of
     * <methodResult>, or on failure the text the screens compare.
     */
    public static String callWebService(String method, PropertyInfo[] params) {
        // Declared outside the try so the UnknownHostException branch can name the host; it stays
        // empty if the URL fails to parse first.
        String host = "";
        try {
            StringBuilder body = new StringBuilder();
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            body.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
            // The request element is the method name in the service namespace, and each parameter
            // becomes a child element named after its PropertyInfo, in array order; for example
            // method "Ping" with one parameter id=5 gives <Ping xmlns="..."><id>5</id></Ping>.
            body.append("<").append(method).append(" xmlns=\"").append(escape(Constants.NAME_SPACE)).append("\">");
            for (PropertyInfo p : params) {
                Object value = p.getValue();
                body.append("<").append(p.getName()).append(">");
                // A null value is sent as an empty element; values are escaped so that & or < in
                // user input cannot break the envelope.
                body.append(escape(value == null ? "" : value.toString()));
                body.append("</").append(p.getName()).append(">");
            }
            body.append("</").append(method).append("></soap:Body></soap:Envelope>");
            // Encoded once so that the exact byte count is known for fixed-length streaming; the
            // count must match the bytes written or the request fails.
            byte[] data = body.toString().getBytes("UTF-8");

            URL url = new URL(Constants.SERVER_URL);
            host = url.getHost();
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is the namespace, then the contract name and method, joined with only the
            // slash before the method, so NAME_SPACE supplies its own trailing separator.
            con.setRequestProperty("SOAPAction", Constants.NAME_SPACE + "ILdMobileService/" + method);
            // Streams the body instead of buffering it and sends the Content-Length up front.
            con.setFixedLengthStreamingMode(data.length);
            OutputStream out = con.getOutputStream();
            out.write(data);
            out.close();

            // getResponseCode sends the request and waits; any status other than 200, including a
            // 500 carrying a SOAP fault, becomes an IOException whose text the generic catch
            // returns, e.g. "java.io.IOException: HTTP request failed, HTTP status: 500".
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = con.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getElementsByTagNameNS; the "*" wildcard then
            // finds <methodResult> whatever namespace the server puts it in.
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            in.close();
            con.disconnect();
            NodeList result = doc.getElementsByTagNameNS("*", method + "Result");
            // A reply with no result element gives an empty string, not an error text.
            if (result.getLength() == 0) {
                return "";
            }
            // getTextContent joins all text under the element, so a result holding nested XML
            // comes back as its text only, without markup.
            return result.item(0).getTextContent();
        } catch (SocketTimeoutException e) {
            // The two network failures return fixed texts, and everything else returns the
            // exception's own toString; callers tell success from failure only by comparing these
            // strings.
            return "java.net.SocketTimeoutException";
        } catch (UnknownHostException e) {
            return "java.net.UnknownHostException: Unable to resolve host \"" + host + "\": No address associated with hostname";
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The text of the file FILE_DOWNLOAD_URL + name, or null when it can't be read. */
    public static String getXMLStream(String name) {
        try {
            InputStream in = openFile(name);
            // The whole body is read into memory before decoding, so a multi-byte UTF-8 character
            // split across reads still decodes correctly; any failure, an HTTP error status
            // included, gives null.
            String text = new String(readAll(in), "UTF-8");
            in.close();
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the entry in the zip file FILE_DOWNLOAD_URL + name, or null when it can't be read. */
    public static String getZipStream(String name) {
        try {
            ZipInputStream zip = new ZipInputStream(openFile(name));
            // Only the first entry of the archive is read, and readAll stops at the end of that
            // entry; an archive with no entries gives null.
            if (zip.getNextEntry() == null) {
                zip.close();
                return null;
            }
            String text = new String(readAll(zip), "UTF-8");
            zip.close();
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows the text in an alert; posted to the main thread, so workers may call it. */
    public static void showPopup(final Context context, final String text) {
        // Posting to the main looper runs the dialog code on the UI thread whatever thread calls;
        // the context must still be able to show a dialog when the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage(text);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Returns the raw response stream, which the caller owns and closes; getInputStream throws for
     * an HTTP error status, and that is the only status check.
     */
    private static InputStream openFile(String name) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(Constants.FILE_DOWNLOAD_URL + name).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        return con.getInputStream();
    }

    /**
     * Copies in 8 KB chunks until read returns -1; a 20000-byte body takes at least three reads,
     * e.g. 8192, 8192 and 3616 bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The ampersand must be replaced first, otherwise the & of "&lt;" would become "&amp;lt;"; for
     * example "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
