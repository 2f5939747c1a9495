/*
 * Offers three text sizes for the news page and a shortcut to its comments, acting on the
 * NewsActivity that must be the dialog's context. A size choice stores the size in the app
 * properties through AppContext and also sets it as the WebView default font size, so the page
 * changes at once. Every choice dismisses the dialog. The window width comes from
 * DensityUtils.getDialogW.
 */
package com.caltemex.liaowang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.AppProperties;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.News;
import com.caltemex.liaowang.ui.activity.NewsActivity;

import org.kymjs.kjframe.utils.DensityUtils;

public class FontDialog extends Dialog {

    private Context mContext;

    private Dialog mDialog;

    /**
     * context is cast to NewsActivity on each click, so any other context fails with
     * ClassCastException only when an item is tapped.
     */
    public FontDialog(Context context) {
        super(context, R.style.font_dialog_theme);
        mContext = context;
        mDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    private void initWidget() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_font, null);
        setContentView(v);
        TextView tvBig = v.findViewById(R.id.tv_dialog_font_big);
        TextView tvMiddle = v.findViewById(R.id.tv_dialog_font_middle);
        TextView tvSmall = v.findViewById(R.id.tv_dialog_font_small);
        TextView tvComment = v.findViewById(R.id.tvp_dialog_font_comment);

        tvBig.setOnClickListener(mWidgetOnClick);
        tvSmall.setOnClickListener(mWidgetOnClick);
        tvMiddle.setOnClickListener(mWidgetOnClick);
        tvComment.setOnClickListener(mWidgetOnClick);

        //获取当前Dialog所在的窗体
        Window dialogWindow = getWindow();
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //将属性设置给窗体
        lp.width = DensityUtils.getDialogW(mContext);
        dialogWindow.setAttributes(lp);

    }

    private View.OnClickListener mWidgetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The WebView, its settings and the news bean are fetched on every click, before the
            // switch, even for choices that do not need them.
            final NewsActivity activity = (NewsActivity) mContext;
            final WebView mWebView = activity.getWebView();
            final News.NewsBean newsBean = activity.getNewsBean();
            final WebSettings settings = mWebView.getSettings();
            switch (v.getId()) {
                // Big, middle and small map to 20, 18 and 16; the order of saving and applying
                // differs between cases but gives the same result.
                case R.id.tv_dialog_font_big:
                    AppProperties prop = AppContext.getInstance().getProperites();
                    prop.setFontsize(20);
                    AppContext.getInstance().saveProperties(prop);
                    settings.setDefaultFontSize(20);
                    mDialog.dismiss();
                    break;
                case R.id.tv_dialog_font_middle:
                    prop = AppContext.getInstance().getProperites();// 直接将用户设置存好
                    prop.setFontsize(18);
                    settings.setDefaultFontSize(18);
                    AppContext.getInstance().saveProperties(prop);
                    mDialog.dismiss();
                    break;
                case R.id.tv_dialog_font_small:
                    prop = AppContext.getInstance().getProperites();
                    prop.setFontsize(16);
                    settings.setDefaultFontSize(16);
                    AppContext.getInstance().saveProperties(prop);
                    mDialog.dismiss();
                    break;
                case R.id.tvp_dialog_font_comment:
                    // With comment_status 0 nothing opens, but the dialog is still dismissed.
                    if (newsBean.getComment_status() != 0) { // 有评论权限
                        activity.showNewsCommentActivity(mContext, activity.getNewsId(), activity.getNewsType());
                    }
                    mDialog.dismiss();
                    break;
            }
        }
    };
}
