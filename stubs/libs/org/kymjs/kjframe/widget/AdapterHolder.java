// Stand-in for KJFrame's AdapterHolder: the view holder behind KJAdapter.
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表项的控件缓存，挂在 convertView 的 tag 上。
 */
public class AdapterHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private AdapterHolder(ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** convertView 为 null 时新建，否则取出其上的 holder */
    public static AdapterHolder get(View convertView, ViewGroup parent, int layoutId, int position) {
        // The position argument is ignored in this stub, unlike KJFrame's AdapterHolder, which
        // records it on the holder.
        if (convertView == null) {
            return new AdapterHolder(parent, layoutId);
        }
        return (AdapterHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public AdapterHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
