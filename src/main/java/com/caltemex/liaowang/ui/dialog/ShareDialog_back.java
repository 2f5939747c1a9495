/*
 * Builds a bottom-styled dialog holding the same share layout as ShareDialog, but registers no
 * click handlers and never sets up ShareSDK.
 */
package com.caltemex.liaowang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.caltemex.liaowang.R;

public class ShareDialog_back extends Dialog {
	private Context mContext;
	private Dialog mDialog;

	public ShareDialog_back(Context context) {
		super(context, R.style.dialog_bottom);
		mContext = context;
		mDialog = this;
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_cotent_share, null);
		setContentView(contentView);
	}
}
