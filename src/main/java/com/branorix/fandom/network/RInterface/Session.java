/*
 * Retrofit interface for the session-bound API: profile and nickname changes, search and ranking,
 * post lists and single posts, comments, follows, scraps, reports, stars, alarms, lockscreen data
 * and FCM registration. Every method except setTmpUpload posts a request object as the body and
 * returns a Call typed with an R-prefixed reply class; setTmpUpload sends a multipart form
 * instead. A returned Call runs once, through execute or enqueue, and must be cloned to run again.
 */
package com.branorix.fandom.network.RInterface;

import com.branorix.fandom.model.Request.AddComment;
import com.branorix.fandom.model.Request.AddPost;
import com.branorix.fandom.model.Request.ChangeNickname;
import com.branorix.fandom.model.Request.ChangeProfile;
import com.branorix.fandom.model.Request.DelComment;
import com.branorix.fandom.model.Request.DelPost;
import com.branorix.fandom.model.Request.EditPost;
import com.branorix.fandom.model.Request.FCMRegister;
import com.branorix.fandom.model.Request.Following;
import com.branorix.fandom.model.Request.FollowingList;
import com.branorix.fandom.model.Request.GetAlarm;
import com.branorix.fandom.model.Request.GetComment;
import com.branorix.fandom.model.Request.GetMedia;
import com.branorix.fandom.model.Request.GetPost;
import com.branorix.fandom.model.Request.Lockscreen;
import com.branorix.fandom.model.Request.MovePost;
import com.branorix.fandom.model.Request.PostList;
import com.branorix.fandom.model.Request.ProfileInfo;
import com.branorix.fandom.model.Request.RankList;
import com.branorix.fandom.model.Request.Report;
import com.branorix.fandom.model.Request.Scrap;
import com.branorix.fandom.model.Request.SearchList;
import com.branorix.fandom.model.Request.SetAlarm;
import com.branorix.fandom.model.Request.SetStar;
import com.branorix.fandom.model.Response.RAddComment;
import com.branorix.fandom.model.Response.RAddPost;
import com.branorix.fandom.model.Response.RChangeNickname;
import com.branorix.fandom.model.Response.RChangeProfile;
import com.branorix.fandom.model.Response.RDelComment;
import com.branorix.fandom.model.Response.RDelPost;
import com.branorix.fandom.model.Response.REditPost;
import com.branorix.fandom.model.Response.RFCMRegister;
import com.branorix.fandom.model.Response.RFollowing;
import com.branorix.fandom.model.Response.RFollowingList;
import com.branorix.fandom.model.Response.RGetAlarm;
import com.branorix.fandom.model.Response.RGetComment;
import com.branorix.fandom.model.Response.RGetMedia;
import com.branorix.fandom.model.Response.RGetPost;
import com.branorix.fandom.model.Response.RImageUpload;
import com.branorix.fandom.model.Response.RLockscreen;
import com.branorix.fandom.model.Response.RMovePost;
import com.branorix.fandom.model.Response.RPostList;
import com.branorix.fandom.model.Response.RProfileInfo;
import com.branorix.fandom.model.Response.RRankList;
import com.branorix.fandom.model.Response.RReport;
import com.branorix.fandom.model.Response.RScrap;
import com.branorix.fandom.model.Response.RSearchList;
import com.branorix.fandom.model.Response.RSetAlarm;
import com.branorix.fandom.model.Response.RSetStar;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Session {


    /**
     * Paths begin with a slash, so they resolve against the base URL's host and ignore any path
     * the base URL has.
     */
    @POST("/iw_common/change_profile")
    Call<RChangeProfile> changeProfile(@Body ChangeProfile changeProfile);

    @POST("/iw_common/change_nickname")
    Call<RChangeNickname> changeNickname(@Body ChangeNickname changeNickname);

    /**
     * The reply's Param gives nickname, profile_url, heart, following and fan_ranking, as read by
     * RProfileInfo.
     */
    @POST("/iw_common/get_profile_info")
    Call<RProfileInfo> getProfileInfo(@Body ProfileInfo profileInfo);

    @Multipart
    @POST("/iw_common/tmp_upload")
    Call<RImageUpload> setTmpUpload(@Part("user_id") RequestBody user_id,
                                    @Part("random_key") RequestBody random_key,
                                    @Part("session_key") RequestBody session_key,
                                    @Part MultipartBody.Part file);

    /**
     * search_list in the reply reuses RankData, the element type of get_rank_list below.
     */
    @POST("/iw_common/get_search_list")
    Call<RSearchList> getSearchList(@Body SearchList searchList);

    @POST("/iw_common/get_rank_list")
    Call<RRankList> getRankList(@Body RankList rankList);

    /**
     * This and the next five list calls share PostList and RPostList and differ only in path, so
     * the same request building and reply handling serve all six.
     */
    @POST("/iw_posting/get_post_list_menu")
    Call<RPostList> getPostList(@Body PostList postList);

    @POST("/iw_posting/get_gif_list")
    Call<RPostList> getGifList(@Body PostList postList);

    @POST("/iw_posting/get_photo_list")
    Call<RPostList> getPhotoList(@Body PostList postList);

    @POST("/iw_posting/get_scrap_post_list")
    Call<RPostList> getScrapPostList(@Body PostList postList);

    @POST("/iw_posting/get_tag_post_list")
    Call<RPostList> getTagPostList(@Body PostList postList);

    @POST("/iw_posting/get_profile_post_list")
    Call<RPostList> getProfilePostList(@Body PostList postList);

    @POST("/iw_posting/get_post_data")
    Call<RGetPost> getPost(@Body GetPost getPost);

    @POST("/iw_posting/get_media")
    Call<RGetMedia> getMedia(@Body GetMedia getMedia);

    @POST("/iw_posting/add_post")
    Call<RAddPost> addPost(@Body AddPost addPost);

    @POST("/iw_posting/edit_post")
    Call<REditPost> editPost(@Body EditPost editPost);

    /**
     * delPost and delPostManager take the same DelPost body and RDelPost reply and differ only in
     * path.
     */
    @POST("/iw_posting/del_post")
    Call<RDelPost> delPost(@Body DelPost delPost);

    @POST("/iw_posting/del_post_manager")
    Call<RDelPost> delPostManager(@Body DelPost delPost);

    @POST("/iw_posting/move_post")
    Call<RMovePost> movePost(@Body MovePost movePost);

    @POST("/iw_posting/get_comment")
    Call<RGetComment> getComment(@Body GetComment getComment);

    @POST("/iw_posting/add_comment")
    Call<RAddComment> addComment(@Body AddComment addComment);

    @POST("/iw_posting/del_comment")
    Call<RDelComment> delComment(@Body DelComment delComment);

    @POST("/iw_common/fcm_register")
    Call<RFCMRegister> registerFCM(@Body FCMRegister fcmRegister);

    /**
     * Both lockscreen calls share Lockscreen and RLockscreen; the server path alone selects which
     * one runs.
     */
    @POST("/iw_lockscreen/get_lockscreen_new")
    Call<RLockscreen> getLockscreenNew(@Body Lockscreen lockscreen);

    @POST("/iw_lockscreen/get_lockscreen")
    Call<RLockscreen> getLockscreen(@Body Lockscreen lockscreen);

    /**
     * follow and follow_cancel share the Following body and RFollowing reply, so the same object
     * can be sent to either path.
     */
    @POST("/iw_common/follow")
    Call<RFollowing> following(@Body Following following);

    @POST("/iw_common/follow_cancel")
    Call<RFollowing> cancelFollowing(@Body Following following);

    @POST("/iw_common/get_follow_list")
    Call<RFollowingList> getFollowingList(@Body FollowingList followingList);

    /**
     * scrap, report and set_post_star each reply with a Param holding only complete_flag, as their
     * response classes show.
     */
    @POST("/iw_posting/scrap")
    Call<RScrap> scrap(@Body Scrap scrap);

    @POST("/iw_posting/report")
    Call<RReport> report(@Body Report report);

    @POST("/iw_posting/set_post_star")
    Call<RSetStar> setPostStar(@Body SetStar setStar);

    /**
     * RSetAlarm returns alarm_type and alarm_enable alongside complete_flag.
     */
    @POST("/iw_common/set_alarm")
    Call<RSetAlarm> setAlarm(@Body SetAlarm setAlarm);

    @POST("/iw_common/get_alarm")
    Call<RGetAlarm> getAlarm(@Body GetAlarm getAlarm);
}
