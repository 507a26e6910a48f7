/*
 * Lets the user build a post from images, a single GIF and links, reorder the items by dragging,
 * pick a member tag, and send the result to the server. A still image goes through the gallery, a
 * crop screen whose aspect ratio matches the editor list, an optional shrink to 1024 px wide, and
 * a temporary upload. A GIF is uploaded as picked. In both cases the server's image URL is
 * inserted into editorAdapter. Links come back from EditorLinkActivity and yes/no answers from
 * PopupSelection, each routed into onActivityResult by request code. Saving needs at least one GIF
 * item; it copies the adapter's items in on-screen order into mediaDataList and posts them as
 * JSON, while both pending network calls are kept in fields so onDestroy can cancel them.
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

public class WriteGifActivity extends BaseActivity implements EditorPhotoDragListener {
    public static final String TAG = "WriteActivity";
    /**
     * Set once, from the editor list's measured size, in onWindowFocusChanged and used only as the
     * crop aspect ratio. Because the fields are static, every instance of this screen shares the
     * last measured values.
     */
    private static int PAINTBOARD_HEIGHT;
    private static int PAINTBOARD_WIDTH;

    // Views for this Activity
    RelativeLayout layoutSubMenu, layoutBackground;
    TextView textLabel, textGuide;
    Button btnBack, btnSave, btnWriteImage, btnWriteLink, btnWriteGif;
    RecyclerView editList;
    LinearLayoutManager linearLayoutManager;
    EditorPhotoAdapter editorAdapter;
    ItemTouchHelper mItemTouchHelper;
    // RecyclerView For Tab
    RecyclerView listTag;
    LinearLayoutManager tabLinearLayoutManager;
    TagListAdapter tagListAdapter;

    // Tag 변수
    String post_tag;
    /**
     * Index into tagListAdapter of the currently selected tag; it must stay in step with post_tag,
     * which selectedTag updates together with it.
     */
    int selected_tag;

    // Crop Image
    Uri mCropImageUri;

    // Network Retrofit
    Call<RImageUpload> setTmpImgCall;
    /**
     * Both calls are held so setNetworkDestroy can cancel whichever request is still in flight
     * when the screen goes away.
     */
    Call<RAddPost> addPostCall;

    // ProgressDialog
    ProgressDialog progressDialog;

    // MediaData
    List<MediaData> mediaDataList = new ArrayList<>();

    // 화면 크기 측정에 따른 사진 불러오기 지점 구별
    boolean firstLoading = true;

    /**
     * Starts with tag 0 selected, which matches setTagInit marking the first MemberTagData as
     * selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_gif);

        initView();
        setBtnClickListener();

        post_tag = getString(R.string.post_tag0);
        selected_tag = 0;
    }

    /**
     * Every way of leaving this screen goes through here, so the fade-out transition applies to
     * cancel, back and successful save alike.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Starts the fade-in chain each time the screen resumes and its first view is still hidden.
     * With exactly two member tags the chain skips the tag list and starts at the sub menu;
     * otherwise it runs tag list, then sub menu, then guide text, each started from the previous
     * animation's end callback.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Integer.parseInt(getString(R.string.member_tag_num)) == 2) {
            if (layoutSubMenu.getVisibility() != View.VISIBLE) {
                startAniSubMenuView();
            }
        } else {
            if (listTag.getVisibility() != View.VISIBLE) {
                startAniTagView();
            }
        }
    }

    /**
     * Makes the tag list visible when its fade starts, so the view never flashes in before the
     * animation. When the fade ends it hands off to the sub menu animation.
     */
    public void startAniTagView() {
        Animation aniFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFadeIn.setAnimationListener(new Animation.AnimationListener() {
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
        listTag.startAnimation(aniFadeIn);
    }

    /**
     * The second step of the chain; it is also called directly from onResume when the tag list is
     * skipped, and it always ends by fading in the guide text.
     */
    public void startAniSubMenuView() {
        Animation aniFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFadeIn.setAnimationListener(new Animation.AnimationListener() {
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
        layoutSubMenu.startAnimation(aniFadeIn);
    }

    /**
     * Ends the chain. It is also reused on its own whenever the editor list becomes empty, to
     * bring the guide text back.
     */
    public void startAniGuideView() {
        Animation aniFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFadeIn.setAnimationListener(new Animation.AnimationListener() {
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
        textGuide.startAnimation(aniFadeIn);
    }

    /**
     * Network calls are cancelled first, so their callbacks take the isCanceled early return
     * instead of touching dialogs or views of the destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        setNetworkDestroy();
        // The static listeners would otherwise keep this destroyed screen and its views.
        EditorPhotoAdapter.clickListener = null;
        EditorPhotoViewHolder.clickListener = null;
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Either call may still be null if that request was never made, hence the separate null
     * checks.
     */
    public void setNetworkDestroy() {
        if (setTmpImgCall != null)
            setTmpImgCall.cancel();

        if (addPostCall != null)
            addPostCall.cancel();
    }

    /**
     * Wires the editor list and the horizontal tag list. The editor's static click listener, its
     * ItemTouchHelper and the tag adapter all call back into this activity.
     */
    private void initView() {
        // RelativeLayout
        layoutSubMenu = findViewById(R.id.layoutSubMenu);
        layoutBackground = findViewById(R.id.layoutBackground);

        // TextView
        textLabel = findViewById(R.id.textLabel);
        textGuide = findViewById(R.id.textGuide);

        // Button
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnWriteImage = findViewById(R.id.btnWriteImage);
        btnWriteLink = findViewById(R.id.btnWriteLink);
        btnWriteGif = findViewById(R.id.btnWriteGif);

        // Custom Font
        MApp.getMAppContext().setNormalFontToView(textLabel, textGuide);

        // RecyclerView
        editList = findViewById(R.id.editList);
        editList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        editList.setLayoutManager(linearLayoutManager);
        editorAdapter = new EditorPhotoAdapter(this, this);
        EditorPhotoAdapter.clickListener = new EditorClickListener() {
            @Override
            public void onItemClick(final int position, View v) {
                UtilManager.ELog(TAG, "onItemClick:" + position);

                MediaData mData = editorAdapter.getItem(position);
                // Only link items (type 2) react to a tap; the tap reopens EditorLinkActivity in
                // edit mode (flag 1) with the item's position and current URL. Tapping an image
                // item does nothing here.
                if (mData.type == 2) {  //MediaType = 2 (링크)
                    moveToLinkActivity(1, position, mData.contents);
                }
            }

            @Override
            public void onItemDelete(int position, View v) {
                UtilManager.ELog(TAG, "onItemDelete:" + position);

                MediaData mData = editorAdapter.getItem(position);
                // The item is removed from the adapter before notifyItemRemoved, so the count
                // checked below already excludes it. For example, deleting the last of one item
                // leaves a count of 0, and the guide fades back in.
                editorAdapter.delData(mData);
                editorAdapter.notifyItemRemoved(position);

                if (editorAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    startAniGuideView();
                }
            }
        };

        // The touch helper's callback wraps editorAdapter, so drag gestures on editList act on the
        // same adapter that onStartDrag and the save step read.
        EditorTouchHelperCallback mCallback = new EditorTouchHelperCallback(editorAdapter);
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(editList);
        editList.setAdapter(editorAdapter);

        // RecyclerView For Tab
        listTag = findViewById(R.id.listTag);
        tabLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        listTag.setLayoutManager(tabLinearLayoutManager);
        tagListAdapter = new TagListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping the tag that is already selected is ignored, which avoids a needless
                // full refresh of the tag list.
                if (selected_tag == position)
                    return;

                selectedTag(position);
            }
        });
        tagListAdapter.setHasStableIds(true);
        listTag.setAdapter(tagListAdapter);

        setTagInit();
    }

    /**
     * Sets up the buttons. Back and Save both go through PopupSelection, using request codes 1998
     * and 1999, which onActivityResult handles.
     */
    private void setBtnClickListener() {
        /**
         * 미디어 추가 및 저장 관련 버튼 이벤트 설정
         */
        // 뒤로가기
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 작성된 정보가 있으면 팝업 실행.
                if (editorAdapter.getItemCount() > 0) {
                    String message = getString(R.string.write_back_guide);
                    moveToPopupActivity(getString(R.string.write_back), message, getString(R.string.ok),
                            getString(R.string.no), 1998);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        // 포스팅
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                boolean check = false;
                // Treats an item as a GIF when it is an image (type 1) whose URL contains "gif" or
                // "GIF". A post without any such item is refused with a toast, and only a post
                // with one gets the quality-warning confirmation popup.
                for (int index = 0; index < editorAdapter.getItemCount(); index++) {
                    MediaData mData = editorAdapter.getItem(index);
                    if (mData.type == 1)
                        if (mData.contents.contains("gif") || mData.contents.contains("GIF")) {
                            check = true;
                        }
                }

                if (check) {
                    message = getString(R.string.write_quality_warn);
                    moveToPopupActivity(getString(R.string.write_quality_warn_title), message, getString(R.string.ok),
                            getString(R.string.no), 1999);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_gif_contents, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 갤러리 (GIF)
        btnWriteGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mediaNum = 0;
                int mediaGifNum = 0;
                // Counts all image items and the GIF-looking ones among them. The GIF picker opens
                // only when there are at most 10 images and no GIF yet, so a post holds a single
                // GIF. For example, three images with one GIF gives mediaGifNum 1, and the picker
                // is refused.
                for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                    MediaData mData = editorAdapter.getItem(i);
                    if (mData.type == 1) {
                        mediaNum++;
                        if (mData.contents.contains("gif") || mData.contents.contains("GIF")) {
                            mediaGifNum++;
                        }
                    }
                }

                // 추가되었던 미디어 개수가 10개가 넘으면 업로드 금지.
                if (mediaNum > 10) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mediaGifNum > 0) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num_gif, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGifGallery();
            }
        });

        // 갤러리
        btnWriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mediaNum = 0;
                // Here only the image count matters. With exactly 10 images, mediaNum is 10, which
                // is not above 10, so the picker still opens.
                for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                    MediaData mData = editorAdapter.getItem(i);
                    if (mData.type == 1)
                        mediaNum++;
                }

                // 추가되었던 미디어 개수가 10개가 넘으면 업로드 금지.
                if (mediaNum > 10) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGallery();
            }
        });

        // A tap on the guide text behaves like the GIF button, including both of its limit checks.
        textGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnWriteGif.callOnClick();
            }
        });

        // 링크
        btnWriteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new link is placed after the last visible row. findLastVisibleItemPosition
                // gives -1 when no row is visible, and case 1022 then appends the link at the end.
                int position = linearLayoutManager.findLastVisibleItemPosition();
                moveToLinkActivity(0, position, null);
            }
        });
    }

    /**
     * Rebuilds the tag list from the member_tag_num resource. For each index N it looks up the
     * strings member_tagN and post_tagN by name, so those strings must exist for every N below the
     * count. Only index 0 starts selected.
     */
    public void setTagInit() {
        tagListAdapter.clear();

        int tagNum = Integer.parseInt(getString(R.string.member_tag_num));

        for (int i = 0; i < tagNum; i++) {
            MemberTagData mData = new MemberTagData();
            mData.selected = 0;
            if (i == 0)
                mData.selected = 1;
            mData.member_id = i;
            mData.member_tag = getString(getResources().getIdentifier("member_tag" + i, "string", getPackageName()));
            mData.post_tag = getString(getResources().getIdentifier("post_tag" + i, "string", getPackageName()));
            tagListAdapter.addData(mData);
        }
    }

    /**
     * Clears the old selection flag, then sets the new one and copies its post_tag, which
     * savePostData later uses as the post's tag and title prefix. notifyDataSetChanged redraws
     * both rows.
     */
    public void selectedTag(int position) {
        tagListAdapter.getItem(selected_tag).selected = 0;

        MemberTagData mData = tagListAdapter.getItem(position);
        mData.selected = 1;
        post_tag = mData.post_tag;
        selected_tag = position;

        tagListAdapter.notifyDataSetChanged();
    }

    /**
     * With editFlag 0 the editor opens empty to add an item; any other flag also passes the
     * existing value and options to edit them. The result comes back under request code 1020.
     */
    public void moveToTextActivity(int editFlag, int editPosition, String contents, String options) {
        Intent intentText = new Intent(this, EditorTextActivity.class);
        intentText.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentText.putExtra("EditFlag", editFlag);
        intentText.putExtra("EditPosition", editPosition);
        // EDIT_FLAG == 0 (Add)
        if (editFlag != 0) {
            intentText.putExtra("EditValue", contents);
            intentText.putExtra("EditOptions", options);
        }
        startActivityForResult(intentText, 1020);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Sends the flag and position along with the link, and case 1022 reads back extras of the same
     * names (EditFlag, EditPosition, EditValue) to decide whether to insert or replace.
     */
    public void moveToLinkActivity(int editFlag, int editPosition, String contents) {
        Intent intentLink = new Intent(this, EditorLinkActivity.class);
        intentLink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentLink.putExtra("EditFlag", editFlag);
        intentLink.putExtra("EditPosition", editPosition);
        // EDIT_FLAG == 0 (Add)
        if (editFlag != 0)
            intentLink.putExtra("EditValue", contents);
        startActivityForResult(intentLink, 1022);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The chosen button comes back as the boolean extra PopupSelectResult under the given
     * requestCode, which cases 1998 and 1999 read.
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

    /**
     * Callers pass request code 0, which onActivityResult has no case for, so closing the notice
     * has no further effect.
     */
    public void moveToNoticeActivity(String title, String message, String closeButton, int requestCode) {
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * 최초 1회 EditList 크기를 측정해 자르기 비율로 사용한다.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus change, after layout, when editList has a real width and
        // height. Later focus changes keep the first measurement.
        if (firstLoading) {
            PAINTBOARD_WIDTH = editList.getWidth();
            PAINTBOARD_HEIGHT = editList.getHeight();
            firstLoading = false;
        }
    }

    /**
     * Open image selection activity, using the external get content intent.
     */
    private void selectGallery() {
        // GET_CONTENT for any image type; the picked Uri returns under 1063, where it is checked
        // for permission and then sent to the crop screen.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        startActivityForResult(intent, 1063);
    }


    /**
     * Open image selection activity, using the external pick intent.
     */
    private void selectGifGallery() {
        // The picker is limited to image/gif and returns under 1021, where the file is uploaded
        // without cropping. Cropping outputs JPEG, which would drop the animation.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/gif"});
        startActivityForResult(intent, 1021);
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Crops to the editor list's aspect ratio and re-encodes as JPEG at quality 80. The result
        // comes back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    /**
     * 이미지사이즈 px 줄이기
     * [CAUTION] 회전 보정 필요.
     */
    public void resizeImageFile(String realUri) {
        // Scales the image to 1024 px wide and keeps the aspect ratio. For 3000x2000, the height
        // is 2000 / (3000/1024) = 682.67, truncated to 682, giving 1024x682. When the width is
        // 1024 or less the method does nothing; its caller only calls it after seeing an outWidth
        // above 1024.
        Bitmap bitmapOriginal = BitmapFactory.decodeFile(realUri);

        int width = bitmapOriginal.getWidth();
        int height = bitmapOriginal.getHeight();
        int resizeWidth = 1024;

        if (width > resizeWidth) {
            int resizeHeight = (int) (height / ((float) width / (float) resizeWidth));
            Bitmap resizingBitmap = Bitmap.createScaledBitmap(bitmapOriginal, resizeWidth, resizeHeight, false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            resizingBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] resizedBytes = byteArrayOutputStream.toByteArray();

            // Every resize writes to the same tmp.jpg in scoped storage, so a second resize
            // overwrites the file from the first; the upload sends the resized bytes themselves, so
            // that cannot change it. An IOException here or in the write below only shows a toast,
            // and no dialog has been shown yet.
            File fileImage = new File(UtilManager.getInstance().getTmpScopedStorage(this) + File.separator + "tmp.jpg");
            try {
                fileImage.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(fileImage);
                try {
                    fileOutputStream.write(resizedBytes);
                } finally {
                    fileOutputStream.close();
                }

                // ProgressDialog 생성
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                }
                progressDialog.show();

                // SendFile
                RequestBody main_img = RequestBody.create(MediaType.parse("multipart/form-data"), resizedBytes);
                MultipartBody.Part file = MultipartBody.Part.createFormData("tmp_img", fileImage.getName(), main_img);
                String user_id_str = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
                RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_str);
                String temp_str = UtilManager.getInstance().createSecretKey();
                RequestBody random_key = RequestBody.create(MultipartBody.FORM, temp_str);
                temp_str = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + temp_str;
                temp_str = UtilManager.getInstance().makeMD5(temp_str);
                RequestBody session_key = RequestBody.create(MultipartBody.FORM, temp_str);

                setTmpUpload(user_id, random_key, session_key, file);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(WriteGifActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On activity result for gallery activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        /**
         * 미디어 선택 결과
         */
        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Handles a result from the library's own image chooser. If storage permission is
            // needed, the Uri is kept in mCropImageUri so onRequestPermissionsResult can resume
            // the crop after the grant.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        /**
         * 미디어 수정(자르기) 결과
         */
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is sized by decoding bounds only. With inJustDecodeBounds,
            // decodeFile fills outWidth and outHeight without allocating pixels, so large images
            // can be checked cheaply.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(RealPathUtil.getRealPath(this, resultUri), options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                UtilManager.ELog(TAG, "imageHeight:" + imageHeight + ",imageWidth:" + imageWidth);
                // The 1024 threshold is the same as resizeImageFile's resizeWidth. An 800-wide
                // crop is uploaded straight from its Uri; a 2000-wide crop is first shrunk and
                // then uploaded from memory.
                if (options.outWidth > 1024) {
                    resizeImageFile(RealPathUtil.getRealPath(this, resultUri));
                } else {
                    // 작업 완료 후 Preview 된 사진을 저장하고, 서버로 Send한다.
                    uploadFile(resultUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(WriteGifActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }

        // This switch runs after the crop-related branches above as well; their request codes fall
        // into default, so each result is handled only once.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /**
                 * 미디어 선택 결과 (GIF)
                 */
                case 1021:
                    uploadFile(data.getData());
                    break;

                /**
                 * 갤러리 선택 결과
                 */
                case 1063: {
                    Uri uri = data.getData();

                    if (uri == null) {
                        Toast.makeText(WriteGifActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                        // Returning here leaves onActivityResult entirely, after telling the user
                        // the photo could not be used.
                        return;
                    }

                    // For API >= 23 we need to check specifically that we have permissions to read external storage.
                    if (CropImage.isReadExternalStoragePermissionsRequired(this, uri)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        mCropImageUri = uri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    } else {
                        // no permissions required or already granted, can start crop image activity
                        startCropImageActivity(uri);
                    }
                }
                break;

                /**
                 * 링크 입력 결과
                 */
                case 1022: {
                    int flag = data.getIntExtra("EditFlag", 0);
                    int position = data.getIntExtra("EditPosition", -1);
                    String contents = data.getStringExtra("EditValue");

                    // Flag 0 inserts a new link item; any other flag overwrites the item at
                    // EditPosition. A position above the item count is reset to -1 and the link is
                    // appended. Otherwise it goes right after that position: EditPosition 2 with
                    // five items inserts the link at index 3.
                    if (flag == 0) {
                        MediaData mData = new MediaData();
                        mData.type = 2;
                        mData.contents = contents;
                        if (position > editorAdapter.getItemCount())
                            position = -1;
                        if (position == -1) {
                            editorAdapter.addData(mData);
                            editorAdapter.notifyDataSetChanged();
                            editList.scrollToPosition(editorAdapter.getItemCount() - 1);
                        } else {
                            editorAdapter.addDataAtPosition(mData, position + 1);
                            editorAdapter.notifyDataSetChanged();
                            editList.scrollToPosition(position + 1);
                        }
                    } else {
                        MediaData mData = editorAdapter.getItem(position);
                        mData.contents = contents;
                        editorAdapter.replaceData(mData, position);
                        editorAdapter.notifyItemChanged(position);
                    }

                    // Hides the guide text when the list has items, and fades it back in when it
                    // is empty.
                    if (editorAdapter.getItemCount() > 0) {
                        textGuide.setVisibility(View.GONE);
                    } else {
                        startAniGuideView();
                    }
                }
                break;

                /**
                 * 작성 취소 확인 팝업 선택 결과
                 */
                case 1998:
                    // Only the popup's confirming choice discards the draft; otherwise the user
                    // stays on the editor.
                    if (data.getBooleanExtra("PopupSelectResult", false)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    break;

                /**
                 * 작성 저장 확인 팝업 선택 결과
                 */
                case 1999:
                    if (data.getBooleanExtra("PopupSelectResult", false)) {
                        // Rebuilds mediaDataList from the adapter in its current on-screen order
                        // and stamps each item's order with its index. That way a drag reorder is
                        // what gets saved; for example, the third row is sent with order 2.
                        mediaDataList.clear();
                        for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                            MediaData editData = editorAdapter.getItem(i);
                            editData.order = i;
                            mediaDataList.add(editData);
                        }

                        savePostData();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called only after the server confirms the post, so the caller gets RESULT_OK exactly when a
     * post was saved.
     */
    public void exitWrite() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Behaves like the back button. With items present it opens the discard popup and returns
        // false; with an empty list it cancels and finishes.
        if (e.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // 작성된 정보가 있으면 팝업 실행.
            if (editorAdapter.getItemCount() > 0) {
                String message = getString(R.string.write_back_guide);
                moveToPopupActivity(getString(R.string.write_back), message, getString(R.string.ok),
                        getString(R.string.no), 1998);
                return false;
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, e);
    }

    /**
     * Result with requested permissions.<br>
     * Since we requesting only READ_EXTERNAL_STORAGE permission, the crop activity is started only if it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the crop only when the Uri saved before the request is still present and the
        // first (and only) requested permission was granted. Otherwise the user is told the photo
        // needs the permission.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.write_warn_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The progress dialog is shown before the path lookup, so the null-path branch has to cancel
     * it. The whole file at the resolved path is sent, with its own file name as the tmp_img part
     * name.
     */
    private void uploadFile(Uri fileUri) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
        }
        progressDialog.show();

        Log.e("uploadFile", "Uri:" + fileUri);
        String filePath = RealPathUtil.getRealPath(this, fileUri);
        Log.e("uploadFile", "FilePath:" + filePath);
        if (filePath == null) {
            progressDialog.cancel();
            Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(filePath);
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", file.getName(), requestFile);

        // add another part within the multipart request
        String user_id_str = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
        RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_str);
        String temp_str = UtilManager.getInstance().createSecretKey();
        RequestBody random_key = RequestBody.create(MultipartBody.FORM, temp_str);
        temp_str = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + temp_str;
        temp_str = UtilManager.getInstance().makeMD5(temp_str);
        RequestBody session_key = RequestBody.create(MultipartBody.FORM, temp_str);

        setTmpUpload(user_id, random_key, session_key, body);
    }

    /**
     * Retrofit 이미지 전송
     */
    public void setTmpUpload(RequestBody user_id, RequestBody random_key, RequestBody session_key, MultipartBody.Part file) {

        // The call is stored so onDestroy can cancel it. Both callbacks dismiss and null the
        // shared progress dialog, so the next upload creates a fresh one.
        setTmpImgCall = RetrofitManager.getInstance().setTmpUpload(user_id, random_key, session_key, file);
        setTmpImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> resp) {

                // ProgressDialog Finish
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (resp.isSuccessful()) {
                    // Correct
                    RImageUpload imageModel = resp.body();
                    // A 2xx reply can still carry a nonzero result code, which is treated as a
                    // failed upload; only code 0 moves on to insert the image.
                    if (imageModel.getResult().code == 0) {
                        imgUploadNext(imageModel);
                    } else {
                        imgUploadErr(1, imageModel.getResult().msg);
                    }
                } else {
                    // not 2xx
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                // A call cancelled in onDestroy ends here too; the screen is gone, so nothing is shown.
                if (call.isCanceled()) return;
                // ProgressDialog Finish
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Fail
                imgUploadErr(0, null);
            }
        });
    }

    /**
     * When complete_flag is 1, an image item (type 1) with the returned URL is inserted after the
     * last visible row, or appended when no row is visible, and the list is scrolled to it. Any
     * other flag only shows the failure toast.
     */
    public void imgUploadNext(RImageUpload imageModel) {
        if (imageModel.getParam().getComplete_flag() == 1) {
            String img_url = imageModel.getParam().getImg_url();
            MediaData mData = new MediaData();
            mData.type = 1;                     // MediaType = 1 (이미지)
            mData.contents = img_url;
            mData.options = "";
            int position = linearLayoutManager.findLastVisibleItemPosition();
            if (position == -1) {
                editorAdapter.addData(mData);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(editorAdapter.getItemCount() - 1);
            } else {
                editorAdapter.addDataAtPosition(mData, position + 1);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(position + 1);
            }

        } else {
            Toast.makeText(WriteGifActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }

        if (editorAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        } else {
            startAniGuideView();
        }
    }

    /**
     * Both error paths and the server message are ignored here; every upload failure shows the
     * same toast.
     */
    public void imgUploadErr(int flag, String message) {
        Toast.makeText(WriteGifActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }

    /**
     * The random key and session key are derived as in the uploads. The post's title is the
     * selected tag's post_tag followed by a fixed suffix, and media_data is mediaDataList
     * serialized to JSON by Gson. It must run after case 1999 has filled mediaDataList.
     */
    private void savePostData() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);

        String random_key = UtilManager.getInstance().createSecretKey();
        String temp_str2 = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;
        temp_str2 = UtilManager.getInstance().makeMD5(temp_str2);

        AddPost argAddPost = new AddPost();
        argAddPost.user_id = user_id;
        argAddPost.random_key = random_key;
        argAddPost.session_key = temp_str2;
        argAddPost.idol_name = getString(R.string.idol_name);
        argAddPost.post_tag = post_tag;
        argAddPost.title = post_tag + getString(R.string.write_photo_title);
        argAddPost.menu = 2;
        argAddPost.media_data = new Gson().toJson(mediaDataList);
        argAddPost.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        addPost(argAddPost);
    }

    /**
     * Stored for cancellation like the upload call. A nonzero result code is passed to addPostErr
     * with flag 1 and the server's message; a non-2xx reply or a failure uses flag 0.
     */
    public void addPost(AddPost argAddPost) {

        addPostCall = RetrofitManager.getInstance().addPost(argAddPost);
        addPostCall.enqueue(new Callback<RAddPost>() {
            @Override
            public void onResponse(Call<RAddPost> call, Response<RAddPost> resp) {
                if (resp.isSuccessful()) {
                    // Correct
                    RAddPost addModel = resp.body();
                    if (addModel.getResult().code == 0) {
                        addPostNext(addModel);
                    } else {
                        addPostErr(1, addModel.getResult().msg);
                    }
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

    public void addPostNext(RAddPost addModel) {
        // Flag 1 means saved, and the screen closes with RESULT_OK. Flag 5 means the content was
        // refused as abusive, and the draft stays open for editing. Any other flag opens a generic
        // save-error notice.
        int flag = addModel.getParam().getComplete_flag();
        if (flag == 1) {
            Toast.makeText(getApplicationContext(), R.string.save_complete_message, Toast.LENGTH_SHORT).show();
            exitWrite();
        } else if (flag == 5) {
            Toast.makeText(getApplicationContext(), R.string.post_text_abuse, Toast.LENGTH_SHORT).show();
        } else {
            String title = getString(R.string.err_save_title);
            String message = getString(R.string.err_save_contents);
            moveToNoticeActivity(title, message, getString(R.string.close), 0);
        }
    }

    public void addPostErr(int flag, String message) {
        // Flag 1 shows the server's own message. Flag 0, used for HTTP and connection failures,
        // opens the network-error notice instead.
        if (flag == 1) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            String title = getString(R.string.err_network_title);
            String contents = getString(R.string.err_network_access);
            moveToNoticeActivity(title, contents, getString(R.string.close), 0);
        }
    }

    /**
     * Called through EditorPhotoDragListener when an item asks to be dragged. It starts the drag
     * on the ItemTouchHelper attached in initView.
     */
    @Override
    public void onStartDrag(EditorPhotoViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
}
