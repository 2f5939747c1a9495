/*
 * Shows a long toast over the top activity tracked by KJActivityStack, with a custom layout
 * holding the message and the score.
 */
package com.caltemex.liaowang.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.liaowang.R;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;

public class ScoreToast {

	public static void show(String msg, int val) {
		Activity context = KJActivityStack.create().topActivity();
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// The 120 dp lift above the bottom is converted to pixels for this screen's density.
		toast.setGravity(Gravity.BOTTOM, 0,
				DensityUtils.dip2px(context, 120f));

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.widget_score, null);
		TextView tvValue = layout.findViewById(R.id.tv_score_val);
		TextView tvMsg = layout.findViewById(R.id.tv_score_msg);
		// A val of 5 is shown as "+5".
		tvValue.setText("+" + String.valueOf(val));
		tvMsg.setText(msg);
		toast.setView(layout);

		toast.show();
	}
}
