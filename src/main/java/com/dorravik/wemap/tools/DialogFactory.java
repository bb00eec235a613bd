/*
 * One shared instance holds at most one progress dialog. Showing a new one dismisses the old one
 * first, and dismissing when there is none does nothing.
 */
package com.dorravik.wemap.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class DialogFactory {

	private static DialogFactory instance = null;
	private ProgressDialog mProgressDialog;

	public static synchronized DialogFactory getInstance() {
		if (instance == null) {
			instance = new DialogFactory();
		}
		return instance;
	}

	public void showProgressDialog(Context context, String title, String msg) {
		dissmissProgressDialog();
		// The dialog is indeterminate and cancelable, so the user may close it without a dismiss
		// call here.
		mProgressDialog = ProgressDialog.show(context, title, msg, true, true);
	}

	public void dissmissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
