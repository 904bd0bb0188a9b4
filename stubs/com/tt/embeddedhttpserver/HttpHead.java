/*
 * Replacement for the embedded HTTP server library com.tt.embeddedhttpserver, which no registry
 * serves: written here from what the app calls.
 */
package com.tt.embeddedhttpserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** The request line and headers of an HTTP request. */
public class HttpHead {

    private String method;
    private String path;
    // names in lower case
    private Map<String, String> headers = new HashMap<String, String>();

    /** Reads the head up to its empty line; null when the connection ends before a request line. */
    static HttpHead read(InputStream input) throws IOException {
        String line = readLine(input);
        if (line == null || line.split(" ").length < 2) {
            return null;
        }
        HttpHead head = new HttpHead();
        head.method = line.split(" ")[0];
        head.path = line.split(" ")[1];
        while ((line = readLine(input)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                head.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return head;
    }

    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getHeader(String name) {
        return headers.get(name.toLowerCase(Locale.US));
    }

    /** The date as HTTP writes it, e.g. "Sun, 06 Nov 1994 08:49:37 GMT". */
    public static String getDateHeader(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public static String getServerHeader() {
        return "EmbeddedHttpServer";
    }
}
