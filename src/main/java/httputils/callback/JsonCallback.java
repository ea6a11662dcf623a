/*
 * Parses a response envelope with code, message and data fields. The code and message are stored
 * for the getters, and data is converted to T with Gson, using the Class or Type given to the
 * constructor. Code 200 yields the result, and any other code throws IllegalStateException
 * carrying the code and message. An empty body returns null.
 */
package httputils.callback;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * ===============Description===============
 * JSON数据回调
 * ===========================================
 */
public abstract class JsonCallback<T> extends SignedCallback<T> {

    /**
     * Only one of clazz and type is set, depending on which constructor ran.
     */
    private Class<T> clazz;
    private Type type;
    /**
     * Hold the values from the last parsed response: 0 and null before any response. The three
     * message getters and the two code getters return the same two fields.
     */
    private int code;
    private String message;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        T result = null;

        String body = response.body().string();
        if (!TextUtils.isEmpty(body)) {
            JSONObject jsonObject = new JSONObject(body);
            String msg = jsonObject.optString("message", "");
            // A body without a code counts as success, because the default is 200.
            int code = jsonObject.optInt("code", 200);
            // optString returns nested JSON objects or arrays as their JSON text, which Gson then
            // parses again below.
            String data = jsonObject.optString("data", "");

            this.message = msg;
            this.code = code;
            Log.e("message", message);
            switch (code) {
                case 200:
                    if (clazz == String.class) {
                        // Returns the raw data text with no parsing.
                        result = (T) data;
                    } else if (clazz != null) {
                        result = new Gson().fromJson(data, clazz);
                    } else if (type != null) {
                        result = new Gson().fromJson(data, type);
                    } else {
                        // Reached only when both clazz and type are null. The error is shown as a
                        // toast posted through the library's delivery, and the result stays null.
                        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OkHttpUtils.getContext(), "错误代码：" + code + "，错误信息：" + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                // These codes only change the message prefix; like the default case, they throw.
                case 10:
                case 400:
                case 404:
                    throw new IllegalStateException("代码：" + code + "，信息：" + msg);
                default:
                    //直接将服务端的错误信息抛出
                    throw new IllegalStateException("错误代码：" + code + "，错误信息：" + msg);
            }
        }

        return result;
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
    }

}
