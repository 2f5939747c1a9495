// Stand-in for the WeChat SDK's WXAppExtendObject: app-extend message content.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements IMediaObject {
    public String extInfo;
}
