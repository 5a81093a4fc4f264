/*
 * Receives the response text when a web-service task finishes.
 */
package com.solrino.Utility.AsyncTaskUtility;

public interface WebServiceCallBack {
	public void onCallBack(String result);

}
