/*
 * Shows a progress dialog with the shared title and loading text; both methods build the same
 * indeterminate dialog, which the user can cancel.
 */
package com.bellebex.util;

import android.app.ProgressDialog;
import android.content.Context;

import kvde.pr.npk.oc.R;

/**
 * 弹出提示对话框
 *
 */
public class DialogUtil {
    public static ProgressDialog showProgressDialog(Context context)
    {
		String title = context.getString(R.string.notifiy_title01);
		String message = context.getString(R.string.loading);
		// show displays the dialog at once and returns it, so the caller keeps it to dismiss
		// later; it must be called on the UI thread.
		ProgressDialog progressDialog = ProgressDialog.show(context, title, message, true, true);
		return progressDialog;
    }
	//显示登录对话框
    public static ProgressDialog showLoginProgressDialog(Context context) {
    	ProgressDialog progressDialog = null;
    	String title = context.getString(R.string.notifiy_title01);
		String message = context.getString(R.string.loading);
		// Same arguments as showProgressDialog, so the login dialog looks identical.
		progressDialog = ProgressDialog.show(context, title, message, true, true);
		return progressDialog;
    }
}
