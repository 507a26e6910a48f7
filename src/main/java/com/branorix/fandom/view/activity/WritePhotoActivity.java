/*
 * Composes a photo post. The user picks an image from the gallery and crops it to the shape of the
 * editor list. The image is uploaded as a temporary file, and the server's URL becomes a photo
 * item in a reorderable list; link items come from EditorLinkActivity. A horizontal tag list sets
 * the post tag, and saving needs at least one photo item plus a confirmation popup before the
 * items are sent as JSON in an AddPost request. Every child screen reports back through
 * onActivityResult, keyed by request code, and both Retrofit calls kept in fields are cancelled in
 * onDestroy.
 */
package com.branorix.fandom.view.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.EditorPhotoAdapter;
import com.branorix.fandom.container.list.EditorPhotoViewHolder;
import com.branorix.fandom.container.list.TagListAdapter;
import com.branorix.fandom.container.listener.EditorClickListener;
import com.branorix.fandom.container.listener.EditorPhotoDragListener;
import com.branorix.fandom.container.listener.EditorTouchHelperCallback;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.RealPathUtil;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MediaData;
import com.branorix.fandom.model.Common.MemberTagData;
import com.branorix.fandom.model.Request.AddPost;
import com.branorix.fandom.model.Response.RAddPost;
import com.branorix.fandom.model.Response.RImageUpload;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSelection;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing EditorPhotoDragListener lets a view holder hand itself to onStartDrag, which starts
 * a drag on mItemTouchHelper so the user can reorder items.
 */
public class WritePhotoActivity extends BaseActivity implements EditorPhotoDragListener{
    /**
     * Log tag passed to UtilManager.ELog.
     */
    public static final String TAG = "WriteActivity";

    RelativeLayout layoutSubMenu;
    RelativeLayout layoutBackground;
    TextView textLabel;
    TextView textGuide;
    Button btnBack;
    Button btnSave;
    Button btnWriteImage;
    Button btnWriteLink;

    RecyclerView listTag;
    TagListAdapter tagListAdapter;
    LinearLayoutManager tabLinearLayoutManager;
    /**
     * post_tag is the selected tag item's post tag: it is sent with the post and also starts its
     * title. selected_tag is that item's index in tagListAdapter. Both start at index 0, which
     * matches the item setTagInit marks as selected.
     */
    String post_tag;
    int selected_tag;

    RecyclerView editList;
    LinearLayoutManager linearLayoutManager;
    EditorPhotoAdapter editorAdapter;

    /**
     * Pixel size of editList, captured once per instance on the first window focus change and used
     * as the crop aspect ratio. Being static, the values are shared by every instance of this
     * activity, and before the first capture they hold 0.
     */
    private static int PAINTBOARD_WIDTH;
    private static int PAINTBOARD_HEIGHT;
    /**
     * Makes sure the size is captured only on the first focus change, not on later ones after
     * popups close.
     */
    boolean isFirstLoading = true;

    ProgressDialog progressDialog;

    /**
     * Handles drag reordering of editList; it is fed view holders through onStartDrag.
     */
    ItemTouchHelper mItemTouchHelper;
    /**
     * Holds the picked image while the read-storage permission is requested, so
     * onRequestPermissionsResult can start the crop afterwards.
     */
    Uri mCropImageUri;

