/*
 * Runs EduAiRetrofitHelper's Retrofit service against a JDK HttpServer on a loopback port and
 * checks which DataResponseCallback method each response reaches. The server answers by path: ok
 * returns error 0 with an object, err returns error 8 with a message, and any other path returns
 * error 0 with an array where an object is expected. call() enqueues one request and then polls
 * the main looper for up to 5 s until a callback sets mResult. The last check stops the server to
 * cover a failed connection.
 */
package com.baidu.eduai.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.sdk.http.net.DataResponseCallback;
import com.baidu.eduai.sdk.http.net.ResponseException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The response envelope through the app's own Retrofit plumbing, against a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class EduAiRetrofitHelperTest {
    /**
     * A GET with a path parameter lets one method reach every route the server answers.
     */
    interface Api {
        @GET("{name}")
        Call<DataResponseInfo<Item>> get(@Path("name") String name);
    }

    static class Item {
        /**
         * The only payload field read, and it is filled only by the ok response.
         */
        String title;
    }

    private HttpServer mServer;
    private String mResult;
    private String mSetting;

    @Before
    public void setUp() throws Exception {
        // This test's own server answers, not the replacement server the setting names.
        mSetting = System.getProperty("eduai.server");
        System.clearProperty("eduai.server");
        // Port 0 lets the system pick a free port, which the test reads back to build the base
        // URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Drops the leading slash, so the path /ok gives ok.
            String name = exchange.getRequestURI().getPath().substring(1);
            String body = name.equals("ok") ? "{\"error\":0,\"errmsg\":\"\",\"data\":{\"title\":\"t\"}}"
                    : name.equals("err") ? "{\"error\":8,\"errmsg\":\"no user\",\"data\":{}}" : "{\"error\":0,\"errmsg\":\"\",\"data\":[1]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sending the exact length first gives the client a fixed-length body to read to its
            // end.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        mServer.stop(0);
        if (mSetting != null) {
            System.setProperty("eduai.server", mSetting);
        }
    }

    private String call(String baseUrl, String name) throws InterruptedException {
        // Cleared so that the poll below waits for this call's result, not the previous one's.
        mResult = null;
        EduAiRetrofitHelper.newRetrofitService(baseUrl, Api.class).get(name)
                .enqueue(new DataResponseCallback<Item>() {
                    @Override
                    public void onSuccess(Call<DataResponseInfo<Item>> call, DataResponseInfo<Item> rsp) {
                        mResult = "success " + rsp.data.title;
                    }

                    @Override
                    public void onError(Call<DataResponseInfo<Item>> call, DataResponseInfo<Item> rsp) {
                        mResult = "error " + rsp.error + " " + rsp.errmsg;
                    }

                    @Override
                    public void onFailure(Call<DataResponseInfo<Item>> call, ResponseException ex) {
                        mResult = "failure " + ex.getCode();
                    }
                });
        // Up to 500 rounds of 10 ms, about 5 s; if no callback arrives, the result stays null and
        // the test's assertion fails.
        for (int i = 0; i < 500 && mResult == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mResult;
    }

    @Test
    public void envelopeGoesToTheMatchingCallback() throws Exception {
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        assertEquals("success t", call(base, "ok"));
        assertEquals("error 8 no user", call(base, "err"));
        // The array cannot be read as an Item, so parsing fails and onFailure receives code -10.
        assertEquals("failure -10", call(base, "bad"));
        mServer.stop(0);
        // With the server stopped, the connection itself fails, and the code is -11 instead.
        assertEquals("failure -11", call(base, "ok"));
    }
}
