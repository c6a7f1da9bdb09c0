/*
 * Volley request that logs its URL, decodes the response body to text, logs that text, and turns
 * it into an object of the given class with Gson. The parsed object reaches the success listener,
 * and decode or JSON errors reach the error listener as a ParseError. The two constructors differ
 * only in whether they create a new Gson or use the one passed in.
 */
package kr.co.branetor.world.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.KBSWorldAppManager;

public class GsonRequest<T> extends Request<T> {

    private final Gson mGson;
    private final Class<T> mClazz;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;
    /**
     * Used only as the tag passed to writeLog with the URL and with the response body.
     */
    private final String mRequest;
    protected static final String TYPE_UTF8_CHARSET = "charset=UTF-8";

    public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener, String request) {
        // The request is always sent to Volley as GET; the method argument is not passed on.
        super(Method.GET, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mParams = params;
        mGson = new Gson();
        mRequest = request;
        // 5 second timeout with 2 retries; a backoff multiplier of 1 keeps each retry's timeout at
        // 5 seconds.
        setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1f));

        KBSWorldAppManager appManager = KBSWorldApp.getAppManager();
        // write log
        if(appManager != null) appManager.writeLog(url, mRequest);
    }

    public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener, Gson gson, String request) {
        super(Method.GET, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mParams = params;
        mGson = gson;
        mRequest = request;

        setRetryPolicy(new DefaultRetryPolicy(5000,2, 1f));

        KBSWorldAppManager appManager = KBSWorldApp.getAppManager();

        // write log
        if(appManager != null) appManager.writeLog(url, mRequest);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the object that parseNetworkResponse produced on success.
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Adds a UTF-8 charset so that parseCharset has one to find. "application/json"
            // becomes "application/json;charset=UTF-8", which gives "UTF-8". A charset the server
            // already sent comes first and is used instead.
            final String mimeType = response.headers.get("Content-Type") + ";" + TYPE_UTF8_CHARSET;
            response.headers.put("Content-Type", mimeType);
            String endcoding = HttpHeaderParser.parseCharset(response.headers);
            String json = new String(response.data, endcoding);
            KBSWorldApp.getAppManager().writeLog(json, mRequest);
            // The cache entry is built from the response headers, so Volley's caching follows what
            // the server sent.
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
