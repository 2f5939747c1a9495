/*
 * Shows a two-button dialog with a caller-supplied title, message and button labels, and reports
 * which button was pressed to a ClickListenerInterface. The constructor only stores the values;
 * onCreate inflates the layout, fills the views and sets the window width from
 * DensityUtils.getDialogW. Both buttons share one listener that calls the callback and then
 * dismisses.
 */
package com.caltemex.liaowang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caltemex.liaowang.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class CustomDialog extends Dialog {

    private Context mContext;

    /**
     * Holds this so the anonymous click listener can dismiss the dialog.
     */
    private Dialog mDialog;

    private String mContent, mTitle, mConfirmLabel, mCancelLabel;

    /**
     * The listener may be null, in which case the buttons only dismiss. Labels and text are
     * applied in onCreate, which Dialog runs on first show.
     */
    public CustomDialog(Context context, String title, String content, String confirmLabel, String cancelLabel, ClickListenerInterface clickListenerInterface) {
        super(context, R.style.font_dialog_theme);
        mContext = context;
        mTitle = title;
        mContent = content;
        mConfirmLabel = confirmLabel;
        mCancelLabel = cancelLabel;
        this.mClickListener = clickListenerInterface;
        this.mDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    private void initWidget() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice, null);
        setContentView(v);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvContent = v.findViewById(R.id.tv_message);
        Button btnCancel = v.findViewById(R.id.btn_negativeButton);
        Button btnConfirm = v.findViewById(R.id.btn_positiveButton);

        btnCancel.setText(mCancelLabel);
        btnConfirm.setText(mConfirmLabel);
        tvTitle.setText(mTitle);
        tvContent.setText(mContent);

        btnCancel.setOnClickListener(mWidgetOnClick);
        btnConfirm.setOnClickListener(mWidgetOnClick);

        //获取当前Dialog所在的窗体
        Window dialogWindow = getWindow();
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //将属性设置给窗体
        lp.width = DensityUtils.getDialogW(mContext);
        dialogWindow.setAttributes(lp);
    }

    private ClickListenerInterface mClickListener;

    private View.OnClickListener mOnClickOKListener;

    private View.OnClickListener mWidgetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The callback runs before dismiss, so it sees the dialog still showing; a dialog
            // closed any other way calls neither method.
            switch (v.getId()) {

                case R.id.btn_positiveButton:
                    if (mClickListener != null) {
                        mClickListener.doConfirm();
                    }
                    mDialog.dismiss();
                    break;

                case R.id.btn_negativeButton:
                    if (mClickListener != null) {
                        mClickListener.doCancel();
                    }

                    mDialog.dismiss();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each button press calls exactly one of these: confirm for the positive button and cancel for
     * the negative.
     */
    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
