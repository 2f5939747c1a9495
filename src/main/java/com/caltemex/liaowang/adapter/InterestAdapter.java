/*
 * Shows each interest as a checkbox in the item_grid_interest layout, checked when isUserInterest
 * is 1, and writes the user's changes back into the data. convert tags each box with its interest
 * id. The shared listener cb finds each entry in mDatas with that id and sets its isUserInterest
 * to 1 or 0. The list itself therefore holds the current selection for whoever reads it
 * afterwards.
 */
package com.caltemex.liaowang.adapter;

import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.ProfileBean;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 选择专题adapter
 */
public class InterestAdapter extends KJAdapter<ProfileBean.Profile.Interest> {
    private final KJBitmap kjb = KJCore.getKJBitmap();

    public InterestAdapter(AbsListView view, List<ProfileBean.Profile.Interest> datas) {
        super(view, datas, R.layout.item_grid_interest);
    }

    @Override
    public void convert(AdapterHolder holder, ProfileBean.Profile.Interest item,
                        boolean isScrolling) {

        CheckBox cb_item_grid_interest_item = holder
                .getView(R.id.cb_item_grid_interest_item);

        cb_item_grid_interest_item.setText(item.getInterestName());
        // The tag is set before setChecked because a recycled box still carries cb. If setChecked
        // fires cb, cb then targets this item and writes the value the item already has.
        cb_item_grid_interest_item.setTag(item.getInterestId());
        // Only the value 1 checks the box. Every other value, such as 0, clears it.
        if (item.getIsUserInterest() == 1) {
            cb_item_grid_interest_item.setChecked(true);
        } else {
            cb_item_grid_interest_item.setChecked(false);
        }
        cb_item_grid_interest_item.setOnCheckedChangeListener(cb);

    }

    /**
     * One listener instance is shared by every checkbox, and it finds its item through the id tag
     * rather than through a position.
     */
    private CompoundButton.OnCheckedChangeListener cb = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            // mDatas is cast to the concrete list type so that elements come back as Interest
            // without further casts.
            List<ProfileBean.Profile.Interest> datas = (List<ProfileBean.Profile.Interest>) mDatas;
            for (int i = 0; i < mDatas.size(); i++) {

                ProfileBean.Profile.Interest info = datas.get(i);

                // The loop does not stop at the first match, so every entry carrying the tagged id
                // is updated. For example, checking the box tagged 7 sets isUserInterest to 1 on
                // each entry with id 7.
                if (info.getInterestId() == (Integer) buttonView.getTag()) {
                    if (isChecked) {
                        info.setIsUserInterest(1);
                    } else {
                        info.setIsUserInterest(0);
                    }

                }
            }
        }

    };

}
