package com.caltemex.liaowang.adapter;

import android.os.Bundle;

/**
 * One pager tab: its title, subtitle, fragment class and fragment arguments.
 */
public class PagerInfo {
    public String title;
    public String subtitle;
    public Class<?> clss;
    public Bundle args;

    /**
     * PagerFragmentAdapter.addTab passes its tag argument as subtitle.
     */
    public PagerInfo(String title, String subtitle, Class<?> clss, Bundle args) {
        this.title = title;
        this.subtitle = subtitle;
        this.clss = clss;
        this.args = args;
    }
}
