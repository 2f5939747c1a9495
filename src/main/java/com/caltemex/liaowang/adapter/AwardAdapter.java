/*
 * Fills one row of the item_list_my_award layout from a prize record. The creation time, prize
 * code and stop time go straight into their text views. The name line is built from the prize
 * explanation, the prize name and the draw title, with no image loaded for these rows.
 */
package com.caltemex.liaowang.adapter;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.AwardList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 我的奖品adapter
 */
public class AwardAdapter extends KJAdapter<AwardList.AwardBean> {

	private final KJBitmap kjb = KJCore.getKJBitmap();

	public AwardAdapter(AbsListView view, List<AwardList.AwardBean> datas) {
		super(view, datas, R.layout.item_list_my_award);
	}

	@Override
	public void convert(AdapterHolder holder, AwardList.AwardBean item,
			boolean isScrolling) {

		TextView tv_item_list_award_name = holder
				.getView(R.id.tv_item_list_award_name);
		TextView tv_item_list_award_code = holder
				.getView(R.id.tv_item_list_award_code);
		TextView tv_item_list_award_time = holder
				.getView(R.id.tv_item_list_award_time);
		TextView tv_item_list_award_stop_time = holder
				.getView(R.id.tv_item_list_award_stop_time);

		String choujiang_title = item.getChoujiang_title();
		String award_name = item.getAward_name();
		String award_code = item.getAward_code();
		String award_explain = item.getAward_explain();
		String award_stop_time = item.getAward_stop_time();


		// These three fields are set on every bind, so a recycled row never shows the previous
		// item's time, code or stop time.
		tv_item_list_award_time.setText(item.getCreate_time());
		tv_item_list_award_code.setText(award_code);
		tv_item_list_award_stop_time.setText(award_stop_time);
		// For example, explanation "10元", name "话费" and title "春节抽奖" give "［10元 话费］- 春节抽奖", using
		// full-width brackets. An empty explanation falls to the else branch and gives "［话费］-
		// 春节抽奖".
		if (!StringUtils.isEmpty(award_explain)) {// 有奖品简介，显示：[奖品简介 奖品名称]- 活动名称
			tv_item_list_award_name.setText("［" + award_explain + " "
					+ award_name + "］" + "- " + choujiang_title);
		} else {// 无奖品简介，显示：[奖品名称]- 活动名称
			tv_item_list_award_name.setText("［" + award_name + "］" + "- "
					+ choujiang_title);
		}

	}

}
