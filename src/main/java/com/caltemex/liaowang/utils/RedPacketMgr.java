/*
 * Fetches and opens a lucky-draw packet for the current user through two GET requests that share
 * one code path: getPacketInfo asks for the packet's details and doOpenPacket performs the draw.
 * The constructor casts the context to MyActivity, picks an HTTP client and at once issues the
 * info request, so the callback must be ready before construction. Responses with a nonzero
 * top-level code only toast their message. Other responses go through parsePacketData, which
 * routes them to an OnPacketCallback method or to a toast, and a flag stops a second draw request
 * from starting while one is pending.
 */
package com.caltemex.liaowang.utils;

import android.content.Context;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.LSHttpV2;
import com.caltemex.liaowang.bean.RedPacket;
import com.caltemex.liaowang.ui.activity.MyActivity;

import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

public class RedPacketMgr {

    private LSHttpV2 mKjh;
    private Context mContext;
    private OnPacketCallback mCallback;
    private int mPacketId;
    /**
     * Set while a draw request is outstanding and cleared in onFinish; info requests neither check
     * it nor change it.
     */
    private boolean requestIsSended = false;

    public interface OnPacketCallback {

        void onGetPacketInfo(RedPacket packet);

        void onDoOpenPacket(RedPacket packet);

        /**
         * requestType is true for a failed draw request and false for a failed info request.
         */
        void onRequestError(int code, String msg, boolean requestType);

        void onZeroPacketResult();
    }

    /**
     * context must be a MyActivity, since it is cast here and again for every request; any other
     * Context throws ClassCastException.
     */
    public RedPacketMgr(Context context, int packetId, OnPacketCallback callback) {
        MyActivity aty = (MyActivity) context;
        // Reuses the activity's client when it offers one; otherwise it builds a client with
        // cacheTime 0 and delayed cache turned off.
        if (aty.isSupportHttpComponent()) {
            mKjh = aty.getHttp();
        } else {
            HttpConfig config = new HttpConfig();
            config.cacheTime = 0;
            config.useDelayCache = false;
            mKjh = new LSHttpV2(config);
        }
        mContext = context;
        mPacketId = packetId;
        mCallback = callback;

        getPacketInfo();
    }

    public void getPacketInfo() {
        doPacketRequest(false);
    }

    public void doOpenPacket() {
        doPacketRequest(true);
    }

    private void doPacketRequest(final boolean requestType) {
        HttpParams params = new HttpParams();
        params.put("id", mPacketId);
        params.put("user_id", AppContext.getInstance().getLoginUid());
        // requestType false selects the info endpoint and true selects the draw endpoint.
        String url = !requestType ? "https://api.news-portal.example/v2/index.php/choujiang/get_info"
                : "https://api.news-portal.example/v2/index.php/choujiang/luckdraw_handle";

        // A draw call made while another draw is still pending returns without sending anything.
        if (requestType) {
            if (requestIsSended) {
                return;
            } else {
                requestIsSended = true;
            }
        }
        mKjh.get(url, params, new LSHttpCallBack<RedPacket>((MyActivity) mContext, RedPacket.class) {
            @Override
            public void onSuccess(RedPacket redPacket) {
                // A nonzero top-level code toasts the server message and skips every callback,
                // including onRequestError.
                if (redPacket.getCode() != 0) {
                    ViewInject.toast(redPacket.getMsg());
                    return;
                }
                parsePacketData(redPacket, requestType);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mCallback.onRequestError(errorNo, strMsg, requestType);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the flag here, after either success or failure, lets the next
                // doOpenPacket go through.
                if (requestType) {
                    requestIsSended = false;
                }
            }
        });
    }

    /**
     * For info results, a choujiang_code of 0 with draws left goes to onGetPacketInfo, and any
     * other code toasts its message. In both cases, no draws left reports onZeroPacketResult
     * instead. For draw results, only choujiang_code 200 reaches onDoOpenPacket.
     */
    private void parsePacketData(RedPacket packet, boolean requestType) {
        if (!requestType) {
            if (packet.getChoujiang_code() == 0) {
                int leftNums = getLeftNums(packet);
                if (leftNums <= 0) {
                    mCallback.onZeroPacketResult();
                } else {
                    mCallback.onGetPacketInfo(packet);
                }
            } else {
                if (getLeftNums(packet) <= 0) {
                    mCallback.onZeroPacketResult();
                } else {
                    ViewInject.toast(packet.getChoujiang_msg());
                }
            }
        } else {
            // code 200 成功
            if (packet.getChoujiang_code() == 200) {
                mCallback.onDoOpenPacket(packet);
            } else {
                ViewInject.toast(packet.getChoujiang_msg());
            }
        }
    }

    /**
     * return -1 只返回提示数据
     *
     * @param packet
     * @return
     */
    private int getLeftNums(RedPacket packet) {
        // Codes 13 and 14 return -1, which callers treat as no draws left. Otherwise, when
        // user_num is 0 only surplus_sum_num counts, when user_sum_num is 0 only surplus_num
        // counts, and when both are 0 the result is 999. When both limits are set the smaller
        // surplus wins, so surplus_num 2 and surplus_sum_num 5 give 2.
        int result = -1;
        if (packet.getChoujiang_code() == 13 || packet.getChoujiang_code() == 14) {
            return result;
        }
        if (packet.getUser_num() == 0 && packet.getUser_sum_num() == 0) {
            result = 999;
        } else if (packet.getUser_num() == 0) {
            result = packet.getSurplus_sum_num();
        } else if (packet.getUser_sum_num() == 0) {
            result = packet.getSurplus_num();
        } else {
            // 取两者中较小的剩余数
            if (packet.getSurplus_num() < packet.getSurplus_sum_num()) {
                result = packet.getSurplus_num();
            } else {
                result = packet.getSurplus_sum_num();
            }
        }
        return result;
    }

}
