/*
 * Sends one form-encoded HTTP POST of the given pairs to a URL on whichever thread runs it, then
 * tells the given handler it is done. The handler gets MSG_SEND_LOG_DONE whether the post
 * succeeded or threw, so a caller waiting on that message is not left waiting when the network
 * fails.
 */
package vn.ixtelin.libads.Controller;

import android.content.Context;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import vn.ixtelin.libads.View.GuiActivity;

public class ThreadSendLog implements Runnable {

    private Handler handler;
    private String url;
    private Map<String, String> params;

    public ThreadSendLog(Context context, Handler handler, String url, Map<String, String> params) {
        this.handler = handler;
        this.url = url;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            sendPost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the done message goes out even when sendPost threw, for example
        // on a refused connection.
        handler.sendEmptyMessage(GuiActivity.MSG_SEND_LOG_DONE);
    }

    private void sendPost() throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The '&' goes only between entries, so two entries give "a=1&b=2" and an empty map
            // sends an empty body; entry order is whatever order the map iterates in.
            if (body.length() > 0)
                body.append("&");
            // A value the device does not have (client_id without ANDROID_ID) is sent empty.
            String value = param.getValue() == null ? "" : param.getValue();
            // Keys and values are URL-encoded as UTF-8, so a link such as "...?id=x&hl=en" travels
            // as one value and does not split into extra fields.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = con.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();

        // Waits for the server's reply; the status is only printed and never checked, so an error
        // status such as 500 does not throw here.
        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'POST' request to URL : " + url);
        System.out.println("Response Code : " + responseCode);
        con.disconnect();
    }
}
