package com.branorix.fandom.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.branorix.fandom.R;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests portrait for every subclass; the override below decides whether the request
        // actually reaches the framework.
        super.onCreate(savedInstanceState);

        ///////////////////////////////////////////
        // 화면을 세로방향으로 고정
        //////////////////////////////////////////
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   // 세로화면 고정
    }

    /**
     * Skips the orientation request on API 26 only, and swallows the IllegalStateException the
     * framework may throw for this request, so subclasses can call it without guarding.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            // API 26에서는 방향 고정 요청을 하지 않음
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch(IllegalStateException e) {
             // 방향 변경 요청이 거부된 경우 무시
        }
    }

    /**
     * Tells the user of a failed request: the server's message for a result code (errorType 1),
     * otherwise the network notice.
     */
    public void showRequestErr(int errorType, String msg) {
        Toast.makeText(getApplicationContext(), errorType == 1 ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }
}
