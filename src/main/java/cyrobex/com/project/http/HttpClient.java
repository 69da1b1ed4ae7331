/*
 * Sends GET and POST requests to the configured server through one shared OkHttp client and
 * returns results on the main thread. Both request and post build the URL by appending the path,
 * minus its first character, to ApiConfig's base URL, and then hand a Request.Builder to execute.
 * execute adds the SignToken header when a token is stored and enqueues the call. A response body
 * is parsed as {Code, Msg, Data}. The callback then gets onSuccess first, followed by exactly one
 * of onDataError, onResult or onFailure. A transport error calls onNetworkError instead.
 */
package cyrobex.com.project.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import cyrobex.com.project.utils.KeyboardUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求:后台线程执行,主线程回调
 * 返回格式 {"Code":0,"Msg":"","Data":...}
 */
public class HttpClient {

    /**
     * One client shared by every call, so OkHttp pools connections and threads across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp's enqueue callbacks run on a background thread, so each result is posted through this
     * main-looper handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GET请求,参数拼接到地址后
     */
    public static void request(Context context, String path, Map<String, ?> params, HttpCallback callback, RequestType type) {
        // path must start with "/", because substring(1) drops that character and the base URL
        // already ends with "/". For example, "base/" + "/system?x" gives "base/system?x". A query
        // already in path is kept, and params are appended after it. HttpUrl.parse returns null
        // for an invalid URL, and newBuilder then throws.
        HttpUrl.Builder url = HttpUrl.parse(ApiConfig.getBaseUrl() + path.substring(1)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null". addQueryParameter
                // encodes each key and value.
                url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        execute(context, new Request.Builder().url(url.build()), callback, type);
    }

    /**
     * POST请求,body以JSON提交
     */
    public static void post(Context context, String path, Object body, HttpCallback callback, RequestType type) {
        // serializeNulls writes null fields as JSON null instead of dropping them.
        String json = new GsonBuilder().serializeNulls().create().toJson(body);
        execute(context, new Request.Builder().url(ApiConfig.getBaseUrl() + path.substring(1))
                .post(RequestBody.create(MediaType.parse("application/json"), json)), callback, type);
    }

    /**
     * 检查版本
     */
    public static void request(Context context, HttpCallback callback) {
        // Fixed version check: a GET with no parameters, tagged CHECK_SEVER_VERSIOIN so the
        // callback can tell it apart.
        request(context, "/system?action=getversion", null, callback, RequestType.CHECK_SEVER_VERSIOIN);
    }

    private static void execute(Context context, Request.Builder builder, final HttpCallback callback, final RequestType type) {
        // The token is read on every request, so a token saved after login is sent on the next
        // call. A null or empty token means no header is added.
        String token = KeyboardUtils.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.header("SignToken", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getMessage can be null, in which case String.valueOf passes the text
                        // "null".
                        callback.onNetworkError(type, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body. It runs here on the OkHttp thread, not later in
                // the posted Runnable.
                final String body = response.body().string();
                String code = null, msg = null, data = null;
                try {
                    // Any parse problem ends in the catch and leaves code null, which later routes
                    // to onDataError. Examples are a body that is not JSON, one that is not an
                    // object, or a missing or non-numeric Code.
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    code = String.valueOf(json.get("Code").getAsInt());
                    msg = json.has("Msg") ? json.get("Msg").getAsString() : "";
                    JsonElement element = json.get("Data");
                    // String Data is passed raw, and any other Data is passed as its JSON text.
                    // For example, "Data":"abc" gives abc, "Data":[1] gives [1], and a missing
                    // Data gives "null".
                    data = element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                            ? element.getAsString() : String.valueOf(element);
                } catch (Exception e) {
                    code = null;
                }
                // Copied into final locals so the Runnable can capture them.
                final String resultCode = code, resultMsg = msg, resultData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onSuccess gets the raw body for every HTTP response, even one with a
                        // non-zero Code or an unparsable body, before the specific callback runs.
                        callback.onSuccess(type, body);
                        if (resultCode == null) {
                            callback.onDataError(type, body);
                        } else if (resultCode.equals("0")) {
                            callback.onResult(type, resultData);
                        } else {
                            callback.onFailure(type, resultCode, resultMsg);
                        }
                    }
                });
            }
        });
    }
}
