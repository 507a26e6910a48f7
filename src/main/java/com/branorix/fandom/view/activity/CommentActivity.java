/*
 * Shows the comments of the post held in DataManager.postData, loads them page by page over
 * Retrofit, and lets the user add a comment, delete their own, report another's or open a
 * commenter's profile. onCreate builds the views and starts the first load at offset 0; each
 * network action has a method that fills a request model and a second that enqueues the call and
 * routes the reply to a matching Next or Err method. selected_position is set when a row's menu
 * opens and is read again when the popup returns and when the delete reply arrives. The refresh
 * flag and the post's comment count decide what commentExit hands back to the caller.
 */
package com.branorix.fandom.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.CommentAdapter;
import com.branorix.fandom.container.listener.CommentClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.CommentData;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.AddComment;
import com.branorix.fandom.model.Request.DelComment;
import com.branorix.fandom.model.Request.GetComment;
import com.branorix.fandom.model.Request.Report;
import com.branorix.fandom.model.Response.RAddComment;
import com.branorix.fandom.model.Response.RDelComment;
import com.branorix.fandom.model.Response.RGetComment;
import com.branorix.fandom.model.Response.RReport;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupSelection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends BaseActivity {

    Button btnBack, btnSend;
    TextView textTitle, textGuide;
    EditText editComment;
    RecyclerView commentList;
    PostData postData;
    LinearLayoutManager linearLayoutManager;
    CommentAdapter commentAdapter;
    /**
     * Recomputed on every onScrolled from the layout manager and used only to derive
     * lastItemVisibleFlag.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;
    boolean lastItemVisibleFlag = false;
    /**
     * True while a comment load is in flight; the scroll listener starts no new page load while it
     * is set.
     */
    boolean loading = false;
    Call<RGetComment> getCommentCall;
    Call<RAddComment> addCommentCall;
    Call<RDelComment> delCommentCall;
    Call<RReport> reportCall ;
    /**
     * Set when a send is attempted and when a delete succeeds; commentExit then returns RESULT_OK
     * and writes postData back.
     */
    boolean refresh = false;
    /**
     * Row index saved by onItemMenu; the popup result, delComment and delCommentNext all read this
     * same index.
     */
    int selected_position = 0;
    /**
     * Holds the offset of the most recent comment request, which getCommentNext reads when the
     * reply arrives. A later request overwrites it and cancels the earlier one.
     */
    int comment_load_flag = 0;  //0:처음로딩 그 외:추가로딩(offset)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // The post comes from the static DataManager field, so it must be set before this activity
        // starts; refreshTitle and every request read postData.
        postData = DataManager.postData;
        // initView must run before refreshTitle and the first load, because they write into
        // textTitle and the adapter it creates.
        initView();

        setBtnClickListener();
        refreshTitle();
        // Offset 0 marks a first load, so getCommentNext clears the list before filling it.
        getCommentData(0);
    }

    /**
     * <pre>
     *   login된 상태인지 체크하고, 안된경우 login하도록 dialog show
     * </pre>
     */
    public boolean checkLogin() {
        // A missing preference counts as logged out, because the default is false.
        boolean tmp_login_state = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
        if(tmp_login_state == false) {  //아직 login이 안되어 있기때문에 로그인 후 가능하다는 팝업 후, 로그인 성공하면 글쓰기 가능.
            // Request code 1005 comes back to onActivityResult, which opens LoginActivity when the
            // user picks yes.
            moveToPopupActivity(getString(R.string.popup_login), getString(R.string.popup_login_guide), getString(R.string.yes), getString(R.string.no), 1005);
            return false;
        } else {
            return true;
        }
    }

    public void refreshTitle() {

        // Every language except Korean gets the English form; with 3 comments the title is
        // "Comment : 3", and in Korean "댓글 3개".
        if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") == false) {
            String str_text = "Comment : "+postData.comment;
            textTitle.setText(str_text);
        } else {        //한글
            String str_text = "댓글 "+postData.comment+"개";
            textTitle.setText(str_text);
        }
    }

    /**
     * Applies the fade-out to every finish, including both branches of commentExit.
     */
    public void finish() {
        super.finish();
        overridePendingTransition( 0, R.anim.fade_out );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending calls before views are recycled. Callbacks of cancelled calls go to
        // onFailure, which routes to the Err handlers (a cancelled comment load or delete goes
        // nowhere).
        setNetworkDestroy();
        // Runs only after the pending calls are cancelled, so the usual reply paths no longer
        // reach the recycled views.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = (Button)findViewById(R.id.btnBack);
        btnSend = (Button)findViewById(R.id.btnSend);
        textTitle = (TextView)findViewById(R.id.textTitle);
        textGuide = (TextView)findViewById(R.id.textGuide);

        editComment = (EditText)findViewById(R.id.editComment);
        MApp.getMAppContext().setNormalFontToView(editComment, btnSend, textTitle, textGuide);

        commentList = (RecyclerView)findViewById(R.id.commentList);
        commentList.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(linearLayoutManager);

        commentAdapter = new CommentAdapter(this, new CommentClickListener() {
            @Override
            public void onItemMenu(int position, View v) {
                selected_position = position;   //선택한 Item위치를 select 변수에 저장해놓고, pop에서 'ok' 를 눌렀을 때 사용.
                CommentData commentData = commentAdapter.getCommentItem(position);
                if (commentData == null) return;

                // The stored id is a long narrowed to int for the compare; with no stored id it is
                // -1.
                int my_login_id = (int)MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);   //초기값 -1(미로그인): 본인이 글을 쓸 수 있는 상태인지 아닌지 판별.
                if(commentData.user_id == my_login_id) { //글쓴이가 본인인 경우 : 삭제가능.
                    // Menu code 4 or 5 goes to PopupMenu as PopupPostMenuSelect; the choice
                    // returns under request code 1064.
                    moveToPopupMenuActivity(4);  //pop으로 삭제 기능 보여주기
                } else { //글쓴이가 본인 아닌경우(또는 비로그인): 신고(작성)가능.
                    moveToPopupMenuActivity(5);  //pop으로 신고 기능 보여주기
                }
            }

            @Override
            public void onItemType(int position, int _commentType) {
                CommentData commentData = commentAdapter.getCommentItem(position);
                // Prefills a mention of the row's author and puts the cursor after it, so the
                // nickname abc gives "@abc " ready for typing.
                editComment.setText("@"+commentData.nickname+" ");
                editComment.setSelection(editComment.getText().length());
                editComment.requestFocus();
            }

            @Override
            public void onItemProfile(int position, int _profileID) {
                CommentData commentData = commentAdapter.getCommentItem(position);
                // Opened with request code 1023; on an OK result onActivityResult writes postData
                // back to DataManager.
                moveToProfile(commentData.user_id);
            }

        });
        commentAdapter.setHasStableIds(true);
        commentList.setAdapter(commentAdapter);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only once scrolling stops at the end and no load is pending. The offset
                // is the current item count, so with 20 rows loaded the request asks from offset 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag && !loading) {
                    //마지막 아이템 바운더리에 접근하면 추가 로딩
                    getCommentData(commentAdapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // True only when the list has more than 10 rows and the last row is on screen.
                // With 20 rows, 8 children showing and the first visible at 12, 8 + 12 >= 20 gives
                // true; a list of 10 or fewer rows never pages.
                lastItemVisibleFlag = (commentAdapter.getItemCount() > 10) && ((visibleItemCount + pastVisibleItems) >= totalItemCount);
            }

        });
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentExit();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends only when logged in and the box is not empty; checkLogin shows the login
                // popup itself when it returns false.
                if(checkLogin() == true) {
                    if(editComment.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), R.string.write_comment_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        // Set before the request goes out, so leaving the screen reports RESULT_OK
                        // once a send has been attempted.
                        refresh = true;
                        // Hides the soft keyboard before sending so the list is visible when the
                        // reply updates it.
                        InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
                        addComment();
                    }
                }
            }
        });
    }

    public void startAniGuideView() {

        // textGuide becomes visible when the fade starts; getCommentNext hides it again once rows
        // exist.
        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.fade_in);
        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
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

        textGuide.startAnimation(animFadeIn);
    }

    /**
     * 호출
     * 기능 - 프로파일 화면 호출 요청
     * @param profileID 프로파일 아이디
     */
    public void moveToProfile(int profileID) {

        Intent intent = new Intent(CommentActivity.this, ProfileActivity.class);
        // ProfileActivity reads the id under the "ProfileID" key.
        intent.putExtra("ProfileID", profileID);
        this.startActivityForResult(intent, 1023);
        overridePendingTransition( R.anim.side_enter_right, 0);
    }

    /**
     * 호출
     * 기능 - Post 관련 팝업 묻기
     * @param _menu_select 조건5:신고하기.
     */
    public void moveToPopupMenuActivity(int _menu_select) {

        Intent intent = new Intent(CommentActivity.this, PopupMenu.class);
        // With these flags an existing popup instance is reused rather than stacked on top of
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupPostMenuSelect", _menu_select);
        startActivityForResult(intent, 1064);
        overridePendingTransition( R.anim.fade_in, 0);
    }

    /**
     * 호출
     * 기능 - 액티비티 시작!(for result)
     * @param _t 시작할 액티비티 클래스 명
     * @param _request_code
     */
    public void moveToActivityForResult(Class _t, int _request_code) {
        Intent intent = new Intent(CommentActivity.this, _t);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, _request_code);    //result code를 리턴받는다.
        overridePendingTransition( R.anim.fade_in, 0);
    }

    /**
     * 호출
     * 기능 - 팝업창의 타이틀/메시지/select button명 설정하여, 사용자에게 select하도록 함.
     */
    public void moveToPopupActivity(String strTitle, String _strText, String _first_btn, String _second_btn, int requestCode) {
        Intent intent = new Intent(CommentActivity.this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", strTitle);    //팝업창 타이틀
        intent.putExtra("PopupMessage", _strText);    //팝업창에 들어갈 텍스트
        intent.putExtra("PopupFirstButton", _first_btn);    //팝업창 첫번째 버튼명
        intent.putExtra("PopupSecondButton", _second_btn);    //팝업창 두번째 버튼명
        // The caller's request code comes back in onActivityResult, where 1005 is the login
        // prompt.
        startActivityForResult(intent, requestCode);    //result code를 리턴받는다.
        overridePendingTransition( R.anim.fade_in, 0);
    }

    public void commentExit() {

        // When something changed, the edited post is written back to the shared DataManager field
        // before returning RESULT_OK, so the caller can read the new comment count.
        if(refresh == true) {
            DataManager.postData = postData;    //변경된 postData 저장.
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a popup dismissed with back, is ignored, so data is read only
        // for OK results.
        if(resultCode != RESULT_OK) {
            return;
        } else {
            switch(requestCode) {

                case 1064: {
                    // 게시글 메뉴 알림. 1:삭제 3:신고하기.
                    int result_type = data.getIntExtra("PopupPostMenuResult", 0);
                    switch(result_type) {
                        case PopupMenu.POPUP_MENU_DELETE :  //삭제
                            // The row chosen in onItemMenu is looked up again here; if it no
                            // longer exists, getCommentItem gives null and nothing is sent.
                            CommentData comment_data = commentAdapter.getCommentItem(selected_position);
                            if (comment_data == null) return;
                            delComment(comment_data.comment_id);
                            break;
                        case PopupMenu.POPUP_MENU_REPORT :  //신고
                            CommentData comment = commentAdapter.getCommentItem(selected_position);
                            if (comment == null) return;
                            report(comment.comment_id, 1);    //report_type 1 : 댓글에 대한 신고
                            break;
                    }
                    break;
                }
                case 1005:   //팝업창(Yes or No?)에 대한 응답이 왔다!
                    // Defaults to true, so an OK result without the extra still leads to the login
                    // screen.
                    boolean select_result = data.getBooleanExtra("PopupSelectResult", true);  //Yes(ok) 눌렀을 시.
                    if(select_result == true)
                        moveToActivityForResult(LoginActivity.class, 1000);
                    break;

                case 1023: {
                    // Coming back from a profile writes the current post to DataManager again.
                    DataManager.postData = postData;
                    break;
                }

            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is routed through commentExit so the result code and the shared post are set before
        // the screen closes; returning true keeps the default finish from running.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    commentExit();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public void setNetworkDestroy() {

        // Each call is cancelled only if it was created.
        if(getCommentCall != null) { getCommentCall.cancel(); }
        if(addCommentCall != null) { addCommentCall.cancel(); }
        if(delCommentCall != null) { delCommentCall.cancel(); }
        if(reportCall != null) { reportCall.cancel(); }
    }

    /**
     * @param loadflag : 0:처음로딩 후 새로 만들기  그 외:추가로딩(offset)
     */
    private void getCommentData(int loadflag) {

        // Stored before the request so getCommentNext knows, when the reply arrives, whether to
        // clear the list or append.
        comment_load_flag = loadflag;

        // Defaults to 0 here, while the add, delete and report builders default to -1.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L);   //초기값 0(미로그인)
        // A fresh random key per request: the stored access_key with this key appended is passed
        // to makeMD5, and both the key and the result are sent. addComment, delComment and report
        // build their session keys the same way.
        String random_key = UtilManager.getInstance().createSecretKey();

        String token = MApp.getMAppContext().getDataManager().getPrefString("access_key", "YOUR_INIT_ACCESS_KEY");
        token += random_key;
        String session_key = UtilManager.getInstance().makeMD5(token);

        GetComment param = new GetComment();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = session_key;
        param.post_id = postData.post_id;
        // The offset is the number of rows already shown, or 0 for a full reload.
        param.offset = loadflag;
        param.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        getComment(param);
    }

    public void getComment(GetComment _param) {

        // Cancelling the previous load keeps an older reply from landing after a newer one and
        // clearing or duplicating rows.
        if(getCommentCall != null) { getCommentCall.cancel(); }
        loading = true;
        getCommentCall = RetrofitManager.getInstance().getComment(_param);
        getCommentCall.enqueue(new Callback<RGetComment>() {
            @Override
            public void onResponse(Call<RGetComment> call, Response<RGetComment> response) {
                // Cleared on any HTTP reply, good or bad, so the next scroll to the end can load
                // again.
                loading = false;
                if(response.isSuccessful()) {
                    RGetComment rGetComment = response.body();
                    // A success HTTP status is not enough; the body's result code must be 0,
                    // otherwise the server message is shown as errorType 1.
                    if (rGetComment.getResult().code == 0) {    //request로 넘겨 받은 code 값에 따라 정상인지 에러 인지 파악
                        getCommentNext(rGetComment);
                    } else {
                        //실패 했을 경우
                        getCommentErr(1, rGetComment.getResult().msg);
                    }
                } else {
                    //실패 했을 경우
                    getCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetComment> call, Throwable t) {
                // A cancelled call returns without touching loading or showing an error; cancels
                // come only from a newer load, which has set loading again, or from onDestroy.
                if (call.isCanceled()) return;
                loading = false;
                getCommentErr(0, null);
            }
        });
    }
    public void getCommentErr(int errorType, String errMsg) {
        showRequestErr(errorType, errMsg);
    }
    public void getCommentNext(RGetComment rGetComment) {
        // Offset 0 replaces the list; any other offset appends. After scrolling to the end of 20
        // rows the request asks from 20 and the new rows follow them.
        if(comment_load_flag == 0)   //초기 로딩: 모두 지우고 불러옴.
            commentAdapter.clear();

        commentAdapter.addCommentList(rGetComment.getParam().getComment_list());
        commentAdapter.notifyDataSetChanged();

        // An empty result fades in the guide text instead of leaving a blank list.
        if (commentAdapter.getItemCount() == 0) {
            startAniGuideView();
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    private void addComment() {

        // Sends -1 when no id is stored, though the send button only gets here after checkLogin
        // passes.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);    //초기값 -1(미로그인): 본인이 글을 쓸 수 있는 상태인지 아닌지 판별.
        String random_key = UtilManager.getInstance().createSecretKey();

        String token = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        token += random_key;
        String session_key = UtilManager.getInstance().makeMD5(token);

        AddComment param = new AddComment();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = session_key;
        // The name comes from a string resource, so it follows the build's resources and not the
        // device language.
        param.idol_name = getString(R.string.idol_name);
        param.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        param.post_id = postData.post_id;
        param.comment = editComment.getText().toString();
        addComment(param);
    }

    public void addComment(AddComment _param) {

        // Unlike the comment load, an earlier add call is not cancelled; the field keeps only the
        // latest call for onDestroy.
        addCommentCall = RetrofitManager.getInstance().addComment(_param);
        addCommentCall.enqueue(new Callback<RAddComment>() {
            @Override
            public void onResponse(Call<RAddComment> call, Response<RAddComment> response) {
                if(response.isSuccessful()) {
                    RAddComment rAddComment = response.body();
                    if (rAddComment.getResult().code == 0) {    //request로 넘겨 받은 code 값에 따라 정상인지 에러 인지 파악
                        addCommentNext(rAddComment);
                    } else {
                        //실패 했을 경우
                        addCommentErr(1, rAddComment.getResult().msg);
                    }
                } else {
                    //실패 했을 경우
                    addCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAddComment> call, Throwable t) {
                addCommentErr(0, null);
            }
        });
    }
    public void addCommentErr(int errorType, String errMsg) {
        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
    }
    public void addCommentNext(RAddComment rAddComment) {
        // Flag 1 means saved: the box is emptied, the count goes up by one, the title is redrawn
        // and the list reloads from offset 0 so the new comment appears. Flag 5 shows the abuse
        // notice, and any other flag shows nothing.
        if(rAddComment.getParam().getComplete_flag() == 1) {
            editComment.setText("");
            postData.comment += 1;
            DataManager.postData = postData;    //변경사항 refresh 시킴.
            refreshTitle();
            getCommentData(0);  //comment 불러오기: 새로 생긴 comment를 같이 추가시키기 위해.
            Toast.makeText(getApplicationContext(), "댓글 작성 완료!", Toast.LENGTH_SHORT).show();
        } else if(rAddComment.getParam().getComplete_flag() == 5) {
            Toast.makeText(getApplicationContext(), R.string.write_text_abuse, Toast.LENGTH_SHORT).show();
        }
    }

    private void delComment(int _commentID) {

        // The row is read again at selected_position to learn the author, since only the comment
        // id was passed in.
        CommentData comment_data = commentAdapter.getCommentItem(selected_position);
        if (comment_data == null) return;

        long my_login_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);   //초기값 -1(미로그인): 본인이 글을 쓸 수 있는 상태인지 아닌지 판별.
        String my_login_nickname = MApp.getMAppContext().getDataManager().getPrefString("nickname", "");

        // Needs a stored id of 0 or more and a nickname of at least 3 characters; otherwise
        // nothing is sent and no message appears.
        if(my_login_id >= 0 && my_login_nickname.length() >= 3) {   //로그인 되어있을 경우에만 삭제 가능
            // ADMIN_MODE skips the owner check, so an admin build can delete anyone's comment.
            if(Definition.ADMIN_MODE || my_login_id == comment_data.user_id) {  //관리자의 경우 or 본인이 작성한 글인 경우에만 삭제 가능

                String random_key = UtilManager.getInstance().createSecretKey();
                String token = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
                token += random_key;
                String session_key = UtilManager.getInstance().makeMD5(token);

                DelComment param = new DelComment();
                // user_id is the comment's author and a_user_id the logged-in requester; they
                // differ only in admin mode.
                param.user_id = comment_data.user_id;
                param.a_user_id = my_login_id;
                param.random_key = random_key;
                param.session_key = session_key;
                param.idol_name = getString(R.string.idol_name);
                param.post_id = postData.post_id;
                param.comment_id = _commentID;
                delComment(param);
            }
        }
    }

    public void delComment(DelComment _param) {

        delCommentCall = RetrofitManager.getInstance().delComment(_param);
        delCommentCall.enqueue(new Callback<RDelComment>() {
            @Override
            public void onResponse(Call<RDelComment> call, Response<RDelComment> response) {
                if(response.isSuccessful()) {
                    RDelComment rDelComment = response.body();
                    if (rDelComment.getResult().code == 0) {    //request로 넘겨 받은 code 값에 따라 정상인지 에러 인지 파악
                        delCommentNext(rDelComment);
                    } else {
                        //실패 했을 경우
                        delCommentErr(1, rDelComment.getResult().msg);
                    }
                } else {
                    //실패 했을 경우
                    delCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RDelComment> call, Throwable t) {
                // A cancelled delete, which happens only from onDestroy, shows nothing.
                if (call.isCanceled()) return;
                delCommentErr(0, null);
            }
        });
    }
    public void delCommentErr(int errorType, String errMsg) {
        // The same delete-failed notice is shown for both error types; the server message is not
        // used.
        Toast.makeText(getApplicationContext(), R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
    }
    public void delCommentNext(RDelComment rDelComment) {
        // On success the row is removed locally at selected_position rather than reloading, and
        // the count is lowered by one to match.
        if(rDelComment.getParam().getComplete_flag() == 1) { //removeItem이 가능함 - suc
            commentAdapter.delCommentDataAtPosition(selected_position);
            CommentData comment_data = new CommentData();
            postData.comment -= 1;
            comment_data.post_data = postData;
            DataManager.postData = postData;    //변경사항 refresh 시킴.
            commentAdapter.notifyDataSetChanged();    //변경사항 refresh 시킴.

            refresh = true;
            refreshTitle();

            Toast.makeText(getApplicationContext(), "댓글이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
            // Deleting the last row brings the guide text back, as an empty first load does.
            if (commentAdapter.getItemCount() == 0) {
                startAniGuideView();
            }
        }
    }

    private void report(int _commentID, int _reportedType) {

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String token = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        token += random_key;
        String session_key = UtilManager.getInstance().makeMD5(token);

        Report param = new Report();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = session_key;
        param.post_id = postData.post_id;
        param.comment_id = _commentID;  //신고한 댓글 아이디
        // The type comes from the caller; the popup path always passes 1 for a comment report.
        param.report_type = _reportedType;  //신고 타입(1:댓글)
        report(param);
    }

    public void report(Report _param) {

        // Reports are fire and forget: the reply only decides which toast appears.
        reportCall = RetrofitManager.getInstance().report(_param);
        reportCall.enqueue(new Callback<RReport>() {
            @Override
            public void onResponse(Call<RReport> call, Response<RReport> response) {
                if(response.isSuccessful()) {
                    RReport rReport = response.body();
                    if (rReport.getResult().code == 0) {    //request로 넘겨 받은 code 값에 따라 정상인지 에러 인지 파악
                        reportNext(rReport);
                    } else {
                        //실패 했을 경우
                        reportErr(1, rReport.getResult().msg);
                    }
                } else {
                    //실패 했을 경우
                    reportErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RReport> call, Throwable t) {
                reportErr(0, null);
            }
        });
    }
    public void reportErr(int errorType, String errMsg) {

    }
    public void reportNext(RReport rReport) {
        // Flag 1 confirms the report; every other flag is shown as an earlier report of the same
        // comment.
        if(rReport.getParam().getComplete_flag() == 1) {
            Toast.makeText(getApplicationContext(), R.string.post_report_complete, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.post_report_already, Toast.LENGTH_SHORT).show();
        }
    }

}
