/*
 * DOM helpers: getDocument turns a stream into a Document, and getValue reads one element's text
 * from it.
 */
package com.sytavel.Common;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLDOMParser {

    /** Parses the stream; null when it is not well-formed XML. */
    public Document getDocument(InputStream inputStream) {
        try {
            // The factory is not namespace aware, so tag names are matched as written, prefix
            // included; parse errors are logged and swallowed.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        } catch (Exception e) {
            Log.e("XMLDOMParser", e.toString());
            return null;
        }
    }

    /** The text of the first child element named tag, or "" when there is none. */
    public String getValue(Element item, String tag) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, so a deeper element with the same name can be the one returned.
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
