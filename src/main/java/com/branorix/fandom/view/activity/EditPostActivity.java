/*
 * Lets the user edit an existing post as an ordered list of text, image and link blocks, then send
 * the changes to the server. On creation it reads the post from DataManager.postData, shows its
 * title and fetches its blocks into an EditorAdapter list; the user can drag to reorder blocks,
 * tap to edit them or delete them. New or changed text and link blocks come back from child editor
 * screens through onActivityResult. Photos are picked, cropped, shrunk to 1024 pixels wide when
 * wider and uploaded first, and GIFs are uploaded as picked, so only the returned URL becomes a
 * block. Saving is confirmed through a popup, then the blocks in screen order and the ids of
 * removed server blocks go out as JSON in one edit request, and each network call is kept in a
 * field so onDestroy can cancel it.
 */
package com.branorix.fandom.view.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.EditorAdapter;
import com.branorix.fandom.container.list.EditorViewHolder;
import com.branorix.fandom.container.listener.EditorClickListener;
import com.branorix.fandom.container.listener.EditorDragListener;
import com.branorix.fandom.container.listener.EditorTouchHelperCallback;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.RealPathUtil;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MediaData;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.EditPost;
import com.branorix.fandom.model.Request.GetMedia;
import com.branorix.fandom.model.Response.REditPost;
import com.branorix.fandom.model.Response.RGetMedia;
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
 * Implements EditorDragListener so list rows can ask this screen to start a drag through the
 * ItemTouchHelper set up in initView.
 */
public class EditPostActivity extends BaseActivity implements EditorDragListener {
    public static final String TAG = "EditPostActivity";
    /**
     * Intent extra key for the community menu index to highlight first; a missing extra selects
     * index 0.
     */
    public static final String SUB_MENU = "SubMenu";

    /**
     * onResume checks this view's visibility to decide whether to run the entrance animations;
     * once startAniTagView makes it visible, returning from other screens does not replay them.
     */
    HorizontalScrollView layoutCommunityTag;
    RelativeLayout layoutSubMenu; //상단 메뉴 레이아웃
    TextView textLabel; //타이틀 레이블

    /**
     * Hint shown only while the list is empty; it is hidden when any block exists, faded in again
     * when the list empties, and tapping it starts a new text block.
     */
    TextView textGuide;
    TextView textCommunityMenu0;
    TextView textCommunityMenu1;
    TextView textCommunityMenu2;
    TextView textCommunityMenu3;
    TextView textCommunityMenu4;
    TextView textCommunityMenu5;
    RelativeLayout layoutCommunityMenu0;
    RelativeLayout layoutCommunityMenu1;
    RelativeLayout layoutCommunityMenu2;
    RelativeLayout layoutCommunityMenu3;
    RelativeLayout layoutCommunityMenu4;
    RelativeLayout layoutCommunityMenu5;
    EditText editTitle;
    RecyclerView editList;

    EditorAdapter editorAdapter;
    Button btnBack;
    Button btnSave;
    Button btnWriteImage;
    Button btnWriteGif;
    Button btnWriteText;
    Button btnWriteLink;


    /**
     * Index 0 to 5 of the highlighted community menu, sent as sub_menu on save;
     * selectedCommunityTag also reads it to unhighlight the previous choice.
     */
    int selected_community_tag;

    //Write Data
    PostData postData;
    String post_tag;
    // 최종적으로 저장할 mediaData
    List<MediaData> mediaDataList = new ArrayList<>();
    /**
     * Server media ids of blocks the user removed, collected in onItemDelete and sent as a JSON
     * array on save, e.g. [12,15].
     */
    List<Integer> deletedMediaIDs = new ArrayList<>();

    /**
     * Used to find the last visible row, which decides where new text, link and image blocks are
     * inserted.
     */
    LinearLayoutManager linearLayoutManager;

