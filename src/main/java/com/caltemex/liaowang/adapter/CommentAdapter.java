/*
 * Shows one comment per row with its avatar, nickname, date, text, like count and an optional
 * reply, and it handles taps on the like view. In convert, each like view is tagged with its
 * comment id and uses the adapter itself as its click listener. In onClick, the view's selected
 * state, that id and a like type fixed at construction are passed to ArticleLikeHelper. When the
 * helper reports a like, the callback finds the comment by id in mDatas, marks it liked, adds one
 * to its count and calls notifyDataSetChanged so that convert redraws the row.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.NewsReviewList;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.utils.ArticleLikeHelper;
import com.caltemex.liaowang.utils.KJCore;
import com.caltemex.liaowang.widget.CircleImageView;
import com.caltemex.liaowang.widget.ScoreToast;
import com.caltemex.liaowang.widget.TextViewPlus;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 我的评论adapter
 */
public class CommentAdapter extends KJAdapter<NewsReviewList.NewsReviewBean> implements View.OnClickListener {

    private final KJBitmap kjb = KJCore.getKJBitmap();
    private Context mContext;
    private ArticleLikeHelper articleLikeHelp;
    /**
     * This is fixed at construction. True sends likes as NEWS_COMMENT and false sends them as
     * SUBJECT_COMMENT.
     */
    private boolean mIsNewsComment = true;// 是否资讯点赞，相对主题评论而言

    /**
     * Scans mDatas in order and returns the first bean whose id matches. It returns null when no
     * bean has that id, and the like callback then leaves the data untouched.
     */
    protected NewsReviewList.NewsReviewBean getReviewItemById(Integer itemId) {
        for (NewsReviewList.NewsReviewBean bean : mDatas) {
            if (bean.getId() == itemId) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Without an activity, the like helper receives null and images load with the list view's
     * context.
     */
    public CommentAdapter(AbsListView view, List<NewsReviewList.NewsReviewBean> datas) {
        this(null, view, datas);
    }

    public CommentAdapter(BaseActivity activity, AbsListView view, List<NewsReviewList.NewsReviewBean> datas) {
        this(activity, view, datas, true);
    }

    public CommentAdapter(BaseActivity activity, AbsListView view, List<NewsReviewList.NewsReviewBean> datas, boolean mIsNewsComment) {
        super(view, datas, R.layout.item_list_news_comment);
        // With a null activity the list view's context is used instead, so Glide in convert always
        // gets a context.
        mContext = activity != null ? activity : view.getContext();
        this.mIsNewsComment = mIsNewsComment;
        // One helper serves the whole adapter. Its callback updates the matching local bean and
        // redraws, instead of reloading the list from the network.
        articleLikeHelp = new ArticleLikeHelper(activity, new ArticleLikeHelper.ArticleLike() {
            @Override
            public void addLikeSuccessCb(NetBean result, Integer objectId) {
                // A code of 0 is the only case that shows a toast. A positive score shows a
                // ScoreToast with the points, and any other score shows a plain toast. The local
                // update below sits outside this check.
                if (result.getCode() == 0) {
                    if (result.getScore() > 0) {
                        ScoreToast.show("评论点赞", result.getScore());
                    } else {
                        ViewInject.toast("点赞成功");
                    }
                }
                //change local data and update
                NewsReviewList.NewsReviewBean bean = getReviewItemById(objectId);
                // Example: a comment with status 0 and count 4 becomes status 1 and count 5. The
                // next convert then selects its like view and shows "5".
                if (bean != null) {
                    bean.getLike().setStatus(1);
                    bean.getLike().setCount(bean.getLike().getCount() + 1);
                    notifyDataSetChanged();
                }
            }
        }, false);

    }

    @Override
    public void convert(AdapterHolder holder, NewsReviewList.NewsReviewBean item,
                        boolean isScrolling) {
        TextView tv_comment_nickname = holder
                .getView(R.id.tv_comment_nickname);
        TextView tv_comment_addtime = holder
                .getView(R.id.tv_comment_addtime);
        TextView tv_comment_txt = holder
                .getView(R.id.tv_comment_txt);
        CircleImageView iv_comment_userhead = holder
                .getView(R.id.iv_comment_userhead);
        TextViewPlus tvp_comment_like = holder.getView(R.id.tvp_comment_like);

        // 评论回复字段
        TextView tv_comment_reply_author = holder.getView(R.id.tv_comment_reply_author);
        TextView tv_comment_reply_txt = holder.getView(R.id.tv_comment_reply_txt);

        Glide.with(mContext).load(item.getUser_img()).placeholder(R.drawable.default_portrait).into(iv_comment_userhead);
        tv_comment_nickname.setText(item.getNick_name());
        tv_comment_addtime.setText(item.getCreate_date());
        tv_comment_txt.setText(item.getReview_content());

        // Status 1 means liked. The selected state is set in both branches so a recycled row does
        // not keep the old item's state, and onClick reads this state back through isSelected.
        if (item.getLike().getStatus() == 1) {
            tvp_comment_like.setSelected(true);
        } else {
            tvp_comment_like.setSelected(false);
        }
        // onClick parses this tag back into an Integer id, so the tag must be refreshed on every
        // bind for the tap to reach the right comment.
        tvp_comment_like.setTag(item.getId());
        tvp_comment_like.setOnClickListener(this);

        tvp_comment_like.setText(String.valueOf(item.getLike().getCount()));

        // 处理回复评论
        if (item.getReply() != null && !StringUtils.isEmpty(item.getReply().getText())) {
            tv_comment_reply_author.setVisibility(View.VISIBLE);
            tv_comment_reply_txt.setVisibility(View.VISIBLE);
            tv_comment_reply_txt.setText(item.getReply().getText());
        } else {
            tv_comment_reply_author.setVisibility(View.GONE);
            tv_comment_reply_txt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in convert is turned back into an Integer through toString and
        // Integer.valueOf. The selected state tells the helper whether the comment is already
        // liked.
        articleLikeHelp.handleArticleLike(v.isSelected(), Integer.valueOf(v.getTag().toString()), mIsNewsComment ? ArticleLikeHelper.LikeType.NEWS_COMMENT : ArticleLikeHelper.LikeType.SUBJECT_COMMENT);
    }
}
