/*
 * Registration screen that collects a nickname and a profile image, then sends both to the server
 * through Retrofit. A profile image arrives in one of three ways. A stored profile URL without
 * "wallpaper" is downloaded by DownloadPhotoFromURL and uploaded again. A gallery pick passes the
 * storage-permission check and CropImage before uploadFile. A sample button sets a fixed URL. When
 * an upload reports complete flag 1, the server's URL replaces profile_url; the register button
 * then validates with getRegisterProperties, saves preferences and posts the request. Outcomes
 * appear in PopupNotice, and closing the success popup (request code 1051) with RESULT_OK finishes
 * this activity with RESULT_OK.
 */
package com.branorix.fandom.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RealPathUtil;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.LoginRegister;
import com.branorix.fandom.model.Response.RImageUpload;
import com.branorix.fandom.model.Response.RLoginRegister;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupNotice;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = "RegisterActivity";

    Button btnBack;
    Button btnRegisterComplete;
    Button btnSelectImage;
    Button btnSelectNormal;
    Button btnSelectGirl;
    Button btnSelectBoy;

    ImageView imgProfile;

    EditText editNickname;

    TextView textRegisterLabel;
    TextView textNickname;

    RelativeLayout layoutProfileSelect;
    RelativeLayout layoutProfileImage;

    /**
     * Read from the edit box in getRegisterProperties and saved by storeParameters; it also
     * prefixes the success message in loginRegisterNext.
     */
    String nickname;
    /**
     * Profile image URL sent with registration: loaded from preferences in onCreate, then replaced
     * by a sample button or by the URL returned from a completed upload.
     */
    String profile_url;
    /**
     * Filled only inside getRegisterProperties, so storeParameters must run after it or it would
     * save a null version.
     */
    String app_version;


    //Upload
    ProgressDialog progressDialog;


    //이미지 크롭
    Uri mCropImageUri;

    /**
     * Kept so setNetworkDestroy can cancel an in-flight download when the activity is destroyed.
     */
    AsyncTask<String, Integer, String> downloadPhotoTask;

    /**
     * Rejects any insertion that contains a character that is not a Unicode letter or digit.
     * Returning "" drops the whole inserted range and shows a toast, while returning null keeps
     * the edit unchanged. Example: pasting "ab_c" inserts nothing, because '_' fails the check,
     * rather than being trimmed to "abc".
     */
    public InputFilter filterInputCheck = new InputFilter(){

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

            // Deletions pass an empty source range (start == end), so the loop never runs and they
            // are always allowed.
            for(int i = start ; i < end ; ++i){

                if(!Character.isLetterOrDigit(source.charAt(i))){

                    Toast.makeText(RegisterActivity.this,getString(R.string.register_err_input),Toast.LENGTH_SHORT).show();

                    return "";
                }
            }

            return null;
        }
    };

    //---------------------------------------------------------------------------------
    // Activity Life Cycle
    //---------------------------------------------------------------------------------

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();

        setBtnClickListener();

        // Starts from the saved profile URL; an empty value leaves the image blank until the user
        // picks one.
        profile_url = MApp.getMAppContext().getDataManager().getPrefString("profile_url","");

        if(profile_url.length() > 0){

            // A stored URL lacking "wallpaper" is downloaded to a local file and then uploaded, so
            // the URL the upload returns replaces it; getRegisterProperties rejects any URL
            // without that substring.
            if( ! profile_url.contains("wallpaper"))
            {
                //앨범 아트 경로
                UtilManager.getInstance().makePhotoDir(this);

                // progressDialog doubles as a busy flag. It is shown only when none is showing,
                // and it is cleared to null in both upload callbacks. A second upload started
                // meanwhile reuses the same dialog and cancels the first, whose callback then
                // leaves the dialog alone.
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                    progressDialog.show();
                }

                // Name of the local file inside the photo directory; it is passed as the second
                // execute argument and read back as urls[1] in doInBackground.
                String tmpFileName = "g" + UtilManager.getInstance().createSecretKey();

                // Argument order matters: urls[0] is the source URL and urls[1] the file name.
                downloadPhotoTask = new DownloadPhotoFromURL().execute(profile_url,tmpFileName);

            }
            else
            {
                // A URL that already contains "wallpaper" is only displayed, circle-cropped, with
                // no download or upload.
                Glide.with(this).load(profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);
            }
        }

    }

    @Override
    public void finish(){
        super.finish();

        // Called after super.finish so the exit slide animation replaces the default transition; 0
        // means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.side_exit_right);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pending Retrofit calls and the photo download are cancelled so their callbacks do not
        // touch views of a destroyed activity.
        setNetworkDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }


    //---------------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------------

    private void initView(){

        layoutProfileImage = (RelativeLayout)findViewById(R.id.layoutProfileImage);
        layoutProfileSelect = (RelativeLayout)findViewById(R.id.layoutProfileSelect);

        btnSelectImage = (Button)findViewById(R.id.btnSelectImage);
        btnSelectNormal = (Button)findViewById(R.id.btnSelectNormal);
        btnSelectGirl = (Button)findViewById(R.id.btnSelectGirl);
        btnSelectBoy = (Button)findViewById(R.id.btnSelectBoy);


        imgProfile = (ImageView) findViewById(R.id.imgProfile);

        btnRegisterComplete = (Button)findViewById(R.id.btnRegisterComplete);

        textRegisterLabel = (TextView)findViewById(R.id.textRegisterLabel);
        textNickname = (TextView)findViewById(R.id.textNickname);
        editNickname = (EditText)findViewById(R.id.editNickname);

        // Installs the letter-or-digit filter, so every typed or pasted character goes through
        // filterInputCheck.
        editNickname.setFilters(new InputFilter[]{filterInputCheck});

        btnBack = (Button)findViewById(R.id.btnBack);

        MApp.getMAppContext().setNormalFontToView(editNickname,btnBack,textRegisterLabel,btnRegisterComplete);

        MApp.getMAppContext().setBoldFontToView(textNickname);

    }

    private void setBtnClickListener(){

        // Tapping the profile area toggles the panel of image choices; onKeyDown also closes it on
        // back.
        layoutProfileImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(layoutProfileSelect.getVisibility() == View.GONE)
                    layoutProfileSelect.setVisibility(View.VISIBLE);
                else
                    layoutProfileSelect.setVisibility(View.GONE);
            }
        });

        btnSelectImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                selectGallery();
                // The panel is hidden right away; the chosen image arrives later through
                // onActivityResult with request code 1063.
                layoutProfileSelect.setVisibility(View.GONE);
            }
        });

        btnSelectNormal.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The base URL comes from the "fandom.img.url" system property if set, else from
                // the def_img_url resource, and the path is appended directly, so the base must
                // end with a separator.
                profile_url = System.getProperty("fandom.img.url", getString(R.string.def_img_url)) + "profile_img/sample_normal";

                // Loaded with the application context, so the Glide request is tied to the app's
                // lifecycle rather than this activity's.
                Glide.with(getApplicationContext()).load(profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);
                layoutProfileSelect.setVisibility(View.GONE);
            }
        });

        btnSelectGirl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                profile_url = System.getProperty("fandom.img.url", getString(R.string.def_img_url)) + "profile_img/sample_girl";

                Glide.with(getApplicationContext()).load(profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);
                layoutProfileSelect.setVisibility(View.GONE);
            }
        });

        btnSelectBoy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                profile_url = System.getProperty("fandom.img.url", getString(R.string.def_img_url)) + "profile_img/sample_boy";

                Glide.with(getApplicationContext()).load(profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);
                layoutProfileSelect.setVisibility(View.GONE);

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The caller sees RESULT_CANCELED when the user leaves without registering.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnRegisterComplete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Null means a check failed and a toast has already been shown, so nothing is
                // stored or sent.
                LoginRegister loginRegister = getRegisterProperties(); //데이터 체크
                if(loginRegister == null)
                    return;

                // Runs after validation because app_version is set inside getRegisterProperties;
                // the values are saved before the server answers, whatever the outcome.
                storeParameters();

                sendLoginRegister(loginRegister); //가입

            }
        });
    }


    //---------------------------------------------------------------------------------
    // request parameter
    //---------------------------------------------------------------------------------

    public void storeParameters(){

        MApp.getMAppContext().getDataManager().setPrefString("nickname",nickname);
        MApp.getMAppContext().getDataManager().setPrefString("app_version",app_version);
    }
    /**
     * Validates the nickname and profile URL, then gathers device, network and session details
     * into a LoginRegister. Each failed check shows a toast and returns null, and nothing is
     * built.
     */
    public LoginRegister getRegisterProperties(){

        nickname = editNickname.getText().toString();

        // Length bounds are inclusive: "abc" (3) is rejected, "abcd" (4) and a 20-character name
        // pass, and 21 characters are rejected.
        if(nickname.length() < 4 || nickname.length() > 20){
            Toast.makeText(this,getString(R.string.register_err_nickname_length),Toast.LENGTH_LONG).show();
            return null;
        }

        // An empty URL and one without "wallpaper" give the same message; only URLs containing
        // that substring can be registered.
        if(profile_url.length() == 0)   {
            Toast.makeText(this,getString(R.string.register_err_profile),Toast.LENGTH_LONG).show();
            return null;
        }
        else if(! profile_url.contains("wallpaper")){
            Toast.makeText(this,getString(R.string.register_err_profile),Toast.LENGTH_LONG).show();
            return null;
        }

        // Falls back to -1 when no user_id is stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id",-1);
        // Brand and model joined with a colon, as "BRAND:MODEL".
        String device_info = Build.BRAND + ":" + Build.MODEL;
        String network_vendor = UtilManager.getInstance().getNetworkOperator(this);
        app_version = UtilManager.getInstance().getAppVersionString(this);
        String os_version = Build.VERSION.RELEASE;
        String ip_internal = UtilManager.getInstance().getLocalIpAddress(1);
        String idol_name = getString(R.string.idol_name);
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        // The session key is the MD5 of the stored access_key followed by this random key, and
        // random_key is sent alongside the hash; uploadFile builds its key the same way.
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key_source = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + random_key;
        String session_key = UtilManager.getInstance().makeMD5(session_key_source);



        LoginRegister loginRegister = new LoginRegister();
        loginRegister.user_id = user_id;
        loginRegister.nickname = nickname;
        loginRegister.device_info = device_info;
        loginRegister.network_vendor = network_vendor;
        loginRegister.app_version = app_version;
        loginRegister.os_version = os_version;
        loginRegister.ip_internal = ip_internal;
        loginRegister.random_key = random_key;
        loginRegister.session_key = session_key;
        loginRegister.profile_url = profile_url;
        loginRegister.idol_name = idol_name;
        loginRegister.language = language;

        return loginRegister;
    }


    //---------------------------------------------------------------------------------
    // move to notice
    //---------------------------------------------------------------------------------

    public void moveToNoticeActivity(String title, String message, String closeBtnLabel,boolean isBigSize, int requestCode){

        // CLEAR_TOP with SINGLE_TOP reuses an existing popup instance instead of stacking a new
        // one. requestCode comes back with the result in onActivityResult.
        Intent intent = new Intent(RegisterActivity.this, PopupNotice.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing PopupNotice to the front instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("PopupTitle",title);
        intent.putExtra("PopupMessage",message);
        intent.putExtra("PopupCloseButton",closeBtnLabel);
        // The popup reads its size choice from the "PopupSize" extra.
        intent.putExtra("PopupSize",isBigSize);
        startActivityForResult(intent,requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //---------------------------------------------------------------------------------
    // back
    //---------------------------------------------------------------------------------

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key on key-down is handled here; every other key goes to the default
        // handling below.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (keyCode == KeyEvent.KEYCODE_BACK)) {

            // While the image panel is open, back only closes the panel and the screen stays.
            if(layoutProfileSelect.getVisibility() == View.VISIBLE){
                layoutProfileSelect.setVisibility(View.GONE);
                return false;
            }
            else
            {
                // Otherwise back behaves like btnBack: RESULT_CANCELED, then finish with the exit
                // animation.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //---------------------------------------------------------------------------------
    // image crop
    //---------------------------------------------------------------------------------

    private void selectGallery(){

        // Opens a chooser over apps that return an openable image; the pick returns under request
        // code 1063.
        Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageIntent.setType("image/*");
        imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.write_image_select)), 1063);

    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Crops with a fixed aspect ratio; the result comes back to onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setFixAspectRatio(true).start(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // Order of checks: the library's picker code, then the crop result (handled for any result
        // code), then a shared RESULT_OK gate for this screen's own codes 1051 and 1063.
        if(requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK){

            Uri imageUri = CropImage.getPickImageResultUri(this, result);

            // 사진이 있는 sd카드의 읽기 권한 획득
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // The URI is stored because the permission answer arrives later in
                // onRequestPermissionsResult, which reads it under the same code 201.
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // 권한이 있는 경우 크롭 할 액티비티를 시작한다
                startCropImageActivity(imageUri);
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // getActivityResult unpacks the crop outcome, whose getUri points to the cropped image
            // file.
            CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);

            if (resultCode == RESULT_OK) {

                // 업로드
                uploadFile(cropResult.getUri());

            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                cropResult.getError();
            }

            // Returns so crop results never reach the RESULT_OK gate and request-code checks
            // below.
            return;
        }

        // A cancelled pick, or a popup closed without RESULT_OK, stops here, so the success popup
        // must return RESULT_OK to finish this screen.
        if (resultCode != RESULT_OK)
            return;

        // 1051 is the success popup opened by loginRegisterNext; error popups use request code 0,
        // which matches no branch.
        if(requestCode == 1051){

            setResult(RESULT_OK);
            finish();

        } else if (requestCode == 1063) {

            // The picked image's content URI; a chooser result without one shows a failure toast.
            Uri imgUri = result.getData();

            if (imgUri == null) {
                Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                return;
            }

            // 사진이 있는 sd카드의 읽기 권한 획득
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imgUri)) {
                mCropImageUri = imgUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // 권한이 있는 경우 크롭 할 액티비티를 시작한다
                startCropImageActivity(imgUri);
            }
        }
    }

    /**
     * 권한 요청 콜백 리스너
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 201 is the request code used for the storage permission in onActivityResult.
        if (requestCode == 201) {

            // Only the first grant result is checked, since exactly one permission is requested;
            // without a stored URI there is nothing to crop.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 권한이 있면 이미지를 크랍을 할 액티비티를 시작한다
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    //---------------------------------------------------------------------------------
    // upload
    //---------------------------------------------------------------------------------

    private void uploadFile(Uri fileUri) {

        // Follows the same busy-dialog rule described in onCreate, so a download followed by an
        // upload shares one dialog.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
            progressDialog.show();
        }

        Log.e("uploadFile","Uri:" + fileUri);
        // Resolves the content or file URI to a filesystem path, because the multipart body is
        // built from a File.
        String filePath = RealPathUtil.getRealPath(this, fileUri);
        Log.e("uploadFile","FilePath:" + filePath);

        File file = new File(filePath);

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file); // 멀티파트

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", file.getName(), requestFile);

        // add another part within the multipart request

        String strUserId = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id",-1));

        RequestBody userId = RequestBody.create(MultipartBody.FORM, strUserId);

        // A fresh key is made for each upload and sent with its hash, using the same access_key +
        // key MD5 scheme as registration.
        String secret_key = UtilManager.getInstance().createSecretKey();
        RequestBody secretKey = RequestBody.create(MultipartBody.FORM, secret_key);

        String session_key_source = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + secret_key;
        String session_key = UtilManager.getInstance().makeMD5(session_key_source);
        RequestBody sessionKey = RequestBody.create(MultipartBody.FORM, session_key);


        setTmpProfile(userId,secretKey, sessionKey, body);
    }

	/**
	 * Latest upload call; replaced on each upload and cancelled by setNetworkDestroy.
	 */
	Call<RImageUpload> setTmpProfileImgCall;

    /**
     * Cancelled Retrofit calls report through onFailure with isCanceled() true, and both callbacks
     * return early in that case. A cancelled AsyncTask skips onPostExecute, so no upload follows.
     */
    public void setNetworkDestroy()
    {
        if(loginRegisterCall != null)
        {
            loginRegisterCall.cancel();
        }

		if(setTmpProfileImgCall != null)
		{
			setTmpProfileImgCall.cancel();
		}

		if(downloadPhotoTask != null)
		{
			downloadPhotoTask.cancel(true);
		}
	}

    public void setTmpProfile(RequestBody userId, RequestBody secretKey, RequestBody sessionKey, MultipartBody.Part body)
    {
        // Cancels any earlier upload first, so only the newest image's result is applied to
        // profile_url.
        if(setTmpProfileImgCall != null)
            setTmpProfileImgCall.cancel();
        setTmpProfileImgCall = RetrofitManager.getInstance().setTmpUpload(userId, secretKey, sessionKey, body);
        setTmpProfileImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {

                // Any HTTP response, success or not, ends the busy state; the dialog is nulled so
                // the next upload creates a new one.
                progressDialog.dismiss();
                progressDialog = null;

                if(response.isSuccessful()){

                    RImageUpload rBase = response.body();

                    // Result code 0 means the server accepted the request; imgUploadNext then
                    // checks the complete flag before using the URL.
                    if(rBase.getResult().code == 0){

                        imgUploadNext(rBase);

                    } else {
                        // Code 1 carries the server's message; code 0 below stands for an HTTP
                        // error status.
                        imgUploadErr(1, rBase.getResult().msg);
                    }

                }
                else
                {
                    imgUploadErr(0, null);
                }
            }
            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                // A cancelled call leaves the dialog alone, because a newer upload may now own it.
                if(call.isCanceled())
                    return;
                progressDialog.dismiss();
                progressDialog = null;
                imgUploadErr(0, null);
            }
        });
    }

    //---------------------------------------------------------------------------------
    // login
    //---------------------------------------------------------------------------------

	Call<RLoginRegister> loginRegisterCall;

    /**
     * Response handling matches setTmpProfile: result code 0 goes to loginRegisterNext, a server
     * error goes to loginRegisterErr(1, msg), and an HTTP or network failure goes to
     * loginRegisterErr(0, null).
     */
    public void sendLoginRegister(LoginRegister param){

        loginRegisterCall = RetrofitManager.getInstance().goRegister(param);
        loginRegisterCall.enqueue(new Callback<RLoginRegister>() {

            @Override
            public void onResponse(Call<RLoginRegister> call, Response<RLoginRegister> response) {

                if(response.isSuccessful()){

                    RLoginRegister rBase = response.body();

                    if(rBase.getResult().code == 0){

                        loginRegisterNext(rBase);

                    } else {
                        loginRegisterErr(1, rBase.getResult().msg);
                    }

                }
                else
                {
                    loginRegisterErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RLoginRegister> call, Throwable t) {
                // A cancelled call returns early, so the popup never opens over a destroyed
                // screen.
                if(call.isCanceled())
                    return;
                loginRegisterErr(0, null);
            }
        });
    }

    /**
     * Acts on the server's complete flag: 1 finishes registration, 4 shows the duplicate-nickname
     * message and 5 the abuse message; any other value shows nothing and leaves the form as it is.
     */
    public void loginRegisterNext(RLoginRegister param){

        int complete = param.getParam().getComplete_flag();

        //회원가입이 성공하면
        if(complete == 1){

            String strNickName = nickname + getString(R.string.register_complete_message);
            String strLoginBtn = getString(R.string.login_complete);

            // The server's thumbnail URL and the logged-in state are saved before the popup opens,
            // so they persist even if the popup is dismissed without RESULT_OK.
            MApp.getMAppContext().getDataManager().setPrefString("profile_url",param.getParam().getThumbnail_url());
            MApp.getMAppContext().getDataManager().setPrefBoolean("login_state",true);

            // Request code 1051 makes onActivityResult finish this screen with RESULT_OK once the
            // popup returns OK.
            moveToNoticeActivity(getString(R.string.register_complete), strNickName, strLoginBtn, false, 1051);
            return;
        }
        else if(complete == 4){

            String strDupleErr = getString(R.string.register_err_nickname_duplicate);

            Toast.makeText(RegisterActivity.this,strDupleErr,Toast.LENGTH_LONG).show();
        }
        else if(complete == 5){

            String strAbuseErr = getString(R.string.register_err_nickname_abuse);

            Toast.makeText(RegisterActivity.this,strAbuseErr,Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Code 0 shows a generic network-access message and code 1 the server's message in brackets (a
     * msg of "busy" appears as "[busy]"). Other codes show nothing.
     */
    public void loginRegisterErr(int resultCode, String errorMsg){

        String strErrBtn = getString(R.string.close);

        if(resultCode == 0){

            String strErrTitle = getString(R.string.err_network_title);
            String strErrMsg = getString(R.string.err_network_access);

            moveToNoticeActivity(strErrTitle, strErrMsg, strErrBtn, false, 0);
        }
        else if(resultCode == 1){

            String strErrTitle = getString(R.string.err_network_title);
            String strErrMsg = "[" + errorMsg + "]";

            moveToNoticeActivity(strErrTitle, strErrMsg, strErrBtn, false, 0);
        }
    }


    //---------------------------------------------------------------------------------
    // UPLOAD IMAGE
    //---------------------------------------------------------------------------------

    public void imgUploadNext(RImageUpload param){

        // Only flag 1 replaces profile_url and redraws the image; any other flag keeps the
        // previous URL.
        int complete = param.getParam().getComplete_flag();

        if(complete == 1){

            profile_url = param.getParam().getImg_url();

            Glide.with(this).load(profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

        }
    }

    public void imgUploadErr(int resultCode, String errorMsg){
    }

    //---------------------------------------------------------------------------------
    // FILE DOWNLOAD
    //---------------------------------------------------------------------------------

    class DownloadPhotoFromURL extends AsyncTask<String, Integer, String> {

        /**
         * The target File is kept on the task so onPostExecute can hand the same file to
         * uploadFile.
         */
        File downloadFile;
        int lengthOfFile = 0;
        int count = 0;
        InputStream input = null;
        OutputStream output = null;

        String tmpFileName = null;

        protected String doInBackground(String... urls) {

            String key = urls[0];
            tmpFileName = urls[1];

            // The target File is built only once per task instance from the photo directory and
            // the given name.
            if (downloadFile == null) {


                downloadFile = new File(UtilManager.getInstance().getPhotoDir(RegisterActivity.this), tmpFileName);
            }

            try {

                // 다운로드 받을 경로로 URL 정의
                URL url = new URL(key);
                URLConnection connection = url.openConnection();
                connection.connect();

                // 전체파일의 크기를 가져옴
                lengthOfFile = connection.getContentLength();
                // An existing file with the same name is removed before writing.
                if (downloadFile.exists())
                    downloadFile.delete();

                // URL로 부터 파일을 입력 받기위해 inputstream사용
                input = new BufferedInputStream(url.openStream());
                // 해당 위치에 output stream을 생성
                output = new FileOutputStream(downloadFile);

                // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                byte data[] = new byte[1024];
                // input으로 받은 데이터를 output으로 분할하여 작성함
                // 경로에 파일이 생성됨

                while ((count = input.read(data)) != -1) {

                    // Cancellation is checked once per chunk, and the non-null return keeps
                    // onPostExecute from uploading a partial file.
                    if (isCancelled()) {
                        input.close();

                        return String.valueOf(-1);
                    }

                    output.write(data, 0, count);
                }
                // 파일 작성완료 후 flush()를 이용하여 output stream 비움
                output.flush();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // 사용했던 stream close
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return null;
        }
        protected void onPostExecute(String result) {

            // Only a null result starts the upload; the file URI goes through RealPathUtil in
            // uploadFile to get back to a path.
            if(result == null){

                uploadFile(Uri.fromFile(downloadFile));
            }
        }


    }





}
