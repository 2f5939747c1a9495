// Stand-in for the Baidu location SDK's LocationClientOption: location request settings (no effect here).
package com.baidu.location;

/**
 * 定位参数。本替代实现不定位，设置不起作用。
 */
public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
    }
}
