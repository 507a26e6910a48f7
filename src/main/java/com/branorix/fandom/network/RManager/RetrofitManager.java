/*
 * Puts four Retrofit service interfaces behind one singleton so screens ask for a call by method
 * name. Session carries most user, post, comment and alarm requests. SSL carries login check and
 * register, Common carries app info and the tag list, and H2M_Ad carries the house ad. Each method
 * only builds a Call from its request object: nothing is sent until the caller runs enqueue or
 * execute. The caller keeps the Call so it can cancel it, as WriteActivity does with addPostCall.
 */
package com.branorix.fandom.network.RManager;

import com.branorix.fandom.model.Request.AddComment;
import com.branorix.fandom.model.Request.AddPost;
import com.branorix.fandom.model.Request.AppInfo;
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
import com.branorix.fandom.model.Request.H2MNonRewardAd;
import com.branorix.fandom.model.Request.Lockscreen;
import com.branorix.fandom.model.Request.LoginCheck;
import com.branorix.fandom.model.Request.LoginRegister;
import com.branorix.fandom.model.Request.MovePost;
import com.branorix.fandom.model.Request.PostList;
import com.branorix.fandom.model.Request.ProfileInfo;
import com.branorix.fandom.model.Request.RankList;
import com.branorix.fandom.model.Request.Report;
import com.branorix.fandom.model.Request.Scrap;
import com.branorix.fandom.model.Request.SearchList;
import com.branorix.fandom.model.Request.SetAlarm;
import com.branorix.fandom.model.Request.SetStar;
import com.branorix.fandom.model.Request.TagList;
import com.branorix.fandom.model.Response.RAddComment;
import com.branorix.fandom.model.Response.RAddPost;
import com.branorix.fandom.model.Response.RAppInfo;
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
import com.branorix.fandom.model.Response.RH2MNonRewardAd;
import com.branorix.fandom.model.Response.RImageUpload;
import com.branorix.fandom.model.Response.RLockscreen;
import com.branorix.fandom.model.Response.RLoginCheck;
import com.branorix.fandom.model.Response.RLoginRegister;
import com.branorix.fandom.model.Response.RMovePost;
import com.branorix.fandom.model.Response.RPostList;
import com.branorix.fandom.model.Response.RProfileInfo;
import com.branorix.fandom.model.Response.RRankList;
import com.branorix.fandom.model.Response.RReport;
import com.branorix.fandom.model.Response.RScrap;
import com.branorix.fandom.model.Response.RSearchList;
import com.branorix.fandom.model.Response.RSetAlarm;
import com.branorix.fandom.model.Response.RSetStar;
import com.branorix.fandom.model.Response.RTagList;
import com.branorix.fandom.network.RCreator.RetrofitCreator;
import com.branorix.fandom.network.RCreator.RetrofitH2MAdCreator;
import com.branorix.fandom.network.RCreator.RetrofitSSLCreator;
import com.branorix.fandom.network.RInterface.Common;
import com.branorix.fandom.network.RInterface.H2M_Ad;
import com.branorix.fandom.network.RInterface.SSL;
import com.branorix.fandom.network.RInterface.Session;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * The one entry to the server API. The services are built on first use, after MApp.onCreate has set
 * Definition.DEBUG_MODE, which the creators read.
 */
public class RetrofitManager {
    /**
     * Created once by getInstance and then kept for the life of the process.
     */
    private static RetrofitManager instance;

    /**
     * All four services are fixed at construction, so a change to DEBUG_MODE after first use is
     * never seen by them.
     */
    private final Session session;
    private final SSL ssl;
    private final Common common;
    private final H2M_Ad h2mAd;

    /**
     * synchronized so that two threads on first use cannot build two managers with two sets of
     * services.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    private RetrofitManager() {
        // Session and Common each come from their own createRetrofit call on the same creator, so
        // they do not share one Retrofit instance.
        session = RetrofitCreator.createRetrofit().create(Session.class);
        common = RetrofitCreator.createRetrofit().create(Common.class);
        // Login and register go through the SSL creator's Retrofit, and the house ad through its
        // own creator.
        ssl = RetrofitSSLCreator.createRetrofit().create(SSL.class);
        h2mAd = RetrofitH2MAdCreator.createRetrofit().create(H2M_Ad.class);
    }

    /**
     * Profile image, nickname and profile info changes all go through the session service.
     */
    public Call<RChangeProfile> changeProfile(ChangeProfile changeProfile) {
        return session.changeProfile(changeProfile);
    }

    public Call<RChangeNickname> changeNickname(ChangeNickname changeNickname) {
        return session.changeNickname(changeNickname);
    }

    public Call<RProfileInfo> getProfileInfo(ProfileInfo profileInfo) {
        return session.getProfileInfo(profileInfo);
    }

    /**
     * A multipart upload whose response is RImageUpload. The three text values travel as
     * RequestBody parts beside the file part, under the same names AddPost uses for user_id,
     * random_key and session_key.
     */
    public Call<RImageUpload> setTmpUpload(RequestBody user_id, RequestBody random_key, RequestBody session_key, MultipartBody.Part file) {
        return session.setTmpUpload(user_id, random_key, session_key, file);
    }

    public Call<RSearchList> getSearchList(SearchList searchList) {
        return session.getSearchList(searchList);
    }

