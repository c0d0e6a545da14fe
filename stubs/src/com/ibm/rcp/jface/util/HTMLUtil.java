/* Replacement for the Notes client's HTML helper (com.ibm.rcp.jface.util), handing on to Apache Commons Text. */
package com.ibm.rcp.jface.util;

import org.apache.commons.text.StringEscapeUtils;

public class HTMLUtil {

    public static String unescapeHtml(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
