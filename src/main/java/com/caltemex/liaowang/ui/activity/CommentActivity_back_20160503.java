/*
 * Comment screen that shows the review list in a fragment and keeps the bottom bar in text-entry
 * mode with a send button. initWidget switches the bar to its input row, hides the soft keyboard
 * and installs an anonymous RefreshListFragment that reads the activity's news id and type on each
 * request. sendReview posts the typed text. When the server replies with code 0, it clears the
 * field and resets and refreshes the list.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.CommentAdapter;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.NewsReviewList;
import com.caltemex.liaowang.ui.fragment.RefreshListFragment;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.widget.EditTextPlus;

import java.net.URLEncoder;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

public class CommentActivity_back_20160503 extends SimpleBackActivity {

	@BindView(id = R.id.iv_bottom_bar_change_to_toolbar)
	private ImageView mIvChangeToToolbar;

	@BindView(click = true, id = R.id.tv_botoom_bar_send_review)
	private TextView mTvSendReview;

	@BindView(id = R.id.ll_bottom_bar_toolbar)
	private LinearLayout mLlToolbar;

	@BindView(id = R.id.ll_bottom_bar_keyboard)
	private LinearLayout mLlKeyboard;

	@BindView(id = R.id.et_bottom_bar_review_content)
	private EditTextPlus mEtpReviewContent;

	private RefreshListFragment commentFragment;

	private int mNewsId = 0;
	private int mNewsType = 0;

	@Override
	protected void customTBTitle(TextView tbTitle) {
		tbTitle.setText("评论");
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_comment);
	}

	@Override
	public void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		mNewsId = bundle.getInt("news_id");
		mNewsType = bundle.getInt("news_type");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Only the input row stays visible; the toolbar row and the icon that would switch back to
		// it are hidden.
		mLlToolbar.setVisibility(View.GONE);
		mLlKeyboard.setVisibility(View.VISIBLE);
		mIvChangeToToolbar.setVisibility(View.GONE);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input manager reports itself active, so the screen
		// opens with the list in view.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(mEtpReviewContent.getWindowToken(), 0);
		}

		commentFragment = new RefreshListFragment<NewsReviewList.NewsReviewBean, NewsReviewList>() {

			@Override
			protected NewsReviewList parseReceivedData(String result) {
				return JsonUtil.toBean(NewsReviewList.class, result);
			}

			@Override
			protected KJAdapter getRefreshListAdapter(AbsListView listView, List dataList) {
				return new CommentAdapter(listView, dataList);
			}

			@Override
			protected HttpParams getRequestParam() {
				HttpParams param = new HttpParams();
				if (AppContext.getInstance().isLogin()) {
					param.put("user_id", AppContext.getInstance().getLoginUid());
				}
				// Read from the enclosing activity at request time rather than copied, so they
				// hold whatever initData set.
				param.put("id", mNewsId);
				param.put("type", mNewsType);
				return param;
			}

			@Override
			protected String getRequestURL() {
				return "https://api.newsportal.example/v2/index.php/review/get_reviews";
			}

			@Override
			protected void onItemClick(NewsReviewList.NewsReviewBean t) {
			}
		};
		changeFragment(R.id.fl_comment_list_fragment, commentFragment);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.tv_botoom_bar_send_review) {
			sendReview();
		}
	}

	/**
	 * 发送评论
	 */
	private void sendReview() {
		String content = mEtpReviewContent.getText().toString();

		// Empty text only shows a toast and sends nothing.
		if (StringUtils.isEmpty(content)) {
			ViewInject.toast("请输入评论内容!");
			return;
		}

		HttpParams params = new HttpParams();
		if (AppContext.getInstance().isLogin()) {
			params.put("user_id", AppContext.getInstance().getLoginUid());
		}

		params.put("id", mNewsId);
		params.put("type", mNewsType);
		// The text is URL-encoded with URLEncoder's single-argument form, which uses the platform
		// default charset, before it goes into the parameters.
		params.put("content", URLEncoder.encode(content));

		getHttp().get("https://api.newsportal.example/v2/index.php/review/comment", params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// An empty reply body is only logged; the field keeps its text and no toast
				// appears.
				if (StringUtils.isEmpty(result)) {
					KJLoger.debug(TAG + "返回空数据");
				} else {
					NetBean netBean = JsonUtil.toBean(NetBean.class, result);
					// A non-zero code shows the server message and leaves the typed text in place.
					if (netBean.getCode() != 0) {
						ViewInject.toast(netBean.getMsg());
						return;
					}

					mEtpReviewContent.setText("");
					ViewInject.toast("发表评论成功");
					commentFragment.reInit();
					commentFragment.refresh();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("发表评论失败,请重试!");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
