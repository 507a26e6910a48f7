/*
 * Lets a logged-in user change their nickname and profile picture, switch two server-side push
 * alarm kinds, and register the device's push token with the server. It also keeps lock screen
 * display choices in local preferences. Preferences from the app's data manager are the shared
 * state: login_state and user_id gate the server actions, and access_key is joined with a fresh
 * random key and MD5-hashed into the session_key sent with every request. Each server action
 * follows one pattern: a builder method fills a request packet, an overload enqueues the Retrofit
 * call, and the callback sends result code 0 to a ...Next handler and everything else to a ...Err
 * handler. The profile picture path runs from the gallery chooser, through an optional storage
 * permission prompt and a crop screen, to a multipart upload of the cropped file, and then a
 * second request that sets the uploaded URL as the profile.
 */
package com.branorix.fandom.view.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RealPathUtil;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.ChangeProfile;
import com.branorix.fandom.model.Request.FCMRegister;
import com.branorix.fandom.model.Request.GetAlarm;
import com.branorix.fandom.model.Request.SetAlarm;
import com.branorix.fandom.model.Response.RChangeProfile;
import com.branorix.fandom.model.Response.RFCMRegister;
import com.branorix.fandom.model.Response.RGetAlarm;
import com.branorix.fandom.model.Response.RImageUpload;
import com.branorix.fandom.model.Response.RSetAlarm;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupChangeNickname;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSelection;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {
    public static final String SETTING_FONT_RESULT = "SettingFontResult";

    TextView textTitle;         //설정
    TextView textNickname;      //닉네임 변경
    TextView textProfile;       //프로필 사진 변경
    TextView textAlarm;         //푸시 알림 설정
    TextView textSystemAlarm;   //시스템 알림 받기
    TextView textCommentAlarm;  //댓글 알림 받기
    TextView textLockscreen;    //잠금화면 표시
    TextView textLockscreenOnOff;       //표시
    TextView textLockscreenFlag;        //표시 우선 순위
    TextView textAlarmSetting;
    Button btnBack;
    Button btnSystemAlarmOnOff;
    Button btnCommentAlarmOnOff;
    Button btnLockscreenOnOff;
    Button btnLockscreenFlag;

    /**
     * Last alarm states confirmed by the server, or reset to false after a failure. The click
     * handlers read them to decide whether to send on or off, so they must stay in step with the
     * button labels.
     */
    boolean alarmSystemEnable;
    boolean alarmCommentEnable;
    /**
     * Local-only mirror of the "lockscreen_3" preference; no server call ever touches it.
     */
    boolean lockscreenEnable;
    /**
     * Lock screen priority index: 0 random, 1 date, 2 scrap, and 3 or more maps to the string
     * resource named member_tag followed by (flag - 2). It is persisted under "lock_flag".
     */
    int selectedLockFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        setBtnClickListener();

        // A missing preference counts as enabled, so a fresh install shows on.
        lockscreenEnable = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_3", true);
        if(lockscreenEnable) btnLockscreenOnOff.setText(R.string.on);
        else btnLockscreenOnOff.setText(R.string.off);

        selectedLockFlag = MApp.getMAppContext().getDataManager().getPrefInteger("lock_flag", 0);
        int mTagNum = Integer.parseInt(getString(R.string.member_tag_num));
        // Stored flags at or above member_tag_num + 2 fall back to random. For example, a
        // member_tag_num of 3 keeps 0..4 and turns a stored 5 into 0; 4 is also the highest value
        // the click cycle can reach.
        if(selectedLockFlag >=mTagNum+2) selectedLockFlag = 0;

        if(selectedLockFlag == 0) btnLockscreenFlag.setText(R.string.setting_lockscreen_random);
        else if(selectedLockFlag == 1) btnLockscreenFlag.setText(R.string.setting_lockscreen_date);
        else if(selectedLockFlag == 2) btnLockscreenFlag.setText(R.string.setting_lockscreen_scrap);
        else if(selectedLockFlag >= 3) {
            // The string resource is looked up by name at run time, so a flag of 4 reads
            // member_tag2.
            int resourceId = getResources().getIdentifier("member_tag"+(selectedLockFlag-2), "string", getPackageName());
            btnLockscreenFlag.setText(getString(resourceId));
        }

        // Alarm states are fetched only when a positive user id is stored; otherwise both alarm
        // buttons keep their layout text and both fields stay false.
        if(MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L) > 0L) getAlarm();
    }

    /**
     * Returns whether login_state is set. When it is not, it opens the yes/no login popup under
     * request code 1005, and onActivityResult turns a yes into opening LoginActivity. Callers must
     * stop on false.
     */
    public boolean checkLogin(){
        if(!MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false)){
            moveToPopupActivity(getString(R.string.popup_login),getString(R.string.popup_login_guide), getString(R.string.yes),getString(R.string.no),1005);
            return false;
        }
        else return true;
    }

    /**
     * Must run before setBtnClickListener and before onCreate sets any button text, since both use
     * these fields. textAlarmSetting is bound here but not passed to the font call.
     */
    private void initView(){
        textTitle = (TextView)findViewById(R.id.textTitle);
        textNickname = (TextView)findViewById(R.id.textNickname);
        textProfile = (TextView)findViewById(R.id.textProfile);
        textAlarm = (TextView)findViewById(R.id.textAlarm);
        textSystemAlarm = (TextView)findViewById(R.id.textSystemAlarm);
        textCommentAlarm = (TextView)findViewById(R.id.textCommentAlarm);
        textLockscreen = (TextView)findViewById(R.id.textLockscreen);
        textLockscreenOnOff = (TextView)findViewById(R.id.textLockscreenOnOff);
        textLockscreenFlag = (TextView)findViewById(R.id.textLockscreenFlag);
        textAlarmSetting = (TextView)findViewById(R.id.textAlarmSetting);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnSystemAlarmOnOff = (Button)findViewById(R.id.btnSystemAlarmOnOff);
        btnCommentAlarmOnOff = (Button)findViewById(R.id.btnCommentAlarmOnOff);
        btnLockscreenOnOff = (Button)findViewById(R.id.btnLockscreenOnOff);
        btnLockscreenFlag = (Button)findViewById(R.id.btnLockscreenFlag);

        MApp.getMAppContext().setNormalFontToView(
                textTitle,textNickname,textProfile,
                textAlarm,textSystemAlarm, textCommentAlarm, textLockscreen, textLockscreenOnOff, textLockscreenFlag,
                btnSystemAlarmOnOff,btnCommentAlarmOnOff,btnLockscreenOnOff,btnLockscreenFlag
        );
    }

    private void setBtnClickListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });

        textNickname.setOnClickListener(new View.OnClickListener() {    //닉네임 변경
            @Override
            public void onClick(View v) {
                if(checkLogin()) moveToActivityForResult(PopupChangeNickname.class,1015);
            }
        });

        textAlarmSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkLogin()) return;

                // If fcm_registration is set, the token already stored in fcm_value is sent as it
                // is. Otherwise a fresh token is requested from Firebase Instance ID, saved to
                // fcm_value, and then sent, so sendRegistrationToServer always reads the token
                // from preferences.
                if(MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false)){
                    sendRegistrationToServer();
                }else {
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(Task<InstanceIdResult> task) {
                                    // A failed task or a null token ends with the failure toast
                                    // and no server call.
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(SettingActivity.this, R.string.setting_alarm_failed, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String token = task.getResult().getToken();
                                    if (token == null) Toast.makeText(SettingActivity.this, R.string.setting_alarm_failed, Toast.LENGTH_SHORT).show();
                                    else {
                                        MApp.getMAppContext().getDataManager().setPrefString("fcm_value", token);
                                        sendRegistrationToServer();
                                    }

                                }
                            });
                }

            }
        });

        textProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin()) selectGallery();
            }
        });

        // alarm type 0: system, 1: comment / enable 0: off, 1: on
        btnSystemAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin())
                {
                    // The label is not changed here. It flips only when setAlarmNext sees the
                    // server confirm, so a failed request leaves the old state showing. For
                    // example, system on sends (0, 0); a reply echoing type 0 and enable 0 turns
                    // the label off.
                    if(alarmSystemEnable) setAlarm(0, 0);
                    else setAlarm(0, 1);
                }
            }
        });

        btnCommentAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin())
                {
                    // Same pattern as the system button, using alarm type 1; the label waits for
                    // the server reply.
                    if(alarmCommentEnable) setAlarm(1, 0);
                    else setAlarm(1, 1);
                }
            }
        });


        btnLockscreenOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Purely local and needs no login: the preference is written before the field
                // flips, so both always agree after a click.
                if(lockscreenEnable){
                    btnLockscreenOnOff.setText(R.string.off);
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_3", false);
                }else{
                    btnLockscreenOnOff.setText(R.string.on);
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_3", true);
                }
                lockscreenEnable = !lockscreenEnable;
            }
        });

        btnLockscreenFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps the flag through the cycle, comparing before incrementing in the tag
                // branch. With member_tag_num 3: 0 → 1 → 2 → 3 (member_tag1) → 4 (member_tag2) →
                // 0. A member_tag_num of 1 or less skips the tags and goes from 2 straight back to
                // 0.
                int lastTags = Integer.parseInt(getString(R.string.member_tag_num));
                //0:random, 1:date, 2:scrap, 3~ : tag
                if(selectedLockFlag==0) {
                    selectedLockFlag = 1;
                    btnLockscreenFlag.setText(R.string.setting_lockscreen_date);
                }
                else if(selectedLockFlag == 1){
                    selectedLockFlag = 2;
                    btnLockscreenFlag.setText(R.string.setting_lockscreen_scrap);
                }else if(selectedLockFlag <= lastTags) {
                    selectedLockFlag ++;
                    int resourceId = getResources().getIdentifier("member_tag"+(selectedLockFlag-2), "string", getPackageName());
                    btnLockscreenFlag.setText(getString(resourceId));

                }else {
                    selectedLockFlag = 0;
                    btnLockscreenFlag.setText(R.string.setting_lockscreen_random);
                }
                // Saved on every click, so the choice survives without a separate save step.
                MApp.getMAppContext().getDataManager().setPrefInteger("lock_flag", selectedLockFlag);
            }
        });

    }

    /**
     * Passes the texts as extras to the selection popup, which sends its answer back as
     * "PopupSelectResult" to onActivityResult under the given request code. SINGLE_TOP with
     * CLEAR_TOP brings an already running popup to the front instead of stacking a second one.
     */
    public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, int requestCode){
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secondButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same pattern as moveToPopupActivity with the notice popup, which has one close button and a
     * size flag passed as "PopupSize".
     */
    public void moveToNoticeActivity(String title, String message, String closeButton, boolean isBigSize, int requestCode){
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        intent.putExtra("PopupSize", isBigSize);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens any activity for a result with the same flags and fade-in animation as the popup
     * helpers.
     */
    public void moveToActivityForResult(Class type, int requestCode){
        Intent intent = new Intent(this, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Holds the picked image while the storage permission prompt is open, so
     * onRequestPermissionsResult can resume cropping. Both pick paths in onActivityResult set it
     * before requesting request code 201.
     */
    Uri mCropImageUri;
    private void selectGallery() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The chooser result returns to onActivityResult under request code 1063; only openable
        // image content is offered.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.write_image_select)), 1063);
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop screen keeps a fixed aspect ratio and reports back under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setFixAspectRatio(true).start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 201:
                // Cropping resumes only if an image was stored and the single requested permission
                // was granted. A denial, or an empty result when the prompt is interrupted, shows
                // a toast and drops the image.
                if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(mCropImageUri);
                } else {
                    Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both crop library codes are handled before the RESULT_OK check, so the crop error result
        // still reaches its toast.
        if(requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(imageUri);
                }
            }
        }else if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                uploadFile(result.getUri());
            } else if (resultCode== CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(this,getString(R.string.setting_profile_url_failed), Toast.LENGTH_LONG).show();
            }
        }

        // Everything below needs success; cancelled popups and choosers end here.
        if( resultCode != RESULT_OK ) return;   //성공이 아니면 return

        switch(requestCode){
            case 1005 :
                // A missing extra counts as yes, so the user is sent to login.
                boolean selectResult = data.getBooleanExtra("PopupSelectResult",true);  //yes = true
                if(selectResult) moveToActivityForResult(LoginActivity.class, 1000);  // 로그인 필요 시 로그인 하러 이동.
                break;
            case 1063 :
                Uri uri = data.getData();

                // The chooser can return success without a Uri; that case shows a toast and stops
                // before any crop or permission step.
                if(uri == null) { Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show(); return;}

                // Same permission check as the library picker branch: an image that needs storage
                // access waits in mCropImageUri for the prompt result.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, uri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = uri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(uri);
                }
                break;

        }

    }


    ProgressDialog progressDialog;
    public void uploadFile(Uri fileUri) {
        // Only one dialog exists at a time: it is created and shown here if none exists, and both
        // upload callbacks dismiss it and set it back to null.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
            progressDialog.show();
        }

        Log.e("uploadFile","Uri:"+fileUri);
        // The content Uri is turned into a file system path because the request body is built from
        // a File.
        String filePath = RealPathUtil.getRealPath(SettingActivity.this,fileUri);
        Log.e("uploadFile","FilePath:"+filePath);
        File file = new File(filePath);
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file
        );
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", file.getName(), requestFile);

        // The user id goes as decimal text, or -1 if none is stored.
        String userId = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id",-1L));
        RequestBody idBody = RequestBody.create(MultipartBody.FORM, userId);
        String randomKey = UtilManager.getInstance().createSecretKey();
        RequestBody keyBody = RequestBody.create(MultipartBody.FORM, randomKey);

        // The server receives the random key and the MD5 of access_key + random key, never the
        // access key itself. A new random key is made on every request.
        String sessionKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + randomKey;
        String sessionKeyMd5 = UtilManager.getInstance().makeMD5(sessionKey);
        RequestBody sessionBody = RequestBody.create(MultipartBody.FORM, sessionKeyMd5);

        setTmpProfile(idBody, keyBody, sessionBody, body);

    }


    Call<RImageUpload> setTmpProfileImgCall;
    public void setTmpProfile(RequestBody idBody, RequestBody keyBody, RequestBody sessionBody,
                              MultipartBody.Part body){

        // The call is kept in a field; with Retrofit on Android the callbacks run on the main
        // thread, so they can touch views and show toasts.
        setTmpProfileImgCall = RetrofitManager.getInstance().setTmpUpload(idBody,keyBody,sessionBody,body);
        setTmpProfileImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {
                progressDialog.dismiss();
                progressDialog = null;
                if(response.isSuccessful()){
                    RImageUpload upload = response.body();
                    // Result code 0 continues to imgUploadNext. Any other code is routed to the
                    // error handler as type 1 with the server message, and HTTP or network failure
                    // as type 0. The user sees the same toast either way.
                    if(upload.getResult().code == 0){
                        imgUploadNext(upload);
                    }else{  //기타 오류
                        imgUploadErr(1, upload.getResult().msg);
                    }
                }else{      //통신 오류
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                progressDialog.dismiss();
                progressDialog = null;
                imgUploadErr(0, null);
            }
        });
    }

    public void imgUploadNext(RImageUpload packet){
        // Only complete_flag 1 goes on to set the profile; any other flag ends here with no toast.
        if(packet.getParam().getComplete_flag()==1){
            changeProfile(1, packet.getParam().getImg_url());
        }
    }

    public void imgUploadErr(int errorType, String msg){
        //전송 실패
        Toast.makeText(this,getString(R.string.setting_profile_url_failed), Toast.LENGTH_LONG).show();
    }

    Call<RChangeProfile> changeProfileCall;
    /**
     * Builds a ChangeProfile packet with its own fresh random key and session hash, carrying the
     * uploaded image URL as new_profile_url.
     */
    public void changeProfile(int type, String changeURL){
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sessionKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + randomKey;
        String sessionKeyMd5 = UtilManager.getInstance().makeMD5(sessionKey);

        ChangeProfile packet = new ChangeProfile();
        packet.user_id = userId;
        packet.random_key = randomKey;
        packet.session_key = sessionKeyMd5;
        packet.new_profile_url = changeURL;

        changeProfile(packet);
    }

    public void changeProfile(ChangeProfile packet){

        // Same routing as the upload call: code 0 goes to changeProfileInfoNext, and anything else
        // ends in the failure toast.
        changeProfileCall = RetrofitManager.getInstance().changeProfile(packet);
        changeProfileCall.enqueue(new Callback<RChangeProfile>() {
            @Override
            public void onResponse(Call<RChangeProfile> call, Response<RChangeProfile> response) {
                if(response.isSuccessful()){
                    RChangeProfile recv = response.body();
                    if(recv.getResult().code==0) changeProfileInfoNext(recv);
                    else changeProfileInfoErr(1,recv.getResult().msg);
                }
                else changeProfileInfoErr(0, null);
            }

            @Override
            public void onFailure(Call<RChangeProfile> call, Throwable t) {
                changeProfileInfoErr(0, null);
            }
        });
    }

    public void changeProfileInfoNext(RChangeProfile packet){
        // Flag 1 stores the server's changed value, not the URL that was sent, as profile_url.
        // Flag 2 reports no change, and any other flag reports failure.
        if(packet.getParam().getComplete_flag() == 1){
            Toast.makeText(this,getString(R.string.setting_profile_url_complete),Toast.LENGTH_SHORT).show();
            MApp.getMAppContext().getDataManager().setPrefString("profile_url", packet.getParam().getChanged_value());
        }else if(packet.getParam().getComplete_flag() == 2){
            Toast.makeText(this,getString(R.string.setting_profile_not_changed),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,getString(R.string.setting_profile_url_failed),Toast.LENGTH_SHORT).show();
        }

    }

    public void changeProfileInfoErr(int type, String msg){
        //전송 실패
        Toast.makeText(this,getString(R.string.setting_profile_url_failed), Toast.LENGTH_LONG).show();

    }


    Call<RGetAlarm> getAlarmCall;
    /**
     * Builds the alarm query with a fresh random key and session hash; it is called from onCreate
     * only when a positive user id is stored.
     */
    public void getAlarm(){
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sessionKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + randomKey;
        String sessionKeyMd5 = UtilManager.getInstance().makeMD5(sessionKey);

        GetAlarm packet = new GetAlarm();
        packet.user_id = userId;
        packet.random_key = randomKey;
        packet.session_key = sessionKeyMd5;

        getAlarm(packet);
    }

    public void getAlarm(GetAlarm packet){

        getAlarmCall = RetrofitManager.getInstance().getAlarm(packet);
        getAlarmCall.enqueue(new Callback<RGetAlarm>() {
            @Override
            public void onResponse(Call<RGetAlarm> call, Response<RGetAlarm> response) {
                if(response.isSuccessful()){
                    RGetAlarm recv = response.body();
                    if(recv.getResult().code==0) getAlarmNext(recv);
                    else getAlarmErr(1,recv.getResult().msg);
                }
                else getAlarmErr(0, null);
            }

            @Override
            public void onFailure(Call<RGetAlarm> call, Throwable t) {
                getAlarmErr(0, null);
            }
        });
    }

    /**
     * Any value other than 1 counts as off. Each state is copied to its field, its button label
     * and its preference, so all three agree after a successful fetch.
     */
    public void getAlarmNext(RGetAlarm packet){
        //알람 정보 가져오기 .getSystem_alarm,getComment_alarm : 1 - On, 0 - Off
        if(packet.getParam().getSystem_alarm() == 1) {
            alarmSystemEnable = true;
            btnSystemAlarmOnOff.setText(getString(R.string.on));
        }
        else {
            alarmSystemEnable = false;
            btnSystemAlarmOnOff.setText(getString(R.string.off));
        }
        if(packet.getParam().getComment_alarm() == 1) {
            alarmCommentEnable = true;
            btnCommentAlarmOnOff.setText(getString(R.string.on));
        }
        else {
            alarmCommentEnable = false;
            btnCommentAlarmOnOff.setText(getString(R.string.off));
        }

        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
    }

    /**
     * Any failure, network or server, shows both alarms off and stores off in preferences,
     * whatever the server's real state is.
     */
    public void getAlarmErr(int type, String msg){
        //전송 실패
        alarmSystemEnable = false;
        alarmCommentEnable = false;
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
        btnSystemAlarmOnOff.setText(getString(R.string.off));
        btnCommentAlarmOnOff.setText(getString(R.string.off));

        //푸시 알림 가져오기 실패
        Toast.makeText(this,R.string.setting_alarm_failed,Toast.LENGTH_SHORT).show();

    }
    Call<RSetAlarm> setAlarmCall;

    /**
     * The type selects which alarm to change and the enable value its new state. Nothing local
     * changes until the reply reaches setAlarmNext.
     */
    public void setAlarm(int type, int enable){
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sessionKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + randomKey;
        String sessionKeyMd5 = UtilManager.getInstance().makeMD5(sessionKey);

        SetAlarm packet = new SetAlarm();
        packet.user_id = userId;
        packet.random_key = randomKey;
        packet.session_key = sessionKeyMd5;

        packet.alarm_type = type;
        packet.alarm_enable = enable;

        setAlarm(packet);
    }

    public void setAlarm(SetAlarm packet){

        setAlarmCall = RetrofitManager.getInstance().setAlarm(packet);
        setAlarmCall.enqueue(new Callback<RSetAlarm>() {
            @Override
            public void onResponse(Call<RSetAlarm> call, Response<RSetAlarm> response) {
                if(response.isSuccessful()){
                    RSetAlarm recv = response.body();
                    if(recv.getResult().code==0) setAlarmNext(recv);
                    else setAlarmErr(1,recv.getResult().msg);
                }
                else setAlarmErr(0, null);
            }

            @Override
            public void onFailure(Call<RSetAlarm> call, Throwable t) {
                setAlarmErr(0, null);
            }
        });
    }

    public void setAlarmNext(RSetAlarm packet){
        //알람 세팅 성공
        if(packet.getParam().getComplete_flag() == 1){
            if(packet.getParam().getAlarm_type() == 0){ //시스템
                if(packet.getParam().getAlarm_enable() != 1){
                    alarmSystemEnable = false;
                    btnSystemAlarmOnOff.setText(getString(R.string.off));
                }else{
                    alarmSystemEnable = true;
                    btnSystemAlarmOnOff.setText(getString(R.string.on));
                }
                MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);

            }else if(packet.getParam().getAlarm_type() == 1){   //댓글
                if(packet.getParam().getAlarm_enable() != 1){
                    alarmCommentEnable = false;
                    btnCommentAlarmOnOff.setText(getString(R.string.off));
                }else{
                    alarmCommentEnable = true;
                    btnCommentAlarmOnOff.setText(getString(R.string.on));
                }
                MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);

            }

        }else{
            alarmSystemEnable = false;
            alarmCommentEnable = false;
            MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
            MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
            btnSystemAlarmOnOff.setText(getString(R.string.off));
            btnCommentAlarmOnOff.setText(getString(R.string.off));

            Toast.makeText(this,R.string.setting_alarm_failed,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Unlike a non-1 flag in setAlarmNext, a transport or server error leaves the fields and
     * labels unchanged, so the previous state stays displayed.
     */
    public void setAlarmErr(int type, String msg){
        //전송 실패
        Toast.makeText(this,R.string.setting_alarm_failed,Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns silently, without a toast, when no user id is stored (default -1). The token comes
     * from fcm_value and the name from the idol_name string resource; fandom is always 1.
     */
    private void sendRegistrationToServer() {
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id",-1L);
        if(userId<0){ //로그인 되지 않음
            return;
        }
        String fcm = MApp.getMAppContext().getDataManager().getPrefString("fcm_value","");
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sessionKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + randomKey;
        String sessionKeyMd5 = UtilManager.getInstance().makeMD5(sessionKey);


        FCMRegister packet = new FCMRegister();
        packet.user_id = userId;
        packet.random_key = randomKey;
        packet.session_key = sessionKeyMd5;
        packet.fcm = fcm;
        packet.idol_name = getString(R.string.idol_name);
        packet.fandom = 1;
        sendFCMRegister(packet);
    }

    Call<RFCMRegister> gcmRegisterCall;
    public void sendFCMRegister(FCMRegister packet){

        // Same routing as the other calls: code 0 goes to gcmRegisterNext, and other codes or
        // failures go to gcmRegisterErr with type 1 or 0.
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(packet);
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                if(response.isSuccessful()){
                    RFCMRegister recv = response.body();
                    if(recv.getResult().code==0) gcmRegisterNext(recv);
                    else gcmRegisterErr(1,recv.getResult().msg);
                }
                else gcmRegisterErr(0, null);
            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                gcmRegisterErr(0, null);
            }
        });
    }

    public void gcmRegisterNext(RFCMRegister packet){
        //FCM 토큰 서버 등록 완료
        UtilManager.ELog(getClass().getName(), "[RFCMRegister] GCM 등록 완료");
        // Clears fcm_registration after success, so the next tap on the alarm setting text fetches
        // a token again before sending.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
        Toast.makeText(this, R.string.setting_alarm_completed, Toast.LENGTH_SHORT).show();
        return;
    }

    public void gcmRegisterErr(int errorType, String msg){
        //전송 실패
        Toast.makeText(this, R.string.setting_alarm_failed, Toast.LENGTH_SHORT).show();
        // The toast is always shown; only the log differs: type 0 means an HTTP or network
        // failure, and type 1 means a server result code, logged with its message.
        if(errorType==0){
            UtilManager.ELog(getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
        }else if(errorType==1){
            UtilManager.ELog(getClass().getName(), "[RFCMRegister] 응답 오류 : "+msg);
        }
    }

}
