// Stand-in for the recording SDK's QupaiHttpFinal (qupai httpfinal): the SDK's HTTP client, handed
// on to okhttp3.
package com.duanqu.qupai.httpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class QupaiHttpFinal {
    private static QupaiHttpFinal instance;
    private OkHttpClient client;

    public static synchronized QupaiHttpFinal getInstance() {
        if (instance == null) instance = new QupaiHttpFinal();
        return instance;
    }

    public synchronized void initOkHttpFinal() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
    }
}
