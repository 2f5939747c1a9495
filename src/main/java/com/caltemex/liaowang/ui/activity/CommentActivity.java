/*
 * Comment screen for one news item. A CommentFragmentList loads the review list, and tapping the
 * review field opens a ReviewDialog whose send action posts the text. news_id and news_type from
 * the Intent extras feed both the list request and the post. After a successful post the fragment
 * is reset and refreshed.
 */
package com.caltemex.liaowang.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.CommentAdapter;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.NewsReviewList;
import com.caltemex.liaowang.ui.dialog.ReviewDialog;
import com.caltemex.liaowang.ui.fragment.RefreshListFragment;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.ScoreToast;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

public class CommentActivity extends SimpleBackActivity {

	@BindView(click = true, id = R.id.iv_bottom_bar_back)
	private ImageView mIvCommentBack;

	@BindView(click = true, id = R.id.et_review_content)
	private TextView mTvReviewContent;

	private RefreshListFragment commentFragment;
	private int mNewsId = 0;
	private int mNewsType = 0;

	private ReviewDialog mReviewDialog;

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
		KJLoger.debug("mNewsType:"+mNewsType);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// initData must run first, because the fragment copies mNewsId and mNewsType when it is
		// constructed.
		commentFragment = new CommentFragmentList((BaseActivity) aty, mNewsId, mNewsType);
		changeFragment(R.id.fl_comment_list_fragment, commentFragment);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.et_review_content) {
			// The dialog is created on the first tap and reused afterwards; onDestroy dismisses it
			// and drops the reference.
			if (null == mReviewDialog) {
				mReviewDialog = new ReviewDialog(aty, new ReviewDialog.SendReviewListenInterface() {

					@Override
					public boolean doSendReview(EditText editText) {
						sendReview(editText);
						// Returns true once sendReview has either started the request or rejected
						// empty text; the outcome arrives later in the callback.
						return true;
					}
				});
			}
			mReviewDialog.show();
		} else if (v.getId() == R.id.iv_bottom_bar_back) {
			aty.finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		if (null != mReviewDialog) {
			mReviewDialog.dismiss();
			mReviewDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 发送评论
	 */
	private void sendReview(final EditText editText) {
		final String content = editText.getText().toString();

		// Empty text only shows a toast; nothing is sent.
		if (StringUtils.isEmpty(content)) {
			ViewInject.toast("请输入评论内容!");
			return;
		}

		HttpParams params = new HttpParams();
		// user_id is added only for a logged-in user; otherwise the post goes without it.
		if (AppContext.getInstance().isLogin()) {
			params.put("user_id", AppContext.getInstance().getLoginUid());
		}

		params.put("id", mNewsId);
		params.put("type", mNewsType);
		params.put("content", content);
		getHttp().get("https://api.newsportal.example/v2/index.php/review/comment", params, new LSHttpCallBack<NetBean>(aty, NetBean.class) {
			@Override
			public void onSuccess(NetBean netBean) {
				// A non-zero code shows the server message and keeps the typed text for another
				// try.
				if (netBean.getCode() != 0) {
					ViewInject.toast(netBean.getMsg());
					return;
				}

				editText.setText("");

				// A positive score shows ScoreToast with the points, for example 5. Zero or less
				// gets the plain success toast.
				if (netBean.getScore() > 0) {
					ScoreToast.show("发表评论", netBean.getScore());
				} else {
					ViewInject.toast("评论成功");
				}
				commentFragment.reInit();
				commentFragment.refresh();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("发表评论失败,请重试!");
			}
		});
	}

	/**
	 * Review list fragment bound to one news id and type; its base class uses the URL, parameters
	 * and parser below to fetch and show the list.
	 */
	public static class CommentFragmentList extends RefreshListFragment<NewsReviewList.NewsReviewBean, NewsReviewList> {
		/*
		 * 父Activity
		 */
		private BaseActivity parentAty;
		private int newsId = 0;
		private int newsType = 0;

		public CommentFragmentList(BaseActivity parentAty, int newsId, int newsType) {
			this.parentAty = parentAty;
			this.newsId = newsId;
			this.newsType = newsType;
		}

		@Override
		protected NewsReviewList parseReceivedData(String result) {
			return JsonUtil.toBean(NewsReviewList.class, result);
		}

		@Override
		protected KJAdapter getRefreshListAdapter(AbsListView listView, List dataList) {
			// The adapter flag is true only when newsType equals AppConfig.COMMON_NEWS_TYPE.
			return new CommentAdapter(parentAty, listView, dataList, newsType == AppConfig.COMMON_NEWS_TYPE ? true : false);
		}

		@Override
		protected HttpParams getRequestParam() {
			HttpParams param = new HttpParams();
			if (AppContext.getInstance().isLogin()) {
				param.put("user_id", AppContext.getInstance().getLoginUid());
			}
			param.put("id", newsId);
			param.put("type", newsType);
			// The list request also carries the device IMEI, which the comment post does not.
			param.put("imei", AppContext.getInstance().getImei());
			return param;
		}

		@Override
		protected String getRequestURL() {
			return "https://api.newsportal.example/v2/index.php/review/get_reviews";
		}

		@Override
		protected void onItemClick(NewsReviewList.NewsReviewBean t) {
		}
	}
}
