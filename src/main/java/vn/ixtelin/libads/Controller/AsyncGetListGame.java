/*
 * Fetches the advertising list in the background and appends each entry to a list shared with the
 * grid adapter. The request URL is read from the StringBuilder given at construction. A progress
 * dialog covers the work from onPreExecute to onPostExecute, which refreshes the adapter. If the
 * list is still empty afterwards, whether from a network or parse failure or an unsuccessful or
 * empty reply, a non-cancelable dialog offers to retry with a new task built from the same
 * arguments or to finish the activity.
 */
package vn.ixtelin.libads.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ixtelin.libads.Model.ItemInfor;

public class AsyncGetListGame extends AsyncTask<Void, Void, String> {

    private ProgressDialog progressDialog;
    private Context context;
    private AdapterGridFrame adapter;
    private ArrayList<ItemInfor> arrItems;
    private Activity activity;
    private StringBuilder strBuilder;

    /**
     * arrItems needs to be the list the adapter wraps, because the task only appends to it and
     * relies on notifyDataSetChanged to show the result.
     */
    public AsyncGetListGame(Context context, AdapterGridFrame adapter, ArrayList<ItemInfor> arrItems, Activity activity, StringBuilder strBuilder) {
        this.context = context;
        this.adapter = adapter;
        this.arrItems = arrItems;
        this.activity =activity;
        this.strBuilder=strBuilder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is dismissed in onPostExecute, which runs on every path because
        // doInBackground catches all exceptions.
        progressDialog = ProgressDialog.show(context, null, null);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Any failure, from the connection to a missing JSON key, is caught here and leaves
        // arrItems with whatever was added before it; the returned value is always null.
        try {
            getListGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progressDialog.dismiss();
        adapter.notifyDataSetChanged();
        // Items are only ever appended, so a list that already held entries never reaches this
        // prompt, even when this fetch failed.
        if (arrItems == null || arrItems.size()<=0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Error loading data. Do you want to retry?");
            builder.setTitle("Notification");
            builder.setCancelable(false);

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A fresh task is created because an AsyncTask instance can execute only once;
                    // it reuses the same adapter, list and URL builder.
                    new AsyncGetListGame(context, adapter, arrItems, activity, strBuilder).execute();
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }

    }

    private void showMsg(String msg) {
        System.out.println("____" + msg);
    }

    private void getListGame() throws Exception {
        // The builder's contents at this moment are the whole URL, so it must be complete before
        // execute is called.
        String url = strBuilder.toString();
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // optional default is GET
        con.setRequestMethod("GET");

        // getResponseCode sends the request; for an error status, getInputStream below throws,
        // ending the fetch through the catch in doInBackground.
        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'GET' request to URL : " + url);
        System.out.println("Response Code : " + responseCode);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        try {
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            in.close();
            con.disconnect();
        }

        //print result
        System.out.println("______________"+response.toString());

        // The reply must be a JSON object whose boolean "success" gates the "advertising" array;
        // each element needs all seven string keys read below, and a missing one stops the loop
        // after earlier items were added.
        JSONObject jObj = new JSONObject(response.toString());
        boolean suc = jObj.getBoolean("success");
        if (suc) {
            JSONArray jArr = jObj.getJSONArray("advertising");
            for (int i = 0; i < jArr.length(); i++) {
                ItemInfor item = new ItemInfor();
                item.setIconUrl(jArr.getJSONObject(i).getString("icon"));
                item.setLinkGame(jArr.getJSONObject(i).getString("link"));
                item.setNameGame(jArr.getJSONObject(i).getString("name"));
                item.setVideoUrl(jArr.getJSONObject(i).getString("link_video"));
                item.setType(jArr.getJSONObject(i).getString("type"));
                item.setAction(jArr.getJSONObject(i).getString("action"));
                item.setPackageName(jArr.getJSONObject(i).getString("package_name"));
                arrItems.add(item);
            }
        }
    }

}
