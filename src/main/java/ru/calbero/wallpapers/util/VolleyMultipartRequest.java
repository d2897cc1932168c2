/*
 * getBody builds the whole body in memory: one part per text parameter from getParams(), then one
 * part per DataPart from getByteData(), and finally the closing delimiter. Subclasses supply the
 * content by overriding those two methods, and either may return null to skip its group.
 * getBodyContentType advertises the same boundary, so the receiver can split the parts. Responses
 * are not parsed: the raw NetworkResponse goes to the listener, with its cache headers read.
 */
package ru.calbero.wallpapers.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: the text fields of getParams() and the
 * files of getByteData(). The listener receives the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Taken from the clock once per request; both the body and the content type read this field,
     * so they always agree. A part whose content contains this text would be split there by the
     * receiver.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // The default null means no file parts, so getBody writes only the text fields.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // With key "title" and value "Sea", this writes the boundary line, then
                    // Content-Disposition: form-data; name="title", a blank line, Sea, and a CRLF.
                    writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"; filename=\"" + part.getFileName()
                            + "\"\r\nContent-Type: " + part.getType() + "\r\n\r\n");
                    // The file bytes are written raw; only headers and delimiters go through UTF-8
                    // encoding.
                    out.write(part.getContent());
                    // This CRLF ends the file data, so the next boundary starts on its own line.
                    writeText(out, "\r\n");
                }
            }
            // The closing delimiter carries two trailing dashes; it tells the receiver that no
            // more parts follow.
            writeText(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // write(byte[]) declares IOException, but Volley's getBody may throw only
            // AuthFailureError, so the exception is wrapped.
            throw new AuthFailureError("Ошибка формирования запроса", e);
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Parsing the cache headers lets Volley's cache store the response under the usual HTTP
        // rules.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the body: its name, bytes and content type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content) {
            // A file given no type is labelled application/octet-stream.
            this(fileName, content, "application/octet-stream");
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