    public Call<RRankList> getRankList(RankList rankList) {
        return session.getRankList(rankList);
    }

    /**
     * This method and the five after it all take a PostList and return RPostList. Only the Session
     * method each maps to differs, so the caller chooses which list it gets by the method it
     * calls.
     */
    public Call<RPostList> getPostList(PostList postList) {
        return session.getPostList(postList);
    }

    public Call<RPostList> getGifList(PostList postList) {
        return session.getGifList(postList);
    }

    public Call<RPostList> getPhotoList(PostList postList) {
        return session.getPhotoList(postList);
    }

    public Call<RPostList> getScrapPostList(PostList postList) {
        return session.getScrapPostList(postList);
    }

    public Call<RPostList> getTagPostList(PostList postList) {
        return session.getTagPostList(postList);
    }

    public Call<RPostList> getProfilePostList(PostList postList) {
        return session.getProfilePostList(postList);
    }

    /**
     * One post is fetched by GetPost; its media comes from a separate getMedia request with its
     * own request type.
     */
    public Call<RGetPost> getPost(GetPost getPost) {
        return session.getPost(getPost);
    }

    public Call<RGetMedia> getMedia(GetMedia getMedia) {
        return session.getMedia(getMedia);
    }

    /**
     * addPost creates a post and editPost updates one; WriteActivity overrides the editor's save
     * so that it calls addPost.
     */
    public Call<RAddPost> addPost(AddPost addPost) {
        return session.addPost(addPost);
    }

    public Call<REditPost> editPost(EditPost editPost) {
        return session.editPost(editPost);
    }

    /**
     * delPost and delPostManager take the same DelPost and both answer RDelPost; they differ only
     * in the Session method they call.
     */
    public Call<RDelPost> delPost(DelPost delPost) {
        return session.delPost(delPost);
    }

    public Call<RDelPost> delPostManager(DelPost delPost) {
        return session.delPostManager(delPost);
    }

    public Call<RMovePost> movePost(MovePost movePost) {
        return session.movePost(movePost);
    }

    /**
     * Reading, adding and deleting comments each have their own request and response pair.
     */
    public Call<RGetComment> getComment(GetComment getComment) {
        return session.getComment(getComment);
    }

    public Call<RAddComment> addComment(AddComment addComment) {
        return session.addComment(addComment);
    }

    public Call<RDelComment> delComment(DelComment delComment) {
        return session.delComment(delComment);
    }

    /**
     * FCM registration goes through the session service, like the other user requests.
     */
    public Call<RFCMRegister> registerFCM(FCMRegister fcmRegister) {
        return session.registerFCM(fcmRegister);
    }

    /**
     * Both lock screen calls take a Lockscreen request and answer RLockscreen, but they map to
     * different Session methods.
     */
    public Call<RLockscreen> getLockscreenNew(Lockscreen lockscreen) {
        return session.getLockscreenNew(lockscreen);
    }

    public Call<RLockscreen> getLockscreen(Lockscreen lockscreen) {
        return session.getLockscreen(lockscreen);
    }

    /**
     * Follow and unfollow share the Following request and the RFollowing response; which one
     * happens depends only on the method called.
     */
    public Call<RFollowing> following(Following following) {
        return session.following(following);
    }

    public Call<RFollowing> cancelFollowing(Following following) {
        return session.cancelFollowing(following);
    }

    /**
     * The following list has its own request type, FollowingList, and returns RFollowingList.
     */
    public Call<RFollowingList> getFollowingList(FollowingList followingList) {
        return session.getFollowingList(followingList);
    }

    /**
     * Scrap, report and star each send one small request about a post or comment and get their own
     * response type.
     */
    public Call<RScrap> scrap(Scrap scrap) {
        return session.scrap(scrap);
    }

    public Call<RReport> report(Report report) {
        return session.report(report);
    }

    public Call<RSetStar> setPostStar(SetStar setStar) {
        return session.setPostStar(setStar);
    }

    /**
     * setAlarm and getAlarm write and read the alarm settings through separate request types.
     */
    public Call<RSetAlarm> setAlarm(SetAlarm setAlarm) {
        return session.setAlarm(setAlarm);
    }

    public Call<RGetAlarm> getAlarm(GetAlarm getAlarm) {
        return session.getAlarm(getAlarm);
    }

    /**
     * Only checkLogin and goRegister use the SSL service.
     */
    public Call<RLoginCheck> checkLogin(LoginCheck loginCheck) {
        return ssl.checkLogin(loginCheck);
    }

    public Call<RLoginRegister> goRegister(LoginRegister loginRegister) {
        return ssl.goRegister(loginRegister);
    }

    /**
     * App info and the tag list are the only calls on the Common service.
     */
    public Call<RAppInfo> getAppInfo(AppInfo appInfo) {
        return common.getAppInfo(appInfo);
    }

    public Call<RTagList> getTagList(TagList tagList) {
        return common.getTagList(tagList);
    }

    /**
     * The one call on the ad service; its request and response types are used by no other method
     * here.
     */
    public Call<RH2MNonRewardAd> getHouseAd(H2MNonRewardAd h2MNonRewardAd) {
        return h2mAd.getHouseAd(h2MNonRewardAd);
    }
}
