/*
 * Same background request as WebServiceAsyncTask, but a non-cancelable loading dialog stays up
 * from onPreExecute until the result has gone to the callback.
 */
package com.solrino.Utility.AsyncTaskUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrino.flyingsoul.R;

public class newWebServiceAsyncTask extends AsyncTask<String, String, String> {
    String method = "";
    String type = "";
    public WebServiceCallBack mWebServiceCallBack;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * The context builds the dialog and its Loading text, so it must be one that can show a
     * dialog.
     */
    public newWebServiceAsyncTask(Context appContext) {
       this.context = appContext;
    }

    @Override
    protected String doInBackground(String... strings) {
        CategoriesAsyncTask CategoriesAsyncTask = new CategoriesAsyncTask(strings[1]);
        String result = CategoriesAsyncTask.InputStreamToResult(strings);

        return result;
    }

    @Override
    protected void onPostExecute(String values) {
        super.onPostExecute(values);
        mWebServiceCallBack.onCallBack(values);
        // Dismissed only after the callback returns, so if onCallBack throws, the dialog stays up.
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = WebServiceAPI.createProgressDialog(context, context.getString(R.string.Loading));
        progressDialog.show();

    }

}