    //Load Progress
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);

        // Views must be bound before listeners are attached and before the menu and post code
        // below touch them.
        initView();
        setBtnClickListener();

        // The sixth community menu is removed from the layout unless the app label resource
        // contains the given word.
        if(!getString(R.string.app_label).contains("bangtan"))
            layoutCommunityMenu5.setVisibility(View.GONE);

        selected_community_tag = getIntent().getIntExtra(SUB_MENU, 0);

        // The field already holds this index, so the call grays that menu and then colors it pink,
        // leaving the intent's menu highlighted.
        selectedCommunityTag(selected_community_tag);

        // Loading needs editTitle and the adapter, so it runs after initView.
        loadPost();
    }

    /**
     * Shows the post being edited: its title, and its blocks from the server.
     */
    protected void loadPost() {
        // DataManager.postData must be set before this screen starts; its title is shown here and
        // its post_id is used for the media request and the save.
        postData = DataManager.postData;

        textLabel.setText(getString(R.string.write_modify));

        editTitle.setText(postData.title);

        // The block list fills later, when the media request answers in getMediaNext.
        getMediaData();
    }

    @Override
    public void finish() {
        super.finish();
        // Leaves with a fade-out and no enter animation for the screen below.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        //onResume 시점에서 애니메이션 시작하도록 함.
        if(layoutCommunityTag.getVisibility()!=View.VISIBLE){
            // Title, tags and top menu fade in together; the list fades in only after the top menu
            // finishes, chained in startAniSubMenuView.
            startAniTitleView();
            startAniTagView();
            startAniSubMenuView();
        }
    }

    /**
     * Each startAni method makes its view visible when the fade begins, so a hidden view appears
     * with the fade rather than before it.
     */
    public void startAniTitleView(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        editTitle.startAnimation(anim);
    }

    public void startAniTagView(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutCommunityTag.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutCommunityTag.startAnimation(anim);
    }

    public void startAniSubMenuView(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutSubMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining the list fade here makes the blocks appear last.
                startAniMediaView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutSubMenu.startAnimation(anim);
    }

    /**
     * Run whenever the list becomes empty, to bring the hint back.
     */
    public void startAniGuideView(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener() {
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
        textGuide.startAnimation(anim);
    }

    public void startAniMediaView(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        editList.startAnimation(anim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setNetworkDestroy();
        // The static listeners would otherwise keep this destroyed screen and its views.
        EditorAdapter.clickListener = null;
        EditorViewHolder.clickListener = null;

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();

    }

    /**
     * Cancels the pending upload, save and media requests so their callbacks do not touch views
     * after destroy.
     */
    public void setNetworkDestroy(){
        if(setTmpImgCall != null)
            setTmpImgCall.cancel();
        if(editPostCall != null)
            editPostCall.cancel();
        if(getMediaCall != null)
            getMediaCall.cancel();
    }

    private void initView() {
        layoutCommunityTag = findViewById(R.id.layoutCommunityTag); //커뮤니티 태그 레이아웃
        layoutSubMenu = findViewById(R.id.layoutSubMenu); //상단 메뉴 레이아웃
        textLabel = findViewById(R.id.textLabel); //타이틀 레이블

        textGuide = findViewById(R.id.textGuide);
        textCommunityMenu0 = findViewById(R.id.textCommunityMenu0);
        textCommunityMenu1 = findViewById(R.id.textCommunityMenu1);
        textCommunityMenu2 = findViewById(R.id.textCommunityMenu2);
        textCommunityMenu3 = findViewById(R.id.textCommunityMenu3);
        textCommunityMenu4 = findViewById(R.id.textCommunityMenu4);
        textCommunityMenu5 = findViewById(R.id.textCommunityMenu5);
        layoutCommunityMenu0 = findViewById(R.id.layoutCommunityMenu0);
        layoutCommunityMenu1 = findViewById(R.id.layoutCommunityMenu1);
        layoutCommunityMenu2 = findViewById(R.id.layoutCommunityMenu2);
        layoutCommunityMenu3 = findViewById(R.id.layoutCommunityMenu3);
        layoutCommunityMenu4 = findViewById(R.id.layoutCommunityMenu4);
        layoutCommunityMenu5 = findViewById(R.id.layoutCommunityMenu5);
        editTitle = findViewById(R.id.editTitle); //제목
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave); //등록

        btnWriteImage = findViewById(R.id.btnWriteImage); //사진
        btnWriteGif = findViewById(R.id.btnWriteGif); //GIF
        btnWriteText = findViewById(R.id.btnWriteText); //글
        btnWriteLink = findViewById(R.id.btnWriteLink); //링크

        MApp.getMAppContext().setNormalFontToView(textLabel, textGuide, editTitle, textCommunityMenu0, textCommunityMenu1, textCommunityMenu2, textCommunityMenu3, textCommunityMenu4, textCommunityMenu5);

        editList = findViewById(R.id.editList);
        // The list starts hidden and is shown by the fade chained from onResume.
        editList.setVisibility(View.GONE);
        editList.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        editList.setLayoutManager(linearLayoutManager);
        editorAdapter = new EditorAdapter(this, this);
        // The listener is set on the adapter class, not the instance, which is why onDestroy
        // resets it to null.
        EditorAdapter.clickListener = new EditorClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                UtilManager.ELog(TAG, "onItemClick:" + position);

                MediaData _mData = editorAdapter.getItem(position);

                // Only text (type 0) and link (type 2) blocks open an editor; tapping an image
                // block (type 1) does nothing. Flag 1 tells the editor it changes the block at
                // this position.
                if(_mData.type == 0){
                    //수정 콜
                    moveToTextActivity(1, position, _mData.contents, _mData.options);
                }else if(_mData.type == 2){
                    //링크
                    moveToLinkActivity(1, position, _mData.contents);
                }
            }

            @Override
            public void onItemDelete(int position, View v) {
                UtilManager.ELog(TAG, "onItemDelete:" + position);
                MediaData _mData = editorAdapter.getItem(position);

                //삭제해야할 media_id용 리스트 만들기
                if(_mData.media_id != -1){
                    // Blocks added on this screen get media_id -1 and exist only locally, so only
                    // blocks with another id are reported for deletion on save.
                    deletedMediaIDs.add(_mData.media_id);
                }

                //Data 삭제
                editorAdapter.delData(_mData);
                editorAdapter.notifyItemRemoved(position);

                // Any remaining block hides the hint; an empty list fades it back in.
                if(editorAdapter.getItemCount() > 0){
                    textGuide.setVisibility(View.GONE);
                }else{
                    startAniGuideView();
                }
            }
        };

        // The callback is given the adapter, and the drag order it leaves is what the save later
        // reads.
        ItemTouchHelper.Callback callback = new EditorTouchHelperCallback(editorAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(editList);

        editList.setAdapter(editorAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With blocks present, leaving asks for confirmation through request 1998; with
                // none the screen closes at once as cancelled.
                if(editorAdapter.getItemCount() > 0){
                    String _desc = getString(R.string.write_back_guide);
                    moveToPopupActivity(getString(R.string.write_back), _desc, getString(R.string.ok), getString(R.string.no), 1998);
                }else{
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title is rejected before any other check.
                if(editTitle.getText().length() == 0){
                    Toast.makeText(getApplicationContext(), R.string.write_title, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Counts characters across text blocks only (type 0); images and links add
                // nothing. Example: text blocks "hi" and "ok" give 4 and are rejected, while
                // "hello" alone gives 5 and passes.
                int i, contentsLength = 0;
                for(i = 0; i< editorAdapter.getItemCount(); i++){
                    MediaData item = editorAdapter.getItem(i);
                    if(item.type == 0){
                        contentsLength += item.contents.length();
                    }
                }

                if(contentsLength < 5){
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents2, Toast.LENGTH_SHORT).show();
                    return;
                }

                String _desc = getString(R.string.write_quality_warn);
                // Nothing is saved yet; the save runs only when this popup's answer returns as
                // confirmed under request 1999 in onActivityResult.
                moveToPopupActivity(getString(R.string.write_quality_warn_title), _desc, getString(R.string.ok), getString(R.string.no), 1999);
            }
        });

        //이미지추가
        btnWriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts existing image blocks (type 1). The check is imgCount > 10, so with 10
                // images an eleventh can still be picked, and with 11 the picker is refused.
                int i, imgCount = 0;
                for(i= 0; i< editorAdapter.getItemCount(); i++){
                    MediaData item = editorAdapter.getItem(i);
                    if(item.type == 1){
                        imgCount++;
                    }
                }

                if(imgCount > 10){
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGallery();
            }
        });

        //텍스트
        textGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findLastVisibleItemPosition gives -1 on an empty list; the text result handler
                // appends on -1 and otherwise inserts after this row.
                int lastIndex = linearLayoutManager.findLastVisibleItemPosition();
                moveToTextActivity(0, lastIndex, null, null);
            }
        });

        //텍스트
        btnWriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as tapping the hint: a new text block (flag 0) placed after the last
                // visible row.
                int lastIndex = linearLayoutManager.findLastVisibleItemPosition();
                moveToTextActivity(0, lastIndex, null, null);
            }
        });

        //gif 추가
        btnWriteGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIF blocks are image blocks whose URL contains "gif" or "GIF" anywhere; they
                // also count toward the image limit.
                int i, imgCount = 0, gifCount = 0;
                for(i= 0; i< editorAdapter.getItemCount(); i++){
                    MediaData item = editorAdapter.getItem(i);
                    if(item.type == 1){
                        imgCount++;

                        if(item.contents.contains("gif") || item.contents.contains("GIF")){
                            gifCount++;
                        }
                    }
                }

                if(imgCount > 10){
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                    return;
                }
                // At most one GIF per post: any existing GIF block refuses another pick.
                if(gifCount > 0){
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num_gif, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGifGallery();
            }
        });

        //link추가
        btnWriteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new link block (flag 0) goes after the last visible row, as for text.
                int lastIndex = linearLayoutManager.findLastVisibleItemPosition();
                moveToLinkActivity(0, lastIndex, null);
            }
        });
    }

    /**
     * Grays the menu of the previous index held in selected_community_tag, colors the menu at
     * position pink, then stores position. Indexes outside 0 to 5 change no color but are still
     * stored. Example: moving from 2 to 4 turns menu 2 gray and menu 4 pink.
     */
    public void selectedCommunityTag(int position){
        switch (selected_community_tag) {
            case 0:
                textCommunityMenu0.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
            case 1:
                textCommunityMenu1.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
            case 2:
                textCommunityMenu2.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
            case 3:
                textCommunityMenu3.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
            case 4:
                textCommunityMenu4.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
            case 5:
                textCommunityMenu5.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
            default:
                break;
        }

        switch (position) {
            case 0:
                textCommunityMenu0.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
            case 1:
                textCommunityMenu1.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
            case 2:
                textCommunityMenu2.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
            case 3:
                textCommunityMenu3.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
            case 4:
                textCommunityMenu4.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
            case 5:
                textCommunityMenu5.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
            default:
                break;
        }
        selected_community_tag = position;
    }

    /**
     * Flag 0 opens an empty editor for a new block; any other flag edits the block at position and
     * passes its text and options. onActivityResult reads EditFlag and EditPosition back from the
     * result under request 1020 to choose between insert and replace.
     */
    public void moveToTextActivity(int flag, int position, String value, String options){
        Intent intent = new Intent(this, EditorTextActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EditFlag", flag);
        intent.putExtra("EditPosition", position);

        if(flag != 0){
            intent.putExtra("EditValue", value);
            intent.putExtra("EditOptions", options);
        }

        startActivityForResult(intent, 1020);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same scheme as moveToTextActivity for link blocks, answered under request 1022; links carry
     * no options.
     */
    public void moveToLinkActivity(int flag, int position, String link){
        Intent intent = new Intent(this, EditorLinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EditFlag", flag);
        intent.putExtra("EditPosition", position);

        if(flag != 0){
            intent.putExtra("EditValue", link);
        }

        startActivityForResult(intent, 1022);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The popup's choice comes back as the boolean extra PopupSelectResult, read for requests 1998
     * and 1999.
     */
    public void moveToPopupActivity(String title, String desc, String btnFirst, String btnSecond, int req){
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", desc);
        intent.putExtra("PopupFirstButton", btnFirst);
        intent.putExtra("PopupSecondButton", btnSecond);

        startActivityForResult(intent, req);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Called here with request 0, which matches no case in onActivityResult, so closing the notice
     * changes nothing on this screen.
     */
    public void moveToNoticeActivity(String title, String message, String btn, int req){
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", btn);

        startActivityForResult(intent, req);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //------------------------
    // Crop Image
    //------------------------
    Uri mCropImageUri;

    /**
     * Opens a system chooser for any image; the result returns under request 1063 and goes on to
     * the crop screen.
     */
    private void selectGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.write_image_select)), 1063);
    }

    /**
     * GIFs are picked under request 1021 and uploaded as they are, without the crop step the photo
     * path takes.
     */
    private void selectGifGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/gif"});

        startActivityForResult(intent, 1021);
    }

    /**
     * The crop library writes its output as JPEG at quality 80 and answers under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    /**
     * Decodes the whole bitmap, scales it to 1024 pixels wide keeping the aspect ratio, re-encodes
     * it as JPEG at quality 80, writes it to tmp.jpg and uploads those bytes. Images 1024 wide or
     * narrower return at once with no upload, so callers check the width first.
     */
    public void resizeImageFile(String _imgPath){
        Bitmap _bitmap = BitmapFactory.decodeFile(_imgPath);

        float width = _bitmap.getWidth();
        float height = _bitmap.getHeight();
        float ratio;

        if (width <= 1024) return;
        // Example: 3000 by 2000 gives a ratio of about 2.93, and 2000 / 2.93 = 682.67 is cut to
        // 682 by the int cast.
        ratio = width/1024;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(_bitmap, 1024, (int)(height/ratio), false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] resizedBytes = stream.toByteArray();
        // The file name is always the same "tmp.jpg", so each resize overwrites the previous one;
        // the upload sends the resized bytes themselves, so another resize cannot change it.
        File _file = new File(UtilManager.getInstance().getTmpScopedStorage(this) + File.separator + "tmp.jpg");
        try {
            _file.createNewFile();
            FileOutputStream fout = new FileOutputStream(_file);
            try {
                fout.write(resizedBytes);
            } finally {
                fout.close();
            }


            //Upload To Server


            if(progressDialog == null){
                // The dialog is created lazily and set to null once each upload answers, so a
                // fresh one is built for the next upload.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.profile_img_load));
            }
            progressDialog.show();

            // The part body is the in-memory JPEG bytes, sent in form field tmp_img under the name
            // tmp.jpg.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), resizedBytes);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", _file.getName(), requestFile);

            // add another part within the multipart request
            String user_id_str = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
            RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_str);
            // user_id is -1 when the preference is missing; the session key is makeMD5 of the
            // stored access key followed by this new random key, and both keys are sent.
            String randomKey = UtilManager.getInstance().createSecretKey();
            RequestBody random_key = RequestBody.create(MultipartBody.FORM, randomKey);
            String sourceKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","")+ randomKey;
            String session_key = UtilManager.getInstance().makeMD5(sourceKey);
            RequestBody session_key_data = RequestBody.create(MultipartBody.FORM, session_key);

            setTmpUpload(user_id, random_key, session_key_data, body);
        } catch (IOException e) {
            // A failed write skips the upload and only shows the photo failure toast.
            e.printStackTrace();
            Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the crop library's own picker pass the same permission check as request
        // 1063 before cropping.
        if(requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);

            } else {
                // no permissions required or already grunted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == Activity.RESULT_OK){
                Uri imageUri = result.getUri();

                BitmapFactory.Options options = new BitmapFactory.Options();

                // A bounds-only decode reads width and height without loading pixels, enough to
                // choose between resizing and direct upload.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(RealPathUtil.getRealPath(this, imageUri), options);

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                UtilManager.ELog(TAG, "imageHeight:" + imageHeight + ",imageWidth:" + imageWidth);

                // Only crops wider than 1024 pixels are shrunk and re-encoded; narrower ones
                // upload the cropped file unchanged.
                if(options.outWidth > 1024){
                    resizeImageFile(RealPathUtil.getRealPath(this, imageUri));
                }else {
                    uploadFile(imageUri);
                }
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                result.getError();
                Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }

        // Cancelled results from any screen stop here, so a dismissed popup, picker or editor
        // changes nothing.
        if(resultCode != Activity.RESULT_OK)
            return;

        int flag;
        int position;
        String value;
        String options;

        switch (requestCode){
            case 1998: //등록 없이 되돌아가기
                // A confirmed leave closes the screen as cancelled without saving.
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                if(result){
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            case 1999:
                result = data.getBooleanExtra("PopupSelectResult", false);
                if(result){
                    // Rebuilds the save list from the adapter in its current, possibly dragged,
                    // order and writes each index into order; e.g. the block shown first gets 0.
                    mediaDataList.clear();

                    int i;
                    for(i= 0; i< editorAdapter.getItemCount(); i++){
                        MediaData item = editorAdapter.getItem(i);
                        item.order = i;
                        mediaDataList.add(item);
                    }

                    savePostData();
                }
                break;
            case 1063: //사진
                Uri selectedFileUri = data.getData();

                // A missing URI shows the failure toast and goes no further.
                if( selectedFileUri == null ){
                    Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (CropImage.isReadExternalStoragePermissionsRequired(this, selectedFileUri)) {

                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = selectedFileUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                } else {
                    // no permissions required or already grunted, can start crop image activity
                    startCropImageActivity(selectedFileUri);
                }

                break;
            case 1021: //gif
                // The picked GIF uploads straight away; its URL becomes a block in imgUploadNext.
                uploadFile(data.getData());
                break;
            case 1020: //텍스트
                // A missing position reads as -1, which the insert below treats as append.
                flag = data.getIntExtra("EditFlag", 0);
                position = data.getIntExtra("EditPosition", -1);
                value = data.getStringExtra("EditValue");
                options = data.getStringExtra("EditOptions");

                if(flag == 0){
                    //메시지 추가
                    MediaData item = new MediaData();
                    // New blocks get media_id -1, marking them as local so deleting them records
                    // no id.
                    item.media_id = -1;
                    item.type = 0;
                    item.contents = value;
                    item.options = options;

                    // A position past the end falls back to appending; otherwise the block goes
                    // right after the row that was last visible. Example: with 5 blocks and last
                    // visible row 2, the new text lands at index 3.
                    if(position > editorAdapter.getItemCount())
                        position = -1;

                    if(position == -1){
                        editorAdapter.addData(item);
                        editorAdapter.notifyDataSetChanged();

                        editList.scrollToPosition (editorAdapter.getItemCount()-1);
                    }else{
                        editorAdapter.addDataAtPosition(item, position+1);
                        editorAdapter.notifyDataSetChanged();

                        editList.scrollToPosition(position+1);
                    }
                }else{
                    //메시지 수정
                    MediaData item = editorAdapter.getItem(position);
                    // Edit mode changes the existing object in place and puts it back at the same
                    // index, keeping its media_id and place in the list.
                    item.contents = value;
                    item.options = options;

                    editorAdapter.replaceData(item, position);
                    editorAdapter.notifyItemChanged(position);
                }

                if(editorAdapter.getItemCount() > 0){
                    textGuide.setVisibility(View.GONE);
                }else{
                    startAniGuideView();
                }

                break;
            case 1022: //링크

                flag = data.getIntExtra("EditFlag", 0);
                position = data.getIntExtra("EditPosition", -1);
                value = data.getStringExtra("EditValue");

                if(flag == 0){
                    //메시지 추가
                    MediaData item = new MediaData();
                    item.media_id = -1;
                    // Links are type 2 and carry no options.
                    item.type = 2;
                    item.contents = value;

                    // Same placement rule as for text: past the end appends, otherwise insert
                    // after the last visible row.
                    if(position > editorAdapter.getItemCount())
                        position = -1;

                    if(position == -1){
                        editorAdapter.addData(item);
                        editorAdapter.notifyDataSetChanged();

                        editList.scrollToPosition (editorAdapter.getItemCount()-1);
                    }else{
                        editorAdapter.addDataAtPosition(item, position+1);
                        editorAdapter.notifyDataSetChanged();

                        editList.scrollToPosition(position+1);
                    }
                }else{
                    //메시지 수정
                    MediaData item = editorAdapter.getItem(position);
                    item.contents = value;

                    editorAdapter.replaceData(item, position);
                    editorAdapter.notifyItemChanged(position);
                }

                if(editorAdapter.getItemCount() > 0){
                    textGuide.setVisibility(View.GONE);
                }else{
                    startAniGuideView();
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With blocks present, back opens the leave popup and returns false; with none the screen
        // closes as cancelled and returns true.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if(editorAdapter.getItemCount() > 0){
                String _desc = getString(R.string.write_back_guide);
                moveToPopupActivity(getString(R.string.write_back), _desc, getString(R.string.ok), getString(R.string.no), 1998);
                return false;
            }

            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE){
            // Cropping resumes with the saved URI only if the first permission was granted; a
            // denial or empty result shows a warning toast.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.write_warn_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the file behind the URI unchanged, resolving it to a path through RealPathUtil; used
     * for GIFs and for crops up to 1024 wide. The form fields match those built in
     * resizeImageFile.
     */
    private void uploadFile(Uri fileUri){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
        }
        progressDialog.show();

        Log.e("uploadFile", "Uri:" + fileUri);

        String realPath = RealPathUtil.getRealPath(this, fileUri);

        Log.e("uploadFile", "FilePath:" + realPath);
        File file = new File(realPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", file.getName(), requestFile);

        // add another part within the multipart request
        String user_id_str = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
        RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_str);
        String randomKey = UtilManager.getInstance().createSecretKey();
        RequestBody random_key = RequestBody.create(MultipartBody.FORM, randomKey);
        String sourceKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","")+ randomKey;
        String session_key = UtilManager.getInstance().makeMD5(sourceKey);
        RequestBody session_key_data = RequestBody.create(MultipartBody.FORM, session_key);

        setTmpUpload(user_id, random_key, session_key_data, body);
    }

    // UPLOAD POST TMP IMAGE
    Call<RImageUpload> setTmpImgCall;

    public void setTmpUpload(RequestBody user_id, RequestBody random_key, RequestBody session_key, MultipartBody.Part img){
        // The call is kept in a field so setNetworkDestroy can cancel it.
        setTmpImgCall = RetrofitManager.getInstance().setTmpUpload(user_id, random_key, session_key, img);
        setTmpImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {
                // The dialog is closed before any branch, so success and error paths both end the
                // wait.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (response.isSuccessful()) {
                    RImageUpload body = response.body();
                    // Code 0 means the upload was accepted; any other code goes to imgUploadErr
                    // with the server message.
                    if(body.getResult().code == 0){
                        imgUploadNext(body);
                    }else{
                        imgUploadErr(1, body.getResult().msg);
                    }
                } else {
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                // A call cancelled in onDestroy ends here too; the screen is gone, so nothing is shown.
                if(call.isCanceled()) return;
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                imgUploadErr(0, null);
            }
        });
    }

    public void imgUploadNext(RImageUpload re){
        // complete_flag 1 means the server returned the image URL; any other flag shows the
        // failure toast and adds nothing.
        if(re.getParam().getComplete_flag() == 1){
            String imgURL = re.getParam().getImg_url();

            MediaData item = new MediaData();
            item.media_id = -1;
            item.type = 1;
            item.contents = imgURL;
            item.options = "";

            // Inserted after the last visible row, or appended when none is visible (-1). Example:
            // last visible row 3 puts the image at index 4.
            int lastIndex = linearLayoutManager.findLastVisibleItemPosition();

            if(lastIndex == -1){
                editorAdapter.addData(item);
                editorAdapter.notifyDataSetChanged();

                editList.scrollToPosition (editorAdapter.getItemCount()-1);
            }else{
                editorAdapter.addDataAtPosition(item, lastIndex+1);
                editorAdapter.notifyDataSetChanged();

                editList.scrollToPosition(lastIndex+1);
            }
        }else{
            Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }

        if(editorAdapter.getItemCount() > 0){
            textGuide.setVisibility(View.GONE);
        }else{
            startAniGuideView();
        }
    }

    /**
     * Code and message are ignored; every upload failure shows the same toast.
     */
    public void imgUploadErr(int code, String err_msg){
        Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }

    // SAVE POST DATA
    protected void savePostData(){
        // Each request makes a fresh random key and sends it with makeMD5 of the stored access key
        // followed by that key.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sourceKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","")+ randomKey;
        String sessionKey = UtilManager.getInstance().makeMD5(sourceKey);

        EditPost _data = new EditPost();
        _data.user_id = user_id;
        _data.random_key = randomKey;
        _data.session_key = sessionKey;
        // post_id comes from the post read in loadPost, so the edit applies to the loaded post.
        _data.post_id = postData.post_id;
        _data.idol_name = getString(R.string.idol_name);
        _data.post_tag = post_tag;
        // sub_menu is the currently highlighted community index.
        _data.sub_menu = selected_community_tag;
        _data.title = editTitle.getText().toString();

        Gson gson = new Gson();
        // Blocks and deleted ids travel as JSON text fields; mediaDataList was rebuilt in screen
        // order just before this call.
        _data.media_data = gson.toJson(mediaDataList);
        _data.deleted_media_data = gson.toJson(deletedMediaIDs);

        editPost(_data);

    }

    // EDIT POST
    Call<REditPost> editPostCall;

    public void editPost(EditPost _data){
        // Kept in a field so setNetworkDestroy can cancel it.
        editPostCall = RetrofitManager.getInstance().editPost(_data);
        editPostCall.enqueue(new Callback<REditPost>() {
            @Override
            public void onResponse(Call<REditPost> call, Response<REditPost> response) {
                if (response.isSuccessful()) {
                    REditPost body = response.body();
                    // Code 0 hands the reply to editPostNext; other codes show the server message
                    // through editPostErr with code 1.
                    if(body.getResult().code == 0){
                        editPostNext(body);
                    }else{
                        editPostErr(1, body.getResult().msg);
                    }
                } else {
                    editPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<REditPost> call, Throwable t) {
                // A call cancelled in onDestroy ends here too; the screen is gone, so nothing is shown.
                if(call.isCanceled()) return;
                editPostErr(0, null);
            }
        });
    }

    public void editPostNext(REditPost re) {
        // complete_flag 1 shows a toast and closes the screen with RESULT_OK, 5 shows the abuse
        // warning and keeps the editor open, and any other value shows the save error notice.
        switch (re.getParam().getComplete_flag()) {
            case 1:
                Toast.makeText(getApplicationContext(), "게시글 수정 완료", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 5:
                Toast.makeText(getApplicationContext(), R.string.post_text_abuse, Toast.LENGTH_SHORT).show();
                break;
            default:
                moveToNoticeActivity(getString(R.string.err_save_title),getString(R.string.err_save_contents), getString(R.string.close), 0);
                break;
        }
    }

    public void editPostErr(int code, String err_msg) {
        // Code 1 shows the server's own message; code 0, used for HTTP errors and failures, shows
        // the network notice.
        switch (code) {
            case 1:
                Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                break;
            default:
                moveToNoticeActivity(getString(R.string.err_network_title),getString(R.string.err_network_access), getString(R.string.close), 0);
                break;
        }
    }


    //-------------------
    // Drag to reorder
    //-------------------
    ItemTouchHelper mItemTouchHelper;

    @Override
    public void onStartDrag(EditorViewHolder viewHolder) {
        // Rows call this through EditorDragListener, and the helper attached in initView then
        // tracks the drag.
        mItemTouchHelper.startDrag(viewHolder);
    }

    //-------------------
    // GET POST MEDIA
    //-------------------
    Call<RGetMedia> getMediaCall;

    /**
     * Requests this post's blocks with the same random and session key pair as the save, plus the
     * app version string.
     */
    private void getMediaData(){
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sourceKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","")+ randomKey;
        String sessionKey = UtilManager.getInstance().makeMD5(sourceKey);

        GetMedia _sData = new GetMedia();
        _sData.user_id = user_id;
        _sData.random_key = randomKey;
        _sData.session_key = sessionKey;
        _sData.post_id = postData.post_id;
        _sData.app_version = UtilManager.getInstance().getAppVersionString(this);

        getMedia(_sData);
    }

    public void getMedia(GetMedia _data){
        // Kept in a field so setNetworkDestroy can cancel it.
        getMediaCall = RetrofitManager.getInstance().getMedia(_data);

        getMediaCall.enqueue(new Callback<RGetMedia>() {
            @Override
            public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response) {
                if (response.isSuccessful()) {
                    RGetMedia body = response.body();
                    if(body.getResult().code == 0){
                        getMediaNext(body);
                    }else{
                        getMediaErr(1, body.getResult().msg);
                    }
                } else {
                    getMediaErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetMedia> call, Throwable t) {
                // A cancelled call returns silently, as the other requests do.
                if(call.isCanceled()) return;
                getMediaErr(0, null);
            }
        });
    }

    public void getMediaNext(RGetMedia re) {
        // Server blocks are added after whatever the adapter already holds; the save later sends
        // them in whatever order the list then shows.
        editorAdapter.addList(re.getParam().getMedia_list());
        editorAdapter.notifyDataSetChanged();
    }

    /**
     * Failures while loading media are told as a failed save is: the server's message, or the
     * network notice.
     */
    public void getMediaErr(int code, String err_msg) {
        editPostErr(code, err_msg);
    }
}