    /**
     * Filled only when a save is confirmed (request 1999), with the adapter's items in display
     * order; savePostData turns it into JSON.
     */
    List<MediaData> mediaDataList = new ArrayList<MediaData>();
    /**
     * Each field keeps only the most recent call of its kind, so onDestroy can cancel it; it stays
     * null until the first request.
     */
    Call<RImageUpload> setTmpImgCall;
    Call<RAddPost> addPostCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_photo);

        // initView must run first, because setBtnClickListener attaches listeners to the views it
        // looks up. initView also builds the tag list with item 0 selected, which matches the two
        // values set below.
        initView();
        setBtnClickListener();

        post_tag = getString(R.string.post_tag0);
        selected_tag = 0;
    }
    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so every exit path, including exitWrite and the back handling,
        // fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }
    ////////////////////////////////////
    /*--- Life Cycle ---*/
    ////////////////////////////////////
    @Override
    public void onResume(){
        super.onResume();

        // The tag count is a string resource parsed to an int. With exactly 2 tags the tag list is
        // not animated in, and the chain starts at the sub-menu. The visibility checks stop the
        // fade-ins from replaying on each resume, for example after returning from the gallery or
        // a popup.
        if(Integer.parseInt(getString(R.string.member_tag_num)) == 2) {
            if(layoutSubMenu.getVisibility() != View.VISIBLE)
                startAniSubMenuView();
        } else {
            if(listTag.getVisibility() != View.VISIBLE)
                startAniTagView();
        }
    }
    /**
     * First link of a chain of fade-ins: the tag list becomes visible when its animation starts,
     * and the sub-menu follows when it ends.
     */
    public void startAniTagView(){
        Animation startAniSub = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);

        startAniSub.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listTag.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniSubMenuView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        listTag.startAnimation(startAniSub);
    }
    /**
     * Second link: the sub-menu becomes visible at animation start, and its end starts the guide
     * text fade.
     */
    public void startAniSubMenuView(){
        Animation startAniSub = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);

        startAniSub.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutSubMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniGuideView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutSubMenu.startAnimation(startAniSub);
    }
    /**
     * Last link of the chain. It is also called alone whenever the list becomes empty, to bring
     * the guide text back.
     */
    public void startAniGuideView(){
        Animation startAniGuide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);

        startAniGuide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textGuide.startAnimation(startAniGuide);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        // Cancelling here sends any pending callback to onFailure, where isCanceled makes it
        // return without touching the destroyed screen.
        setNetworkDestroy();
        // The static listeners would otherwise keep this destroyed screen and its views.
        EditorPhotoAdapter.clickListener = null;
        EditorPhotoViewHolder.clickListener = null;

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
    public void setNetworkDestroy(){
        if (setTmpImgCall != null) setTmpImgCall.cancel();
        if (addPostCall != null) addPostCall.cancel();
    }

    ////////////////////////////////////
    /*--- Initialize ---*/
    ////////////////////////////////////
    private void initView(){
        layoutSubMenu = findViewById(R.id.layoutSubMenu);
        layoutBackground = findViewById(R.id.layoutBackground);

        textLabel = findViewById(R.id.textLabel);
        textGuide = findViewById(R.id.textGuide);

        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnWriteImage = findViewById(R.id.btnWriteImage);
        btnWriteLink = findViewById(R.id.btnWriteLink);

        MApp.getMAppContext().setNormalFontToView(textLabel, textGuide);

        editList = (RecyclerView) findViewById(R.id.editList);
        editList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        editList.setLayoutManager(linearLayoutManager);
        editorAdapter = new EditorPhotoAdapter(this, this);
        // The click listener is a static field on the adapter class, so this assignment replaces
        // whatever an earlier instance set; onDestroy clears it.
        EditorPhotoAdapter.clickListener = new EditorClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                UtilManager.ELog(TAG, "onItemClick:" + position);
                MediaData mediaData = editorAdapter.getItem(position);
                // Only link items (type 2) react to a tap. They reopen EditorLinkActivity with
                // flag 1 and the current URL, so case 1022 replaces the item at this position.
                // Taps on photo items (type 1) are only logged.
                if(mediaData.type == 2) {//URL 편집
                    moveToLinkActivity(1, position, mediaData.contents);
                }
            }

            @Override
            public void onItemDelete(int position, View v) {
                UtilManager.ELog(TAG, "onItemDelete:"+position);
                MediaData mediaData = editorAdapter.getItem(position);

                // The item is removed by object first, and the removal is then announced at the
                // tapped position so the row animates out.
                editorAdapter.delData(mediaData);
                editorAdapter.notifyItemRemoved(position);

                // The guide text stays hidden while any item exists and fades back in once the
                // last item is deleted.
                if(editorAdapter.getItemCount() > 0)
                    textGuide.setVisibility(View.GONE);
                else
                    startAniGuideView();
            }
        };
        // The touch helper is built on a callback over editorAdapter and attached to editList;
        // drags begin in onStartDrag.
        EditorTouchHelperCallback editorTouchHelperCallback = new EditorTouchHelperCallback(editorAdapter);
        mItemTouchHelper = new ItemTouchHelper(editorTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(editList);
        editList.setAdapter(editorAdapter);

        listTag = (RecyclerView) findViewById(R.id.listTag);
        // Horizontal list of member tags.
        tabLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        listTag.setLayoutManager(tabLinearLayoutManager);
        tagListAdapter = new TagListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping the tag that is already selected changes nothing and skips the full
                // refresh.
                if (selected_tag == position) return;
                selectedTag(position);
            }
        });
        tagListAdapter.setHasStableIds(true);
        listTag.setAdapter(tagListAdapter);
        setTagInit();
    }
    private void setBtnClickListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back with content asks for confirmation through popup 1998, and the activity
                // closes only on a positive answer. An empty editor closes at once with
                // RESULT_CANCELED. onKeyDown applies the same rule to the hardware back key.
                if (editorAdapter.getItemCount() > 0) {
                    String sMessage = getString(R.string.write_back_guide);
                    moveToPopupActivity(getString(R.string.write_back), sMessage, getString(R.string.ok), getString(R.string.no), 1998);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post must contain at least one photo item (type 1); one holding only links is
                // refused with a toast. Otherwise the quality warning popup opens with request
                // 1999, and the actual save happens on its positive result.
                boolean bImageTest = false;
                for (int j=0;j< editorAdapter.getItemCount();j++){
                    MediaData mediaData = editorAdapter.getItem(j);
                    if (mediaData.type == 1) bImageTest = true;
                }
                if (!bImageTest) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.write_warn_photo_contents, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    String sMessage = getString(R.string.write_quality_warn);
                    moveToPopupActivity(getString(R.string.write_quality_warn_title), sMessage, getString(R.string.ok), getString(R.string.no), 1999);
                }
            }
        });
        btnWriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo items are counted before the picker opens. The picker is refused only when
                // the count is above 10: with 10 photos, 10 > 10 is false, so an 11th can still be
                // picked.
                int iCntPhoto = 0;
                for (int j=0;j< editorAdapter.getItemCount();j++){
                    MediaData mediaData = editorAdapter.getItem(j);
                    if (mediaData.type == 1) iCntPhoto++;
                }
                if (iCntPhoto > 10) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    selectGallery();
                }
            }
        });
        textGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the guide text runs the same photo button handler, including its count
                // check.
                btnWriteImage.callOnClick();
            }
        });
        btnWriteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new link goes after the last visible row. findLastVisibleItemPosition gives
                // -1 when no row is visible, which case 1022 treats as an append. Flag 0 means a
                // new link.
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                moveToLinkActivity(0, lastPosition, null);
            }
        });
    }
    /**
     * Builds one MemberTagData per index from 0 to member_tag_num - 1 and marks index 0 as
     * selected. The labels come from string resources named member_tag and post_tag followed by
     * the index, looked up by name. A missing name makes getIdentifier return 0, and getString
     * then throws Resources.NotFoundException.
     */
    public void setTagInit(){

        // Clearing first keeps a repeated call from adding the tags twice.
        tagListAdapter.clear();
        int tag_num = Integer.parseInt(getString(R.string.member_tag_num));
        for (int i=0;i<tag_num;i++){
            MemberTagData tagData = new MemberTagData();
            tagData.selected = 0;
            if (i == 0) tagData.selected = 1;
            tagData.member_id = i;
            tagData.member_tag = getString(getResources().getIdentifier("member_tag"+i, "string", getPackageName()));
            int id_post = getResources().getIdentifier("post_tag"+i, "string", getPackageName());
            tagData.post_tag = getString(id_post);
            UtilManager.ELog(TAG, getString(id_post));
            tagListAdapter.addData(tagData);
        }
    }
    /**
     * Clears the flag on the previously selected item, sets it on the new one and copies its post
     * tag. The full refresh redraws both rows.
     */
    public void selectedTag(int position){
        MemberTagData selectedData = tagListAdapter.getItem(selected_tag);
        selectedData.selected = 0;

        selectedData = tagListAdapter.getItem(position);
        selectedData.selected = 1;
        post_tag = selectedData.post_tag;

        selected_tag = position;
        tagListAdapter.notifyDataSetChanged();
    }
    public void moveToTextActivity(int flag, int position, String contents, String options)
    {
        Intent intent = new Intent(this, EditorTextActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EditFlag", flag);
        intent.putExtra("EditPosition", position);
        if(flag != 0) {
            intent.putExtra("EditValue", contents);
            intent.putExtra("EditOptions", options);
        }
        startActivityForResult(intent, 1020);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    /**
     * Flag 0 asks for a new link, and any other flag edits an existing one, in which case the
     * current URL is sent too. Case 1022 reads EditFlag, EditPosition and EditValue from the
     * returned intent.
     */
    public void moveToLinkActivity(int flag, int position, String contents)
    {
        Intent intent = new Intent(this, EditorLinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EditFlag", flag);
        intent.putExtra("EditPosition", position);
        if(flag != 0) {
            intent.putExtra("EditValue", contents);
        }
        startActivityForResult(intent, 1022);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    /**
     * request_id picks the onActivityResult case that reads the answer from the boolean extra
     * PopupSelectResult: 1998 for leaving, 1999 for saving.
     */
    public void moveToPopupActivity(String title, String message, String btnFirstText, String btnSecondText, int request_id){
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btnFirstText);
        intent.putExtra("PopupSecondButton", btnSecondText);
        startActivityForResult(intent, request_id);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    /**
     * Every call in this activity passes request 0, and onActivityResult has no case for 0, so
     * closing the notice changes nothing.
     */
    public void moveToNoticeActivity(String title, String message, String btnCloseText, int request_id){
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", btnCloseText);
        startActivityForResult(intent, request_id);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    ////////////////////////////////////
    /*--- Photo Crop ---*/
    ////////////////////////////////////
    private void selectGallery(){
        // The chooser result arrives as request 1063, and its URI is then cropped.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.write_image_select)), 1063);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(isFirstLoading){
            PAINTBOARD_WIDTH = editList.getWidth();
            PAINTBOARD_HEIGHT = editList.getHeight();
            isFirstLoading = false;
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop frame takes the editor list's width-to-height ratio, and the output is JPEG at
        // quality 80. The result comes back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }
    /**
     * Scales the image to width 1024 while keeping its aspect ratio, then uploads the resulting
     * JPEG bytes. For example, a 3000x2000 image gives fOption 2.9297 and a height of 2000 /
     * 2.9297 = 682.7, truncated to 682. The only caller passes images wider than 1024; for
     * anything narrower this method does nothing.
     */
    public void resizeImageFile(String filePath){
        Bitmap orgImage = BitmapFactory.decodeFile(filePath);

        float fwidth = orgImage.getWidth();
        float fheight = orgImage.getHeight();

        if (fwidth > 1024.0F) {
            float fOption = fwidth / 1024.0F;
            Bitmap mCroppedBitmap = Bitmap.createScaledBitmap(orgImage, 1024, (int)(fheight/fOption), false);

            //전송
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] resizedBytes = stream.toByteArray();

            // Always writes to the same tmp.jpg, so each resize overwrites the previous one; the
            // upload sends the resized bytes themselves, so a later resize cannot change it.
            File f = new File(UtilManager.getInstance().getTmpScopedStorage(this) + File.separator + "tmp.jpg");
            // The file may already exist from an earlier resize. FileOutputStream truncates it
            // either way, so the result of createNewFile does not matter.
            try {
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(resizedBytes);
                } finally {
                    fos.close();
                }

                // The dialog is created lazily, and the upload callback sets it to null after
                // dismissing it, so each upload gets a fresh one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                }
                progressDialog.show();
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), resizedBytes);
                // The server reads the image from the form part named tmp_img; here the file name
                // sent is tmp.jpg.
                MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", f.getName(), requestFile);

                // Auth fields are built the same way in uploadFile and savePostData. user_id comes
                // from preferences (-1 if unset), random_key is a fresh value from
                // createSecretKey, and session_key is makeMD5 of the stored access_key followed by
                // that random key.
                String user_id_val = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
                RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_val);
                String strRandomKey = UtilManager.getInstance().createSecretKey();
                RequestBody random_key = RequestBody.create(MultipartBody.FORM, strRandomKey);
                String access_key_val = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
                String source = access_key_val+strRandomKey;
                String session_key_val = UtilManager.getInstance().makeMD5(source);
                RequestBody session_key = RequestBody.create(MultipartBody.FORM, session_key_val);

                setTmpUpload(user_id, random_key, session_key, body);

            } catch (IOException e) {
                // An I/O error while creating or writing tmp.jpg skips the upload and shows the
                // failure toast; the dialog has not been shown at that point.
                e.printStackTrace();
                Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the cropper's own picker. If reading the URI needs a permission, the URI is
        // kept and the permission requested; otherwise the crop starts at once.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imgUri = CropImage.getPickImageResultUri(this, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imgUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imgUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                startCropImageActivity(imgUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                // building a bitmap, so the size check is cheap.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                String filePath = RealPathUtil.getRealPath(this, resultUri);
                BitmapFactory.decodeFile(filePath, options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                UtilManager.ELog(TAG, "imageHeight:" + imageHeight+",imageWidth:"+imageWidth);

                // Images at most 1024 pixels wide are uploaded from the cropped file unchanged.
                if (options.outWidth > 1024)// wide images are scaled down before upload
                    resizeImageFile(RealPathUtil.getRealPath(this, resultUri));
                else
                    uploadFile(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }

        // Any result that is not OK, from any request, stops here, so backing out of a picker or
        // popup leaves the editor as it was.
        if (resultCode != RESULT_OK) return;

        switch(requestCode){ //each case here is for different request code.
            case 1063: {
                // The gallery result can arrive without a data URI; the failure toast covers that
                // case.
                Uri imgUri = data.getData();

                if (imgUri == null) {
                    Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (CropImage.isReadExternalStoragePermissionsRequired(this, imgUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = imgUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                } else {
                    startCropImageActivity(imgUri);
                }
            }
            break;
            case 1999: {
                boolean bSaveData = data.getBooleanExtra("PopupSelectResult", false);
                if (bSaveData){
                    // Cleared first so a second save, after a failed one, does not send the items
                    // twice. Each order is set to the item's current index, so the server gets the
                    // order left by any drags.
                    mediaDataList.clear();
                    for (int j=0;j< editorAdapter.getItemCount();j++){
                    MediaData mediaData = editorAdapter.getItem(j);
                    mediaData.order = j;
                        mediaDataList.add(mediaData);
                    }
                    savePostData();
                }
            }
            break;
            case 1998: {
                // Leaves only on a positive answer; a negative answer keeps editing.
                boolean bBackTest = data.getBooleanExtra("PopupSelectResult", false);
                if (bBackTest){
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            break;
            case 1022: {
                int flag = data.getIntExtra("EditFlag", 0);
                int position = data.getIntExtra("EditPosition", -1);
                String contents = data.getStringExtra("EditValue");

                // With flag 0 the link is inserted after the row given as position, or appended
                // when position is -1. For example, with 5 items and position 2 it lands at index
                // 3. Any other flag replaces the contents of the existing item at that position.
                if (flag == 0) {
                    MediaData mediaData = new MediaData();
                    mediaData.type = 2;
                    mediaData.contents = contents;
                    int total = editorAdapter.getItemCount();

                    if (position > total) position = -1;//사용자가 다른 컨텐츠 추가하고 링크부분에 삽입시 +1 되는 position이 전체 개수보다 클수 있다 이 경우 그냥 추가될수 있도록 position을 -1로 준다.
                    if (position == -1) {
                        editorAdapter.addData(mediaData);
                        editorAdapter.notifyDataSetChanged();
                        editList.scrollToPosition(editorAdapter.getItemCount() - 1);
                    } else {
                        editorAdapter.addDataAtPosition(mediaData, position + 1);
                        editorAdapter.notifyDataSetChanged();
                        editList.scrollToPosition(position + 1);
                    }
                } else {
                    MediaData mediaData = editorAdapter.getItem(position);
                    mediaData.contents = contents;
                    editorAdapter.replaceData(mediaData, position);
                    editorAdapter.notifyItemChanged(position);
                }

                if (editorAdapter.getItemCount() > 0)
                    textGuide.setVisibility(View.GONE);
                else
                    startAniGuideView();
            }
            break;
        }
    }
    public void exitWrite() {//저장 완료일 경우
        // RESULT_OK tells the calling screen that a post was saved; every other exit sets
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
    @Override//뒤로가기 버튼 처리
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // The hardware back key follows the same rule as btnBack: confirm through popup 1998 when
        // items exist, otherwise close with RESULT_CANCELED.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(iKeyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (editorAdapter.getItemCount() > 0) {
                        String sMessage = getString(R.string.write_back_guide);
                        moveToPopupActivity(getString(R.string.write_back), sMessage, getString(R.string.ok), getString(R.string.no), 1998);
                        return false;
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                    }
            }

        }
        return super.onKeyDown(iKeyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // The crop starts only when a URI is pending and the first permission was granted; a
            // denial or an empty result shows a warning toast.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startCropImageActivity(mCropImageUri);
            else
                Toast.makeText(this, R.string.write_warn_photo, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uploads the cropped file as it is. The dialog is shown before the path is resolved, and it
     * is cancelled again if RealPathUtil gives no path.
     */
    private void uploadFile(Uri fileUri) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
        }
        progressDialog.show();
        Log.e("uploadFile", "Uri:"+fileUri);
        String filePath = RealPathUtil.getRealPath(this, fileUri);
        Log.e("uploadFile", "FilePath:"+filePath);
        if (filePath == null ) {
            progressDialog.cancel();
            Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        File uploadFile = new File(filePath);

        // The part body is read from the file on disk rather than from memory as in
        // resizeImageFile.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", uploadFile.getName(), requestFile);

        String user_id_val = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
        RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_val);
        String strRandomKey = UtilManager.getInstance().createSecretKey();
        RequestBody random_key = RequestBody.create(MultipartBody.FORM, strRandomKey);
        String access_key_val = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String source = access_key_val+strRandomKey;
        String session_key_val = UtilManager.getInstance().makeMD5(source);
        RequestBody session_key = RequestBody.create(MultipartBody.FORM, session_key_val);

        setTmpUpload(user_id, random_key, session_key, body);
    }
    ////////////////////////////////////
    /*--- Image Upload ---*/
    ////////////////////////////////////
    public void setTmpUpload(final RequestBody user_id, RequestBody random_key, RequestBody session_key, MultipartBody.Part body){
        // Any response or failure dismisses the dialog and sets it to null. A result code of 0
        // goes to imgUploadNext; any other code, or an unsuccessful HTTP status, goes to
        // imgUploadErr.
        setTmpImgCall = RetrofitManager.getInstance().setTmpUpload (user_id, random_key, session_key, body);
        setTmpImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (response.isSuccessful()) {
                    RImageUpload ri = response.body();
                    if (ri.getResult().code == 0)
                        imgUploadNext(ri);
                    else
                        imgUploadErr(1, ri.getResult().msg);
                } else {
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                // A call cancelled in onDestroy ends here too; the screen is gone, so nothing is shown.
                if (call.isCanceled()) return;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                imgUploadErr(0, null);
            }
        });
    }
    public void imgUploadNext(RImageUpload rImageUpload){
        // When complete_flag is 1, a photo item holding the server's image URL and empty options
        // is placed after the last visible row and scrolled to. For example, last visible index 2
        // puts it at 3. When no row is visible (-1) it is appended instead. Any other flag only
        // shows the failure toast.
        if (rImageUpload.getParam().getComplete_flag() == 1) {
            String imgUriPath = rImageUpload.getParam().getImg_url();

            MediaData mediaData = new MediaData();
            mediaData.type = 1;
            mediaData.contents = imgUriPath;
            mediaData.options = "";
            int iLastPosition = linearLayoutManager.findLastVisibleItemPosition();
            if(iLastPosition == -1) {
                editorAdapter.addData(mediaData);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(editorAdapter.getItemCount() - 1);
            } else {
                editorAdapter.addDataAtPosition(mediaData, iLastPosition+1);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(iLastPosition+1);
            }
        }
        else {
            Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }

        // The guide text follows whether the list has items, whichever branch ran above.
        if(editorAdapter.getItemCount() > 0)
            textGuide.setVisibility(View.GONE);
        else
            startAniGuideView();
    }
    public void imgUploadErr(int errType, String msg){
        // Every upload failure shows this one toast, whatever errType and msg hold.
        Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }
    ////////////////////////////////////
    /*--- Save Posting ---*/
    ////////////////////////////////////
    private void savePostData(){

        // AddPost carries the same user_id, random_key and session_key scheme as the image upload.
        // The title is the post tag followed by a fixed string resource, menu is 0, media_data is
        // mediaDataList as a JSON array from Gson, and language is the device locale's language
        // code.
        long user_id_val = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String strRandomKey = UtilManager.getInstance().createSecretKey();
        String access_key_val = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String source = access_key_val+strRandomKey;
        String strSessionKey = UtilManager.getInstance().makeMD5(source);
        AddPost addPost = new AddPost();

        addPost.user_id = user_id_val;
        addPost.random_key = strRandomKey;
        addPost.session_key = strSessionKey;
        addPost.idol_name = getString(R.string.idol_name);
        addPost.post_tag = post_tag;
        addPost.title = post_tag + getString(R.string.write_photo_title);
        addPost.menu = 0;
        addPost.media_data = new Gson().toJson(mediaDataList);
        addPost.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        addPost(addPost);
    }
    public void addPost(AddPost addPost){
        // A result code of 0 goes to addPostNext. A non-zero code shows the server's message
        // through addPostErr type 1, and an HTTP error or network failure goes to addPostErr type
        // 0.
        addPostCall = RetrofitManager.getInstance().addPost(addPost);
        addPostCall.enqueue(new Callback<RAddPost>() {
            @Override
            public void onResponse(Call<RAddPost> call, Response<RAddPost> response) {
                if (response.isSuccessful()) {
                    RAddPost ri = response.body();
                    if (ri.getResult().code == 0)
                        addPostNext(ri);
                    else
                        addPostErr(1, ri.getResult().msg);
                } else {
                    addPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAddPost> call, Throwable t) {
                // A call cancelled in onDestroy ends here too; the screen is gone, so nothing is shown.
                if (call.isCanceled()) return;
                addPostErr(0, null);
            }
        });
    }
    public void addPostNext(RAddPost rAddPost){
        // Only flag 1 closes the screen; with flag 5 or any other value the user stays in the
        // editor with the items kept and can try again.
        int iCompleteFlag = rAddPost.getParam().getComplete_flag();

        if (iCompleteFlag == 1){//글쓰기 성공
            Toast.makeText(getApplicationContext(), R.string.save_complete_message, Toast.LENGTH_SHORT).show();
            exitWrite();
        } else if (iCompleteFlag == 5){//필터링 글 탐지됨
            Toast toast = Toast.makeText(getApplicationContext(), R.string.post_text_abuse, Toast.LENGTH_SHORT);
            toast.show();
        } else {//저장 실패
            moveToNoticeActivity(getString(R.string.err_save_title), getString(R.string.err_save_contents), getString(R.string.close), 0);
        }
    }
    public void addPostErr(int iErrType, String msg){
        // Type 1 shows the server's own message. Every other type opens the network error notice
        // with request 0, whose result is ignored.
        if (iErrType == 1) Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        else {
            moveToNoticeActivity(getString(R.string.err_network_title), getString(R.string.err_network_access), getString(R.string.close), 0);
        }
    }

    @Override
    public void onStartDrag(EditorPhotoViewHolder holder) {
        // Called by a view holder when the user starts a drag on it; the touch helper then moves
        // the row.
        mItemTouchHelper.startDrag(holder);
    }
}
