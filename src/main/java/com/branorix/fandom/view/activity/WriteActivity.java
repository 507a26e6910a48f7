/*
 * Builds an AddPost from the editor's title, tag, board and blocks, sends it, and on success
 * finishes with RESULT_OK. savePostData signs the request with a fresh random key and the MD5 of
 * access_key followed by that key. addPost enqueues the call; its callback sends transport and
 * server errors to editPostErr and a successful reply to addPostNext, which branches on
 * complete_flag.
 */
package com.branorix.fandom.view.activity;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.AddPost;
import com.branorix.fandom.model.Response.RAddPost;
import com.branorix.fandom.network.RManager.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for writing a new community post. It is EditPostActivity's editor starting with no blocks,
 * on the board given by the SubMenu extra, and saved with addPost instead of editPost.
 */
public class WriteActivity extends EditPostActivity {

    @Override
    protected void loadPost() {
        // A new post has nothing to load.
    }

    @Override
    public void setNetworkDestroy() {
        // The parent cancels its own calls first; this also cancels the pending addPost call, if
        // one was started.
        super.setNetworkDestroy();
        if(addPostCall != null)
            addPostCall.cancel();
    }

    // SAVE POST DATA
    @Override
    protected void savePostData(){
        // Example: an access_key of "K" and a random key of "R" give a session_key of MD5("KR"),
        // 32 hex characters, and random_key "R" is sent beside it.
        String randomKey = UtilManager.getInstance().createSecretKey();
        String sourceKey = MApp.getMAppContext().getDataManager().getPrefString("access_key","")+ randomKey;

        AddPost _data = new AddPost();
        // -1 is the value when no user_id is stored.
        _data.user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        _data.random_key = randomKey;
        _data.session_key = UtilManager.getInstance().makeMD5(sourceKey);
        _data.idol_name = getString(R.string.idol_name);
        // The language code of the current locale, such as "en".
        _data.language = getResources().getConfiguration().locale.getLanguage();
        _data.post_tag = post_tag;
        // menu is fixed at 1 here; the board comes through sub_menu.
        _data.menu = 1;
        _data.sub_menu = selected_community_tag;
        _data.title = editTitle.getText().toString();
        // The blocks are sent as one JSON string inside the request, not as a nested object.
        _data.media_data = new Gson().toJson(mediaDataList);

        addPost(_data);
    }

    // ADD POST
    Call<RAddPost> addPostCall;

    public void addPost(AddPost _data){
        addPostCall = RetrofitManager.getInstance().addPost(_data);
        addPostCall.enqueue(new Callback<RAddPost>() {
            @Override
            public void onResponse(Call<RAddPost> call, Response<RAddPost> response) {
                // A non-2xx reply and a network failure both call editPostErr(0, null). A 2xx
                // reply with a nonzero result code passes the server's message with type 1.
                if (response.isSuccessful()) {
                    RAddPost body = response.body();
                    if(body.getResult().code == 0){
                        addPostNext(body);
                    }else{
                        editPostErr(1, body.getResult().msg);
                    }
                } else {
                    editPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAddPost> call, Throwable t) {
                editPostErr(0, null);
            }
        });
    }

    public void addPostNext(RAddPost re) {
        // complete_flag 1 saves and closes with RESULT_OK. 5 shows the abuse toast and stays open
        // so the text can be changed. Any other value opens the notice screen with the save error.
        switch (re.getParam().getComplete_flag()) {
            case 1:
                Toast.makeText(getApplicationContext(), R.string.save_complete_message, Toast.LENGTH_SHORT).show();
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
}
