// Stand-in for the WeChat SDK's IMediaObject: the content type of a WeChat message.
package cn.sharesdk.wechat.utils;

public interface IMediaObject {
}
