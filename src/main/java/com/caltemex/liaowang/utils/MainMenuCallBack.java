/*
 * Callback contract through which a main menu reports which of its thirteen entries was tapped,
 * with one no-argument method per entry.
 */
package com.caltemex.liaowang.utils;

public interface MainMenuCallBack {

    void onClickIndex();

    void onClickGame();

    void onClickActive();

    void onClickReturn();

    void onClickQuery();

    void onClickSuggest();

    void onClickSettings();

    void onClickMyReview();

    void onClickMyAward();

    void onClickMyHistory();

    void onClickMyFavorite();

    void onClickMyHittop();

    void onClickMySelf();
}
