/*
 * Shows the app's modal messages: simple notices through mDialogCustom, and AlertDialogs for a
 * required update, an optional download and exit confirmation. The update and download dialogs
 * first create their helper and store it in a static field, which the button listener reads when
 * clicked. Every method needs a Context that can show dialogs, and ConfirmExit also needs it to be
 * an Activity.
 */
package com.solrino.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrino.Utility.DialogUtility.DownloadV2;
import com.solrino.Utility.DialogUtility.UpdateManager;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

public class DialogHelper {
	
	public static ProgressDialog waitProgressDialog;
	/**
	 * Last helpers created by ShowDownloadDialog and ShowUpdateDialog; each call replaces the
	 * previous one, and a listener uses whichever helper is stored at click time.
	 */
	public static DownloadV2 mDownloadV2;
	public static UpdateManager mUpdateManager;

	
	public static void ShowRemind(Context context,String Title,String Msg){
		new mDialogCustom(context, Title, Msg, "", context.getString(R.string.close), false,0,0);
	}
	
	public static void ShowNetworkError(Context context){
		new mDialogCustom(context, context.getString(R.string.network_fail), context.getString(R.string.check_network), "", context.getString(R.string.exit), false,0,0);
	}
	
	public static void WaitProgressDialog(Context context ,String Title,String Msg,String Type) {
	}
		
	public static void ShowAPIErrorCode(Context context,String ErrorMsg){
		// A value of 500 in Config.ERRORTITLE shows the fixed PushError text; any other value,
		// such as 404, shows the stored Config.ERRORMSG.
		new mDialogCustom(context, context.getString(R.string.network_fail), (Config.ERRORTITLE==500)?context.getString(R.string.PushError):Config.ERRORMSG, "", context.getString(R.string.exit), false,0,0);
	}
		
	public static void ShowUpdateDialog(final Context context) {   			
		mUpdateManager=new UpdateManager(context);
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(context.getString(R.string.check_update));										
		MyAlertDialog.setMessage(context.getString(R.string.version_old));
		// Exit calls System.exit(0), ending the whole process rather than only the current
		// Activity.
		DialogInterface.OnClickListener CloseClick= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);				
			}
		};												
        DialogInterface.OnClickListener ZconUpdateClick=new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mUpdateManager.checkUpdateInfo();				
			}
		};
		// Update takes the neutral button slot and Exit the negative one; no positive button is
		// set.
		MyAlertDialog.setNeutralButton(context.getString(R.string.update_zcon), ZconUpdateClick);
		MyAlertDialog.setNegativeButton(context.getString(R.string.exit), CloseClick);
		MyAlertDialog.show();
	}
		
	public static void ShowDownloadDialog(final Context context) {   			
		mDownloadV2=new DownloadV2(context);
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(context.getString(R.string.download));										
		MyAlertDialog.setMessage(context.getString(R.string.please_download_v2));
		// Close does nothing itself; clicking any AlertDialog button already dismisses the dialog.
		DialogInterface.OnClickListener CloseClick= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};												
        DialogInterface.OnClickListener DownloadV2Click=new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDownloadV2.checkUpdateInfo();				
			}
		};
		MyAlertDialog.setNeutralButton(context.getString(R.string.download), DownloadV2Click);
		MyAlertDialog.setNegativeButton(context.getString(R.string.close), CloseClick);
		MyAlertDialog.show();
	}
		
	public static void ConfirmExit(final Context context){
        AlertDialog.Builder mExitDialog = new AlertDialog.Builder(context);
        mExitDialog.setTitle(context.getString(R.string.exit));
        mExitDialog.setMessage(context.getString(R.string.confirm_exit));
        // context is cast to Activity on Yes, so any other Context type throws ClassCastException
        // there.
        mExitDialog.setPositiveButton(
        		context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         ((Activity)context).finish();               
                     }
        });
         mExitDialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                     }
        });
         mExitDialog.show();	
	 }
	
}
