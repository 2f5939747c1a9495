/*
 * Shows a non-draggable grid of query entries fetched from the convenience endpoint, and tapping
 * an entry opens it in the in-app browser. refresh runs at start and again whenever the error
 * overlay is tapped. It reuses mDatas and mAdapter across calls.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.FacilitateAdapter;
import com.caltemex.liaowang.bean.FacilitateList;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.utils.NetUtil;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.KJDragGridView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.KJAdapter;

public class FacilitateActivity extends SimpleBackActivity {

	public static final String mStrTitle = "查询";

	@BindView(id = R.id.query_emptylayout)
	private EmptyLayout mEmptyLayout;

	@BindView(id = R.id.query_gridview)
	private KJDragGridView mGridView;

	private KJAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; refresh clears and refills it in place.
	 */
	private List<FacilitateList.FacilitateBean> mDatas = new ArrayList<FacilitateList.FacilitateBean>();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_facilitate);
	}

	@Override
	protected void customTBTitle(TextView tbTitle) {
		tbTitle.setText("查询");
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		mGridView.setDragEnable(false);

		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FacilitateList.FacilitateBean bean = (FacilitateList.FacilitateBean) mAdapter.getItem(position);
				if (null != bean) {
					// The entry URL passes through NetUtil.appendUidParam before the browser opens
					// with the entry title.
					showBrowserActivity(bean.getTitle(), NetUtil.appendUidParam(bean.getUrl()));
				}
			}
		});

		refresh();
	}

	public void refresh() {
		getHttp().get("https://api.newsportal.example/v2/index.php/convenience", new LSHttpCallBack<FacilitateList>(aty, FacilitateList.class) {
			@Override
			public void onSuccess(FacilitateList result) {
				// A null result or list keeps the previous entries, but the adapter is still set
				// up and the overlay dismissed.
				if (null != result && null != result.getList()) {
					mDatas.clear();
					mDatas.addAll(result.getList());
				}

				// The adapter is built on the first success and only refreshed on later ones.
				if (null == mAdapter) {
					mAdapter = new FacilitateAdapter(aty, mGridView, mDatas);
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.refresh(mDatas);
				}
				mEmptyLayout.dismiss();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Leaves the current grid data untouched; the overlay's tap listener retries
				// through refresh.
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
