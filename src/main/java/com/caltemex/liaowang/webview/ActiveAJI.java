/*
 * Static helpers, each taking a WebView first, that reach the activity hosting that view and act
 * on it. They finish the activity, move its loading layout between loading, hidden and no-data
 * states, answer callbacks with its bean, and open image previews or a browser. Most of them cast
 * the view's context to a specific activity class, so the view must be hosted by that class or the
 * cast throws ClassCastException.
 */
package com.caltemex.liaowang.webview;

import android.webkit.WebView;

import com.caltemex.liaowang.ui.activity.ActiveDetailActivity;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.ui.activity.ImagePreviewActivity;
import com.caltemex.liaowang.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActiveAJI extends HostJsScope {

	/**
	 * 关闭web页面
	 * 
	 * @param webview
	 */
	public static void close(WebView webview) {
		// The cast throws ClassCastException when the view is hosted by any other context.
		ActiveDetailActivity activity = (ActiveDetailActivity) webview
				.getContext();
		activity.finish();
	}

	/**
	 * 显示遮罩
	 * 
	 * @param webview
	 * @param error
	 */
	public static void showLoadingMask(WebView webview, String error) {
		ActiveDetailActivity activity = (ActiveDetailActivity) webview
				.getContext();
		EmptyLayout loadingLayout = activity.getLoadingLayout();
		loadingLayout.setErrorMessage(error);
		loadingLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
	}

	/**
	 * 取消遮罩
	 * 
	 * @param webview
	 */
	public static void hideLoadingMask(WebView webview) {
		ActiveDetailActivity activity = (ActiveDetailActivity) webview
				.getContext();
		EmptyLayout loadingLayout = activity.getLoadingLayout();
		// Undoes showLoadingMask by moving the same layout to its hide state.
		loadingLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
	}

	/**
	 * 当没有数据的时候显示
	 * 
	 * @param webview
	 */
	public static void showNoDataError(WebView webview) {
		ActiveDetailActivity activity = (ActiveDetailActivity) webview
				.getContext();
		EmptyLayout loadingLayout = activity.getLoadingLayout();
		loadingLayout.setErrorType(EmptyLayout.NODATA);
	}

	/**
	 * 获取文章的内容
	 * 
	 * @param webview
	 * @param success
	 * @param failure
	 */
	public static void getArticleContent(WebView webview,
			JsCallback success, JsCallback failure) {
		ActiveDetailActivity activity = (ActiveDetailActivity) webview
				.getContext();
		// A bean code of 0 counts as success and any other code, e.g. 1, goes to failure; both
		// callbacks receive the same bean object.
		if (activity.getBean().getCode() == 0) {
			success.apply(activity.getBean());
		} else {
			failure.apply(activity.getBean());
		}
	}

	/**
	 * 打开图片链接
	 * 
	 * @param webview
	 */
	public static void openImages(WebView webview, JSONArray data,
			int currentIndex) {
		List<String> list = new ArrayList<String>();

		// Any entry that getString rejects is logged and skipped, so the list can be shorter than
		// data while currentIndex stays as passed; e.g. three entries with the second rejected
		// yield two URLs.
		for (int i = 0; i < data.length(); i++) {
			try {
				list.add(data.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// currentIndex is forwarded unchanged as the starting position within the built array.
		ImagePreviewActivity.showImagePrivew(webview.getContext(),
				currentIndex, list.toArray(new String[list.size()]));
	}

	/**
	 * 打开链接
	 * 
	 * @param link
	 */
	public static void openLink(WebView webview, String link) {
		((BaseActivity) webview.getContext())
				.showBrowserActivity(null, link);
	}

}
