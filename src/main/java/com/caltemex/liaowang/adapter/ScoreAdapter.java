/*
 * Binds one score record per row of item_list_my_score, showing the numeric score, its description
 * and the date part of its creation time.
 */
package com.caltemex.liaowang.adapter;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.ScoreList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ScoreAdapter extends KJAdapter<ScoreList.ScoreBean> {
	private final KJBitmap kjb = KJCore.getKJBitmap();

	public ScoreAdapter(AbsListView view, List<ScoreList.ScoreBean> mDatas) {
		super(view, mDatas, R.layout.item_list_my_score);
	}

	@Override
	public void convert(AdapterHolder helper, ScoreList.ScoreBean item, boolean b) {
		TextView valueView = helper.getView(R.id.tv_item_list_score_value);
		TextView descrView = helper.getView(R.id.tv_item_list_score_descr);
		TextView dateView = helper.getView(R.id.tv_item_list_score_date);

		// String.valueOf turns the score into the text that setText displays.
		valueView.setText(String.valueOf(item.getScore()));
		descrView.setText(item.getDescription());

		String time = item.getCreatedt();
		// When time is null the date view is cleared, so a recycled row shows no other entry's date.
		if (time != null) {
			// 只显示日期部分；没有时间部分时显示整串
			int spaceNum = time.indexOf(" ");
			String date = spaceNum != -1 ? time.substring(0, spaceNum) : time;
			dateView.setText(date);
		} else {
			dateView.setText("");
		}
	}

}
