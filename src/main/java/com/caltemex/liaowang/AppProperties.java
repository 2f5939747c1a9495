/*
 * Serializable settings bean that AppContext stores as JSON: the font size, which defaults to 18,
 * and the push device token, which stays null until registration succeeds.
 */
package com.caltemex.liaowang;

import java.io.Serializable;

public class AppProperties implements Serializable {
    private int fontsize = 18;
    private String deviceToken = null;

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
