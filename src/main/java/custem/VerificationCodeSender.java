/*
 * Posts a phone number as "mobile" to the send-code URL and shows a toast with the result message
 * or the error message. send and sendCode do the same thing, and each call records the number in
 * the phone field before the request. The context is kept only so the callback can reach its
 * application context for toasts.
 */
package custem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import util.ApiConfig;

/**
 * Asks the API server to send an SMS verification code to a phone number; the code is then typed
 * into the login or password dialog, which sends it on for checking.
 */
public class VerificationCodeSender {

    private String phone;
    private Context context;

    public VerificationCodeSender(String phone, Context context) {
        this.phone = phone;
        this.context = context;
    }

    public void send(String phone) {
        this.phone = phone;
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        // Returns at once; the outcome arrives later in CodeCallback.
        new HttpRequests(ApiConfig.Urls.sendCodeUrl).postParams(params, new CodeCallback(String.class), false);
    }

    public void sendCode(String phone) {
        send(phone);
    }

    private class CodeCallback extends JsonCallback<String> {
        CodeCallback(Class<String> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
            // The parsed body s is not shown; the toast uses JsonCallback's message. The
            // application context keeps the toast from holding on to the screen that started the
            // request.
            Toast.makeText(context.getApplicationContext(), getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(context.getApplicationContext(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
