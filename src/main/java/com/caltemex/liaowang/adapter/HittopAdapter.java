/*
 * Fills one row of the item_list_my_hittop layout from a question record. The title, creation
 * time, status and content are copied into four text views without any formatting, so the status
 * appears exactly as the bean holds it.
 */
package com.caltemex.liaowang.adapter;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.HittopList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 我的提问adapter
 */
public class HittopAdapter extends KJAdapter<HittopList.HittopBean> {

	private final KJBitmap kjb = KJCore.getKJBitmap();

	public HittopAdapter(AbsListView view, List<HittopList.HittopBean> datas) {

		super(view, datas, R.layout.item_list_my_hittop);
	}

	@Override
	public void convert(AdapterHolder holder, HittopList.HittopBean item,
                        boolean isScrolling) {
		TextView tv_item_list_hittop_title = holder
				.getView(R.id.tv_item_list_hittop_title);
		TextView tv_item_list_hittop_time = holder
				.getView(R.id.tv_item_list_hittop_time);
		TextView tv_item_list_hittop_status = holder
				.getView(R.id.tv_item_list_hittop_status);
		TextView tv_item_list_hittop_content = holder
				.getView(R.id.tv_item_list_hittop_content);

		// All four views are written on every bind, so a recycled row never shows text from the
		// question it held before.
		tv_item_list_hittop_title.setText(item.getTitle());
		tv_item_list_hittop_time.setText(item.getCreate_time());
		tv_item_list_hittop_status.setText(item.getStatus());
		tv_item_list_hittop_content.setText(item.getContent());

	}

}
