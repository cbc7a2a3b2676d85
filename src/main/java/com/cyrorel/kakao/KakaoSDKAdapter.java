package com.cyrorel.kakao;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;

/**
 * Session관련 Config를 설정할 수 있다.
 *
 */

public class KakaoSDKAdapter extends KakaoAdapter {
    /**
     * Session을 생성할 때 사용할 ApprovalType, 인증방식 등을 설정할 수 있다.
     * @return 설정이 추가된 ISessionConfig
     */
    @Override
    public ISessionConfig getSessionConfig() {
        // A new config object is built on every call, so each session request sees these fixed
        // values: Kakao Talk login only, no webview timer, individual approval, and saved form
        // data.
        return new ISessionConfig() {
            @Override
            public AuthType[] getAuthTypes() {
                return new AuthType[] {AuthType.KAKAO_TALK};
            }

            @Override
            public boolean isUsingWebviewTimer() {
                return false;
            }

            @Override
            public ApprovalType getApprovalType() {
                return ApprovalType.INDIVIDUAL;
            }

            @Override
            public boolean isSaveFormData() {
                return true;
            }
        };
    }

    /**
     * Application이 가지고 있는 정보를 얻을 때 사용할 IApplicationContext를 얻는다. 필수 구현
     * @return Application이 가지고 있는 정보
     */
    @Override
    public IApplicationConfig getApplicationConfig() {
        // Both values are read from GlobalApplication at call time, so the top activity reflects
        // whichever activity is current when the SDK asks.
        return new IApplicationConfig() {

            @Override
            public Activity getTopActivity() {
                return GlobalApplication.getCurrentActivity();
            }

            @Override
            public Context getApplicationContext() {
                return GlobalApplication.getGlobalApplicationContext();
            }
        };
    }
}
