// Stand-in for the WeChat SDK's WXMediaMessage: a message from WeChat.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;
}
