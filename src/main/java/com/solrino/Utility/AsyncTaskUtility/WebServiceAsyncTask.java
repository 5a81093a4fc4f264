/*
 * Runs a web-service request in the background and hands the body text to mWebServiceCallBack on
 * the main thread.
 */
package com.solrino.Utility.AsyncTaskUtility;

import android.os.AsyncTask;

public class WebServiceAsyncTask extends AsyncTask<String, String, String> {
    String method = "";
    String type = "";
    public WebServiceCallBack mWebServiceCallBack;

    @Override
    protected String doInBackground(String... param) {
        // execute needs at least two arguments: param[1] goes to the constructor and the whole
        // array to InputStreamToResult.
        CategoriesAsyncTask CategoriesAsyncTask = new CategoriesAsyncTask(param[1]);
        String result = CategoriesAsyncTask.InputStreamToResult(param);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // mWebServiceCallBack must be set before execute, or this throws NullPointerException.
        mWebServiceCallBack.onCallBack(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
