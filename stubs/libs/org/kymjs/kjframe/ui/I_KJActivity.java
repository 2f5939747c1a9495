// Stand-in for KJFrame's I_KJActivity: the activity init hooks.
package org.kymjs.kjframe.ui;

import android.view.View;

public interface I_KJActivity {
    void setRootView();

    void initData();

    void initDataFromThread();

    void initWidget();

    void widgetClick(View v);
}
