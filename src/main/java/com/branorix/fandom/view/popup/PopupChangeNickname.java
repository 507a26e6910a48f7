/*
 * Shows a popup where the user types a new nickname, checks it on the device, and submits it to
 * the server. The input filter rejects any character that is not a letter or digit as it is typed
 * or pasted. The confirm button checks the length, and changeProfile then builds a signed request
 * from the stored user id and access key. changeNickname sends it asynchronously and passes the
 * reply to changeNicknameNext or changeNicknameErr. Only a confirmed change stores the new
 * nickname and returns RESULT_OK; the cancel button and the back key return RESULT_CANCELED.
 */
package com.branorix.fandom.view.popup;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.ChangeNickname;
import com.branorix.fandom.model.Response.RChangeNickname;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.activity.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupChangeNickname extends BaseActivity {

    TextView textNicknameTitle;
    EditText editNickname;
    Button btnPopupFirst;
    Button btnPopupSecond;

    /**
     * Holds the request from the latest submit; each press of the confirm button that passes the
     * length check replaces it.
     */
    Call<RChangeNickname> changeProfileCall;

    // Only letters and digits are accepted in a nickname
    public InputFilter filterInputCheck = new InputFilter() {
        // Android calls this for every edit, and source[start, end) is the inserted text.
        // Returning "" discards that whole insertion, while null accepts it unchanged. For
        // example, pasting "ab!c" stops at index 2, so none of the four characters are inserted
        // and a toast is shown.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_input), Toast.LENGTH_SHORT).show();
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_change_nickname);
        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the view tree only after the superclass teardown, so no view is still in use
        // when its resources are released.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard through the edit field's window token so it does not stay open over
        // the previous screen. The fade-out then replaces the default exit animation, which is why
        // it must come right after super.finish().
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
        overridePendingTransition(0,R.anim.fade_out);
    }

    private void initView(){
        textNicknameTitle = (TextView)findViewById(R.id.textNicknameTitle);
        editNickname = (EditText)findViewById(R.id.editNickname);
        // Installs the filter, so every typed or pasted character passes through filterInputCheck
        // before it reaches the field.
        editNickname.setFilters(new InputFilter[]{filterInputCheck});
        btnPopupFirst = (Button)findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button)findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setBoldFontToView(textNicknameTitle);
        MApp.getMAppContext().setNormalFontToView(editNickname, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener(){
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupChangeNickname.this.setResult(RESULT_CANCELED);
                PopupChangeNickname.this.finish();
            }
        });
        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is counted in characters after filtering, and both bounds are inclusive.
                // For example, "abc" (3) shows the length toast, "abcd" (4) is submitted, and a
                // 21-character name is rejected.
                if(editNickname.getText().toString().length() < 4 || editNickname.getText().toString().length() > 20){
                    Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_nickname_length), Toast.LENGTH_LONG).show();
                }else{
                    changeProfile(editNickname.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key's down event and gives the same RESULT_CANCELED as the cancel
        // button; every other key goes to the default handling.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void changeProfile(String new_nickname){
        // Falls back to 0 when no user id has been stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        // A new random key is made for each request. The session key is the MD5 of the stored
        // access key followed by this random key, and both the random key and the hash are sent.
        String random_key = UtilManager.getInstance().createSecretKey();
        String key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "oKkEZE")+random_key;

        ChangeNickname changeNickname = new ChangeNickname();
        changeNickname.user_id = user_id;
        changeNickname.random_key = random_key;
        changeNickname.session_key = UtilManager.getInstance().makeMD5(key);
        changeNickname.new_nickname = new_nickname;

        changeNickname(changeNickname);
    }

    public void changeNickname(ChangeNickname _changeNickname){
        changeProfileCall = RetrofitManager.getInstance().changeNickname(_changeNickname);
        changeProfileCall.enqueue(new Callback<RChangeNickname>() {
            @Override
            public void onResponse(Call<RChangeNickname> call, Response<RChangeNickname> response) {
                // An HTTP success still needs result code 0 before the reply is treated as
                // processed. Server-side rejections pass code 1 with the server message, while
                // HTTP errors and network failures pass code 0 with no message.
                if(response.isSuccessful()){
                    RChangeNickname pResult = response.body();
                    if(pResult.getResult().code == 0){
                        changeNicknameNext(pResult);
                    }else{
                        changeNicknameErr(1, pResult.getResult().msg);
                    }
                }else{
                    changeNicknameErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RChangeNickname> call, Throwable t) {
                changeNicknameErr(0, null);
            }
        });
    }

    public void changeNicknameNext(RChangeNickname _changeNickname){
        // complete_flag decides the outcome. With 1, the nickname returned by the server (not the
        // typed text) is saved and the popup closes with RESULT_OK. With 2 or 0 a matching toast
        // is shown, and any other value shows the failure toast. Every case except 1 clears the
        // field and keeps the popup open for another try.
        if(_changeNickname.getParam().getComplete_flag() == 1){
            Toast.makeText(this, getString(R.string.setting_nickname_complete), Toast.LENGTH_SHORT).show();
            MApp.getMAppContext().getDataManager().setPrefString("nickname", _changeNickname.getParam().getChanged_nickname());
            setResult(RESULT_OK);
            finish();
        }else if(_changeNickname.getParam().getComplete_flag() == 2){
            Toast.makeText(this, getString(R.string.setting_nickname_not_changed), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        }else if(_changeNickname.getParam().getComplete_flag() == 0){
            Toast.makeText(this, getString(R.string.register_err_nickname_duplicate), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        }else{
            Toast.makeText(this, getString(R.string.setting_nickname_failed), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        }
    }

    public void changeNicknameErr(int code, String msg){
        // Every error shows the same toast; code and msg do not change what is displayed, and the
        // popup stays open.
        Toast.makeText(this, getString(R.string.register_err_nickname_invalid), Toast.LENGTH_LONG).show();
    }
}
