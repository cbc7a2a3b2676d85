package com.cyrorel.kakao;

import android.app.Activity;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

/**
 * Starts the interactive Kakao login on the current session; the session callback that
 * LoginKakao added receives the result.
 */
public class KakaoLoginLogic {
    private static KakaoLoginLogic instance;

    /**
     * Created on first use, then the same object is returned.
     */
    public static KakaoLoginLogic getInstance() {
        if (instance == null) {
            instance = new KakaoLoginLogic();
        }
        return instance;
    }

    /**
     * Opens the current session with Kakao account login over this activity; the result reaches
     * the session callbacks, not the caller.
     */
    public void login(Activity activity) {
        Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, activity);
    }
}
