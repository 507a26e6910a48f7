/*
 * Runs the sign-in screen: the user must tick the required agreements before the login button does
 * anything, then signs in with Google, turns that into a Firebase user, and sends the Firebase ID
 * token with the account details to the app server through Retrofit. Control runs from the login
 * button either straight to checkLogin, when a Firebase session already exists, or through the
 * Google sign-in intent, onActivityResult and firebaseAuthWithGoogle into checkLogin, then
 * sendLoginCheck and loginCheckNext. The agreement flags are state shared by the click listeners,
 * and loginCheckCall is kept so onDestroy can cancel a pending request. The outcome goes back to
 * the calling activity through setResult, with an extra under LOGIN_ACTIVITY_RESULT.
 */
package com.branorix.fandom.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.LoginCheck;
import com.branorix.fandom.model.Response.RLoginCheck;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSelection;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The caller gets one of three outcomes: RESULT_OK with RESULT_EXIT, RESULT_OK with
 * RESULT_REGISTER_COMPLETE, or RESULT_CANCELED when the back key is pressed.
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";

    /**
     * Extra key under which the outcome string is returned; its value is RESULT_EXIT or
     * RESULT_REGISTER_COMPLETE.
     */
    public static final String LOGIN_ACTIVITY_RESULT = "LoginActivityResult";
    public static final String RESULT_EXIT = "Exit";
    public static final String RESULT_REGISTER_COMPLETE = "Registered";

    /**
     * Request code for the Google sign-in intent; onActivityResult switches on it next to 1003 and
     * 1050, so it must differ from both.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Kept in a field so the denial handler can pass this same listener to the second permission
     * check.
     */
    PermissionListener permissionlistener;

    Button btnLogin;

    TextView textServiceAgreement;
    TextView textPrivateAgreement;
    TextView textAllAgreement;

    Button btnAllAgreement;
    Button btnServiceAgreement;
    Button btnServiceAgreementMore;
    Button btnPrivateAgreement;
    Button btnPrivateAgreementMore;

    /**
     * True only after the combined box is ticked; ticking both single boxes one by one leaves it
     * false, and login reads only the two single flags.
     */
    boolean isAllAgreement = false;
    boolean isServiceAgreement = false;
    boolean isPrivateAgreement = false;
    /**
     * Limits the permission request to one repeat, so a second denial does not start another
     * check.
     */
    boolean isPermissionAskedAgain = false;

    /**
     * Built in onCreate from options that request an ID token; that token is later handed to
     * Firebase.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initView();
        setBtnClickListener();


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        // Must exist before any click reaches the login button, because the button calls
        // getSignInIntent on it.
        mGoogleSignInClient = GoogleSignIn.getClient(this,gso);
        //firebase login
        mAuth = FirebaseAuth.getInstance();

        // From Android Q on, only the overlay and wallpaper permissions are requested; older
        // versions also ask for external storage read and write.
        String[] permissionList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SET_WALLPAPER};
        } else {
            permissionList = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER};
        }

        // The listener below re-runs the same check on the first denial only, so it needs a final
        // copy of the list chosen above; a second denial is left as it is.
        final String[] finalPermissionList = permissionList;
        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                //권한 들어왔을 때
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                //권한 거부 당했을 때
                if (isPermissionAskedAgain)
                    return;
                isPermissionAskedAgain = true;
                TedPermission
                        .with(LoginActivity.this)
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage(getString(R.string.home_need_permission))
                        .setDeniedMessage(getString(R.string.home_permission_confirm))
                        .setPermissions(finalPermissionList)
                        .check();
            }
        };

        // Permission check at startup, separate from login; granting or denying does not block the
        // login button.
        TedPermission
                .with(this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(getString(R.string.home_need_permission))
                .setDeniedMessage(getString(R.string.home_permission_confirm))
                .setPermissions(permissionList)
                .check();

        // For any language other than Korean, the service agreement counts as accepted and its
        // controls and the combined controls are hidden. Example: with an English locale, ticking
        // only the private box makes the login test true and true.
        Configuration config = getApplicationContext().getResources().getConfiguration();
        String lang = config.locale.getLanguage();
        if (lang.contentEquals("ko") == false) {
            isServiceAgreement = true;
            textServiceAgreement.setVisibility(View.GONE);
            btnServiceAgreement.setVisibility(View.GONE);
            btnServiceAgreementMore.setVisibility(View.GONE);
            btnAllAgreement.setVisibility(View.GONE);
            textAllAgreement.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing fade replaces the default exit transition.
        overridePendingTransition(0, R.anim.fade_out);//닫힐때 애니메이션
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a login request that is still in flight when the screen goes away.
        setNetworkDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnLogin = findViewById(R.id.btnLogin);
        textServiceAgreement = findViewById(R.id.textServiceAgreement);
        textPrivateAgreement = findViewById(R.id.textPrivateAgreement);
        textAllAgreement = findViewById(R.id.textAllAgreement);

        btnAllAgreement = findViewById(R.id.btnAllAgreement);
        btnServiceAgreement = findViewById(R.id.btnServiceAgreement);
        btnServiceAgreementMore = findViewById(R.id.btnServiceAgreementMore);
        btnPrivateAgreement = findViewById(R.id.btnPrivateAgreement);
        btnPrivateAgreementMore = findViewById(R.id.btnPrivateAgreementMore);

        // Applies the app's fonts to the agreement labels, with bold only for the combined label.
        MApp.getMAppContext().setNormalFontToView(textServiceAgreement, textPrivateAgreement, btnServiceAgreementMore, btnPrivateAgreementMore);
        MApp.getMAppContext().setBoldFontToView(textAllAgreement);
    }

    private void setBtnClickListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be true; without that, a toast is shown and no sign-in starts.
                if (isServiceAgreement && isPrivateAgreement) {
                    // An existing Firebase session skips the Google account picker and goes
                    // straight to the server check.
                    FirebaseUser currentUser = mAuth.getCurrentUser();
                    if(currentUser != null){
                        UtilManager.ELog(TAG, "GOOGLE_LOGIN SUCCESS");
                        checkLogin(currentUser);
                    }else{
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.register_agreement_err), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnAllAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the combined state and forces both single flags and all three checkbox
                // images to match it.
                isAllAgreement = !isAllAgreement;
                if (isAllAgreement) {
                    isServiceAgreement = true;
                    isPrivateAgreement = true;
                    btnAllAgreement.setBackgroundResource(R.drawable.register_agree_check);
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_check);
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_check);
                } else {
                    isServiceAgreement = false;
                    isPrivateAgreement = false;
                    btnAllAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                }
            }
        });

        btnServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isServiceAgreement = !isServiceAgreement;
                if (isServiceAgreement) {
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_check);
                } else {
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    // Unticking a single box also clears the combined box, so it never shows
                    // ticked while one agreement is off.
                    if (isAllAgreement) {
                        isAllAgreement = false;
                        btnAllAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    }
                }
            }
        });

        btnPrivateAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrivateAgreement = !isPrivateAgreement;
                if (isPrivateAgreement) {
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_check);
                } else {
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    if (isAllAgreement) {
                        isAllAgreement = false;
                        btnAllAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    }
                }
            }
        });

        btnServiceAgreementMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 has no case in onActivityResult, so the notice popup's result is
                // ignored; true is passed as PopupSize.
                moveToNoticeActivity(getString(R.string.register_agreement_service), getString(R.string.agreement_service), getString(R.string.close), true, 0);
            }
        });

        btnPrivateAgreementMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNoticeActivity(getString(R.string.register_agreement_private), getString(R.string.agreement_private), getString(R.string.close), true, 0);
            }
        });
    }

    public void checkLogin(FirebaseUser user){
        // Passing true forces a fresh token from Firebase instead of a cached one, so the server
        // receives a current token.
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(Task<GetTokenResult> task) {
                        // A screen closed meanwhile sends no login check.
                        if (isFinishing())
                            return;
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            LoginCheck loginCheck = new LoginCheck();
                            loginCheck.google_token = idToken;
                            loginCheck.unique_id = user.getUid();
                            loginCheck.email = user.getEmail();
                            // Sent as an empty string; google_token, unique_id and email identify
                            // the user.
                            loginCheck.device_id = "";
                            // accounts without a profile photo have no photo URL
                            Uri photoUrl = user.getPhotoUrl();
                            if (photoUrl != null) {
                                // Stores the Google photo first; on an already registered login,
                                // loginCheckNext overwrites it with the server thumbnail.
                                MApp.getMAppContext().getDataManager().setPrefString("profile_url", photoUrl.toString());
                            }
                            sendLoginCheck(loginCheck);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        UtilManager.ELog(TAG, "firebaseAuthWithGoogle:"+acct.getId());
        // Only the ID token is passed, the access token is null; the token exists because the
        // sign-in options requested it with the web client id.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            UtilManager.ELog(TAG, "GOOGLE_LOGIN SUCCESS");
                            // After a successful credential sign-in, the current user is the
                            // account just signed in and is checked against the server.
                            FirebaseUser user = mAuth.getCurrentUser();
                            checkLogin(user);
                        } else {
                            UtilManager.ELog(TAG, "GOOGLE_LOGIN FAILED");
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }












    /**
     * Used both after a fresh registration returns OK and after a direct login; either way the
     * caller sees RESULT_REGISTER_COMPLETE.
     */
    public void startApp() {
        Intent result = new Intent();
        result.putExtra(LoginActivity.LOGIN_ACTIVITY_RESULT, LoginActivity.RESULT_REGISTER_COMPLETE);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Opens PopupNotice with its title, message and close-button text as extras; size goes under
     * PopupSize.
     */
    public void moveToNoticeActivity(String title, String message, String closeButton, boolean size, int requestCode) {
        Intent intent = new Intent(this, PopupNotice.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on top instead of stacking a second
        // popup.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        intent.putExtra("PopupSize", size);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Request code 1003 is used from loginCheckNext; an OK result for it ends this screen through
     * startApp.
     */
    public void moveToRegisterActivity(Class activityName, int requestCode) {
        Intent intent = new Intent(this, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.start_enter, 0);
    }

    /**
     * Opens PopupSelection with two button labels; for request code 1050, the chosen answer comes
     * back as the boolean extra PopupSelectResult.
     */
    public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secondButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports RESULT_CANCELED and closes at once, whatever sign-in step is in
        // progress.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled Google picker or a dismissed popup ends
        // silently with no toast.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 1003: {
                        startApp();
                        break;
                    }
                    case 1050: {
                        // Only a true selection ends the screen with RESULT_EXIT; false or a
                        // missing extra keeps the user here.
                        boolean result = data.getBooleanExtra("PopupSelectResult", false);
                        if (result == true) {
                            Intent intent = new Intent();
                            intent.putExtra(LOGIN_ACTIVITY_RESULT, RESULT_EXIT);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    }
                    case RC_SIGN_IN:
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                            // Google Sign In was successful, authenticate with Firebase
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            firebaseAuthWithGoogle(account);
                        } catch (ApiException e) {
                            // Google Sign In failed, update UI appropriately
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
                break;
            }
        }
    }

    /**
     * Holds only the latest request; each sendLoginCheck replaces it, so only that one can be
     * cancelled in setNetworkDestroy.
     */
    Call<RLoginCheck> loginCheckCall;

    public void setNetworkDestroy() {
        if (loginCheckCall != null) {
            loginCheckCall.cancel();
        }
    }

    public void sendLoginCheck(LoginCheck param) {
        // Retrofit runs the request on a background thread and delivers onResponse or onFailure on
        // the main thread, so the callbacks can update the UI.
        loginCheckCall = RetrofitManager.getInstance().checkLogin(param);
        loginCheckCall.enqueue(new Callback<RLoginCheck>() {
            @Override
            public void onResponse(Call<RLoginCheck> call, Response<RLoginCheck> response) {
                if (response.isSuccessful()) {
                    RLoginCheck r = response.body();
                    UtilManager.WLog(TAG, "[sendLoginCheck] Response :" + r);

                    // Result code 0 means the server accepted the check; any other code passes the
                    // server message on as error type 1.
                    if (r.getResult().code == 0) {
                        loginCheckNext(r);
                    } else {
                        loginCheckErr(1, r.getResult().msg);
                    }
                } else {
                    // A non-2xx HTTP status and a network failure both count as error type 0 with
                    // no message.
                    loginCheckErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RLoginCheck> call, Throwable t) {
                loginCheckErr(0, null);
            }
        });
    }

    public void setKeyData(RLoginCheck response) {
        // Stores user_id and access_key for later server calls; done for register flags 0 and 1
        // only.
        MApp.getMAppContext().getDataManager().setPrefLong("user_id", response.getParam().getUser_id());
        MApp.getMAppContext().getDataManager().setPrefString("access_key", response.getParam().getAccess_key());
    }

    public void loginCheckNext(RLoginCheck data) {
        // Branches on register_flag: 0 stores the keys and opens RegisterActivity, 1 stores keys
        // and profile and finishes, 6 and 9 only show a toast and store nothing, and any other
        // value does nothing visible.
        int register_flag = data.getParam().getRegister_flag();
        if (register_flag == 0) {
            setKeyData(data);
            UtilManager.ELog(TAG, "[LoginCheck] 회원가입 프로세스");
            moveToRegisterActivity(RegisterActivity.class, 1003);
        } else if (register_flag == 1) { //이미 유저가 등록된상태 > 로그인 진행
            setKeyData(data);
            UtilManager.ELog(TAG, "[LoginCheck] 이미 가입되어 있음 > 로그인 프로세스");
            
            // Nickname, server thumbnail and login_state are saved only on this branch, before
            // startApp closes the screen.
            MApp.getMAppContext().getDataManager().setPrefString("nickname", data.getParam().getNickname());
            MApp.getMAppContext().getDataManager().setPrefString("profile_url", data.getParam().getThumbnail_url());
            MApp.getMAppContext().getDataManager().setPrefBoolean("login_state", true);
            startApp();

        } else if(register_flag==6){
            UtilManager.ELog(TAG, "[LoginCheck] Blacklist에 들어가 있는 사람");
            Toast.makeText(LoginActivity.this, getString(R.string.login_err_blacklist), Toast.LENGTH_SHORT).show();
        } else if(register_flag==9){
            UtilManager.ELog(TAG, "[LoginCheck] 탈퇴한지 일주일이 지나지 않은 사람");
            Toast.makeText(LoginActivity.this, getString(R.string.login_err_unregistered), Toast.LENGTH_SHORT).show();
        }
    }

    public void loginCheckErr(int type, String errorMsg) {
        // Every failure path ends here with the same login_failed toast, whatever type and
        // errorMsg hold.
        Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
    }
}
