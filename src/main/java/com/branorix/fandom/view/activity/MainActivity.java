/*
 * Runs the home screen, which has three tabs: photo, community and gif. The photo and gif tabs
 * share one two-column grid and its adapter, and the community tab has its own vertical list.
 * Every change of tab, member tag, community sub-tab or sort is stored in a field and then goes
 * through getPostPhotoList, which picks one of four server list requests. Every reply comes back
 * through postListNext, which reads the load_flag field to decide whether to replace, prepend or
 * append items. The static DataManager.postData carries the tapped post to the child screens, and
 * onActivityResult acts on their replies by request code. onResume handles the forced update
 * check, the daily app-info call and the wallpaper service.
 */
package com.branorix.fandom.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.CommunityListAdapter;
import com.branorix.fandom.container.list.PhotoListAdapter;
import com.branorix.fandom.container.list.TagListAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MemberTagData;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.AppInfo;
import com.branorix.fandom.model.Request.DelPost;
import com.branorix.fandom.model.Request.FCMRegister;
import com.branorix.fandom.model.Request.PostList;
import com.branorix.fandom.model.Response.RAppInfo;
import com.branorix.fandom.model.Response.RDelPost;
import com.branorix.fandom.model.Response.RFCMRegister;
import com.branorix.fandom.model.Response.RPostList;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.service.IWallpaperService;
import com.branorix.fandom.view.popup.PopupExitAd;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSelection;
import com.branorix.fandom.view.popup.PopupSideMenu;
import com.branorix.fandom.view.popup.PopupTagSideMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields below form the screen's state. The current tab, the selected member tag and community
 * sub-tab, the sort, and the load mode of the last request together decide which request is sent
 * and how its reply is applied.
 */
public class MainActivity extends BaseActivity {
	public static final String TAG = "MainActivity";

	/**
	 * Intent extra that checkIntent reads. A positive value opens that post through
	 * PostAlarmActivity, and the extra is removed once it has been read.
	 */
	public static final String LOCKSCREEN_POST_ID = "LockscreenPostID";

	//하단 메뉴
	public static final int PHOTO_MENU = 0; //포토
	public static final int COMMUNITY_MENU = 1; //커뮤니티
	public static final int GIF_MENU = 2; //짤
	/**
	 * Holds one of the three menu constants. It chooses which adapter a reply fills, which list
	 * request is sent, and which write screen btnAdd opens.
	 */
	int current_menu = PHOTO_MENU;

	RelativeLayout layoutSort, layoutPhoto, layoutCommunity, layoutGif;
	Button btnProfile, btnRanking, btnSearch, btnMenu, btnAdd, btnTag;
	Button btnSortFavorite, btnSortDate, btnSortRandom;
	TextView textTitle, textSort;
	TextView textPhoto, textCommunity, textGif;
	/**
	 * startAniMenuView reassigns these on every tab change, so they always point at the current
	 * tab's label and the other two.
	 */
	TextView selectedTextView, deselectedTextView1, deselectedTextView2;
	View indiPhoto, indiCommunity, indiGif;
	/**
	 * These are the tab underline indicators, reassigned together with the labels above.
	 */
	View selectedView, deselectedView1, deselectedView2;

	//게시물 없을 경우 가이드 표시
	TextView textGuide;
	
	//커뮤니티 탭 메뉴
	HorizontalScrollView layoutCommunityTag;
	/**
	 * The six community sub-tab labels. Index n matches selected_community_tag and is sent as the
	 * menu value of community list requests.
	 */
	TextView textCommunityMenu0, textCommunityMenu1, textCommunityMenu2, textCommunityMenu3, textCommunityMenu4, textCommunityMenu5;
	RelativeLayout layoutCommunityMenu0, layoutCommunityMenu1, layoutCommunityMenu2, layoutCommunityMenu3, layoutCommunityMenu4, layoutCommunityMenu5;
	
	//멤버 배열별 태그 검색
	RecyclerView listTag;
	/**
	 * Filled by setTagInit from string resources. Entry 0 is the all-posts tag, and each entry
	 * carries its own selected flag.
	 */
	TagListAdapter tagListAdapter;
	LinearLayoutManager tabLinearLayoutManager;
	
	//현재 선택한 메뉴
	int selected_tag, selected_community_tag;
	/**
	 * The post tag string of the selected member tag. Tag-filtered requests send it, so
	 * selectedTag must set it before a refresh.
	 */
	String post_tag;
	
	//커뮤니티 글 리스트
	RecyclerView listPost;
	CommunityListAdapter cListAdapter;
	LinearLayoutManager linearLayoutManager;
	
	//사진 글 리스트
	RecyclerView listPhoto;
	PhotoListAdapter pListAdapter;
	GridLayoutManager gridLayoutManager;

	//리스트에서 선택한 게시글 위치
	int selectedPosition = -1;
	
	//google admob 관련
	AdView mAdView;
	RelativeLayout layoutAdBottomView;
	RelativeLayout layoutAdView;

	//권한 요청
	PermissionListener permissionlistener;
	/**
	 * Lets a denied permission request be repeated once only. The listener sets it before asking
	 * again, so a second denial ends there.
	 */
	boolean permissionAskedAgain = false;
	
	/**
	 * Stays true from the time the update notice is opened until it returns OK. While it is true,
	 * onResume returns early and does none of its normal work.
	 */
	boolean updatePopup = false;
	/**
	 * The address that result 1053 opens. onResume fills it from prefs, and appInfoNext fills it
	 * from the server reply.
	 */
	String update_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// The views must be bound before listeners are attached, and before layoutCommunityMenu5
		// is hidden a few lines below.
		initView();
		setBtnClickListener();

		//방탄 앱이 아닌 경우 다섯번째 커뮤니티 탭 숨김
		String app_label = getString(R.string.app_label);
		// The sixth community sub-tab (index 5) is shown only when the app label contains that
		// word. Its click listener is still attached but cannot be reached while the tab is gone.
		if (!app_label.contains("bangtan"))
			layoutCommunityMenu5.setVisibility(View.GONE);

		//전체보기 태그 선택
		post_tag = getString(R.string.post_tag0);
		// Index 0 is the all-posts member tag, which makes getPostPhotoList use the score-based
		// photo and gif requests rather than tag requests.
		selected_tag = 0;
		selected_community_tag = 0;

		//권한 요청
		final String[] permissions;
		final String rationale;
		// From API 29 on, the storage permissions are left out of the request, and a different
		// rationale string is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			permissions = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SET_WALLPAPER};
			rationale = getString(R.string.home_need_permission_q);
		} else {
			permissions = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER};
			rationale = getString(R.string.home_need_permission);
		}

		permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
			}

			// On the first denial the same request is issued again with the same listener; a
			// second refusal is left as it is.
			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				//거부 시 권한 재요청
				if (permissionAskedAgain)
					return;
				permissionAskedAgain = true;
				TedPermission.with(MainActivity.this)
						.setPermissionListener(permissionlistener)
						.setRationaleMessage(rationale)
						.setDeniedMessage(getString(R.string.home_permission_confirm))
						.setPermissions(permissions)
						.check();
			}
		};

		// This is the first request. If it is denied, the listener above asks once more with the
		// same settings.
		TedPermission.with(this)
				.setPermissionListener(permissionlistener)
				.setRationaleMessage(rationale)
				.setDeniedMessage(getString(R.string.home_permission_confirm))
				.setPermissions(permissions)
				.check();

		//포토
		getPostPhotoList(LOAD_REFRESH);

		// The first photo refresh is queued before checkIntent runs, so a post opened from an
		// intent extra appears on top of a list that is already loading.
		checkIntent(getIntent());
		
		// The pref is set to 1 before the guide notice opens, so the guide appears on the first
		// launch only. Request code 0 has no case in onActivityResult.
		int guide = MApp.getMAppContext().getDataManager().getPrefInteger("lockscreen_guide", 0);
		if (guide == 0) {
			MApp.getMAppContext().getDataManager().setPrefInteger("lockscreen_guide", 1);
			moveToNoticeActivity(getString(R.string.login_complete_guide_title), getString(R.string.login_complete_guide), getString(R.string.ok), 0);
		}

		// In screenshot mode the banner area is hidden and no AdView is created. mAdView then
		// stays null, which is why onDestroy checks it.
		if (Definition.SCREEN_SHOT) {
			layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);
			layoutAdBottomView.setVisibility(View.GONE);
		} else {
			showAdMob();
		}
	}
	
	//admob 조정
	public void showAdMob() {
		// The AdView is built in code and added to the bottom container. loadBanner then gives it
		// its size and listener before loading.
		layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getString(R.string.admob_banner_app));
		layoutAdBottomView.addView(mAdView);

	    //Admob 광고 로드
		loadBanner();
	}

	//admob 로드
	private void loadBanner() {
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device, e.g.,
		// "ADB_EMULATOR_DEVICE_ID", for emulators.
		AdRequest adRequest = new AdRequest.Builder()
				//테스트
				.addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
				.addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
				.addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
				.addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
				.build();

		// The adaptive size has to be set on the AdView before loadAd is called.
		AdSize adSize = getAdSize();

		// Set the adaptive ad size on the ad view.
		mAdView.setAdSize(adSize);

		// The bottom container is made visible only after an ad loads, and it is hidden again if
		// loading fails, so no blank strip is left.
		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				layoutAdBottomView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				layoutAdBottomView.setVisibility(View.GONE);
			}
		});
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}

	// Determine the screen width to use for the ad width.
	private AdSize getAdSize() {
		// Turns the screen width from pixels into dp for the adaptive banner by dividing by
		// density. For example, 1080 px at density 3.0 gives (int) 360 dp.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int adWidthPixels = outMetrics.widthPixels;

		float density = outMetrics.density;
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
	}
	
	/**
	 * Called when the existing instance receives a new launch intent, for example through
	 * clear-top or single-top flags. The new intent is checked directly, because getIntent still
	 * returns the old one.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		UtilManager.ELog(TAG, "onNewIntent");
		checkIntent(intent);
	}

	/**
	 * Opens a post when the intent names one. The lock-screen extra is checked first and also
	 * resets the postview_num pref to 0. Each extra is removed after it is read, so checking the
	 * same intent again does nothing. An id of -1 (missing) or any id that is not positive is
	 * ignored.
	 */
	public void checkIntent(Intent intent) {
		if (intent != null) {
			int post_id = -1;
			if (intent.hasExtra(LOCKSCREEN_POST_ID)) {
				MApp.getMAppContext().getDataManager().setPrefInteger("postview_num", 0);
				post_id = intent.getIntExtra(LOCKSCREEN_POST_ID, -1);
				intent.removeExtra(LOCKSCREEN_POST_ID);

				// A valid lock-screen post returns here, so an AlarmPostID extra in the same
				// intent is not used.
				if (post_id > 0) {
					//Alarm
					moveToPostAlarm(post_id);
					return;
				}
			}
			// The alarm extra is handled like the lock-screen one, except that postview_num is
			// left alone.
			if (intent.hasExtra("AlarmPostID")) {
				post_id = intent.getIntExtra("AlarmPostID", -1);
				intent.removeExtra("AlarmPostID");

				if (post_id > 0) {
					//Alarm
					moveToPostAlarm(post_id);
				}
			}
		}
	}
	
	//로그인 체크 팝업
	public boolean checkLogin() {
		// When login_state is false, a yes/no popup opens with code 1005, and answering yes there
		// opens LoginActivity. The false return tells callers to stop.
		boolean login_state = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
		if (!login_state) {
			moveToPopupActivity(getString(R.string.popup_login) , getString(R.string.popup_login_guide), getString(R.string.yes), getString(R.string.no), 1005);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Binds every view, applies the app font to the text views, and sets up the three
	 * RecyclerViews: photo and gif grid, community list and member tag bar. It ends by filling the
	 * tag bar.
	 */
	private void initView() {
		textTitle = (TextView)findViewById(R.id.textTitle);
		textSort = (TextView)findViewById(R.id.textSort);
		textPhoto = (TextView)findViewById(R.id.textPhoto);//포토
		textCommunity = (TextView)findViewById(R.id.textCommunity);//커뮤니티
		textGif = (TextView)findViewById(R.id.textGif);//짤방
		textGuide = (TextView)findViewById(R.id.textGuide); //게시물 없을 경우 가이드

		btnProfile = (Button)findViewById(R.id.btnProfile);
		btnRanking = (Button)findViewById(R.id.btnRanking);
		btnMenu = (Button)findViewById(R.id.btnMenu);
		btnAdd = (Button)findViewById(R.id.btnAdd);

		btnSortFavorite = (Button)findViewById(R.id.btnSortFavorite);
		btnSortDate = (Button)findViewById(R.id.btnSortDate);
		btnSortRandom = (Button)findViewById(R.id.btnSortRandom);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnTag = (Button)findViewById(R.id.btnTag);

		indiPhoto = findViewById(R.id.indiPhoto);
		indiCommunity = findViewById(R.id.indiCommunity);
		indiGif = findViewById(R.id.indiGif);

		layoutSort = (RelativeLayout)findViewById(R.id.layoutSort);
		layoutPhoto = (RelativeLayout)findViewById(R.id.layoutPhoto); //포토
		layoutCommunity = (RelativeLayout)findViewById(R.id.layoutCommunity); //커뮤니티
		layoutGif = (RelativeLayout)findViewById(R.id.layoutGif); //짤방
		layoutCommunityTag = (HorizontalScrollView) findViewById(R.id.layoutCommunityTag);
		textCommunityMenu0 = (TextView)findViewById(R.id.textCommunityMenu0);
		textCommunityMenu1 = (TextView)findViewById(R.id.textCommunityMenu1);
		textCommunityMenu2 = (TextView)findViewById(R.id.textCommunityMenu2);
		textCommunityMenu3 = (TextView)findViewById(R.id.textCommunityMenu3);
		textCommunityMenu4 = (TextView)findViewById(R.id.textCommunityMenu4);
		textCommunityMenu5 = (TextView)findViewById(R.id.textCommunityMenu5);
		layoutCommunityMenu0 = (RelativeLayout)findViewById(R.id.layoutCommunityMenu0);
		layoutCommunityMenu1 = (RelativeLayout)findViewById(R.id.layoutCommunityMenu1);
		layoutCommunityMenu2 = (RelativeLayout)findViewById(R.id.layoutCommunityMenu2);
		layoutCommunityMenu3 = (RelativeLayout)findViewById(R.id.layoutCommunityMenu3);
		layoutCommunityMenu4 = (RelativeLayout)findViewById(R.id.layoutCommunityMenu4);
		layoutCommunityMenu5 = (RelativeLayout)findViewById(R.id.layoutCommunityMenu5);

		MApp.getMAppContext().setNormalFontToView(textTitle, textPhoto, textCommunity, textGif, textGuide, textSort, textCommunityMenu0, textCommunityMenu1, textCommunityMenu2, textCommunityMenu3, textCommunityMenu4, textCommunityMenu5);

		listPost = (RecyclerView)findViewById(R.id.listPost); //커뮤니티
		listPhoto = (RecyclerView)findViewById(R.id.listPhoto); //포토/짤방
		// Two columns for both the photo tab and the gif tab, which share listPhoto and
		// pListAdapter.
		gridLayoutManager = new GridLayoutManager(this, 2);

		listPhoto.setLayoutManager(gridLayoutManager);
		// A tap saves the item in DataManager.postData for PhotoActivity and keeps its index,
		// which a later result 2 (edited post) uses to replace it in place.
		pListAdapter = new PhotoListAdapter(this, new MainListClickListener(){
			@Override
			public  void onItemClick(int position, View v) {
				selectedPosition = position;
				DataManager.postData = pListAdapter.getItem(position);
				moveToPhoto();
			}
		});
		pListAdapter.setHasStableIds(true);
		listPhoto.setAdapter(pListAdapter);

		//리스트 더 보기, 스크롤 적용
		listPhoto.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
				// More items are loaded only when scrolling stops while onScrolled has marked the
				// end of the list as reached.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					//현재 화면에 보이는 첫번째 리스트 아이템 번호(firstVisibleItem) + 현재 화면에 보이는 리스트 아이템의 갯수(visibleItemCount) = 리스트 아이템의 갯수(totalItemCount)
					// 리스트 스크롤이 가장 아래일 경우 다음 리스트 로드
					if (lastItemVisibleFlag) {
						// The loading toast appears only once the list holds more than 20 items.
						if (totalItemCount > 20) {
							Toast.makeText(MainActivity.this, getString(R.string.home_loading), Toast.LENGTH_SHORT).show();
						}
						// This goes through getPostPhotoList, so the current tab and member tag
						// decide whether the next page is fetched by score or by offset.
						getPostPhotoList(LOAD_MORE);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// The add button hides or shows once the scroll in one direction adds up past 20
				// px. The check runs before this callback's dy is added. For example, with the
				// button visible and dy of 8 on each callback, the totals are 8, 16 and 24, and
				// the button hides on the fourth callback; the total then resets to 0.
				if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
					hideViews();
					controlsVisible = false;
					scrolledDistance = 0;
				} else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
					showViews();
					controlsVisible = true;
					scrolledDistance = 0;
				}

				// Only scrolling that would change the button's state is added: downward while it
				// is shown, upward while it is hidden.
				if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
					scrolledDistance += dy;
				}

				// The list counts as scrolled to the end when it holds more than 9 items and the
				// first visible index plus the visible count reaches the total. For example, 20
				// items, first visible 16 and 4 visible gives 20 >= 20, so the flag is true. These
				// counters and the flag are shared with the community list.
				visibleItemCount = gridLayoutManager.getChildCount();
	            totalItemCount = gridLayoutManager.getItemCount();
	            pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
	            
	            if (totalItemCount > 9
	            		&& (visibleItemCount + pastVisibleItems) >= totalItemCount) {
	            	lastItemVisibleFlag = true;
	            } else {
	            	lastItemVisibleFlag = false;
	            }
			}
		});

		linearLayoutManager = new LinearLayoutManager(this);
		listPost.setLayoutManager(linearLayoutManager);
		cListAdapter = new CommunityListAdapter(this, new MainListClickListener(){
			@Override
			public  void onItemClick(int position, View v) {
				selectedPosition = position;
				DataManager.postData = cListAdapter.getItem(position);
				moveToPost();
			}
		});
		cListAdapter.setHasStableIds(true);
		listPost.setAdapter(cListAdapter);

		//리스트 더 보기, 스크롤 적용
		listPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Same load-more trigger as the photo grid, without the loading toast.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					//현재 화면에 보이는 첫번째 리스트 아이템 번호(firstVisibleItem) + 현재 화면에 보이는 리스트 아이템의 갯수(visibleItemCount) = 리스트 아이템의 갯수(totalItemCount)
					// 리스트 스크롤이 가장 아래일 경우 다음 리스트 로드
					if (lastItemVisibleFlag) {
						getPostPhotoList(LOAD_MORE);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Same threshold logic as the photo grid, using the same controlsVisible and
				// scrolledDistance fields.
				if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
					hideViews();
					controlsVisible = false;
					scrolledDistance = 0;
				} else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
					showViews();
					controlsVisible = true;
					scrolledDistance = 0;
				}

				if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
					scrolledDistance += dy;
				}

				// Same end-of-list test as the grid, read from the linear layout manager.
				visibleItemCount = linearLayoutManager.getChildCount();
				totalItemCount = linearLayoutManager.getItemCount();
				pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

				if (totalItemCount > 9
						&& (visibleItemCount + pastVisibleItems) >= totalItemCount) {
					lastItemVisibleFlag = true;
				} else {
					lastItemVisibleFlag = false;
				}
			}
		});

		// A horizontal bar of member tags, shown on the photo and gif tabs.
		listTag = (RecyclerView)findViewById(R.id.listTag);
		tabLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		listTag.setLayoutManager(tabLinearLayoutManager);
		tagListAdapter = new TagListAdapter(this, new MainListClickListener(){
			@Override
			public  void onItemClick(int position, View v) {
				// Tapping the tag that is already selected does nothing. Any other tag updates the
				// selection and post_tag before the refresh reads them.
				if (selected_tag == position)
					return;

				selectedTag(position);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		tagListAdapter.setHasStableIds(true);
		listTag.setAdapter(tagListAdapter);
		// The bar is filled last, after its adapter has been attached.
		setTagInit();
	}



	/**
	 * Both scroll listeners share this state with hideViews and showViews. true means the add
	 * button is currently meant to be shown.
	 */
	private boolean controlsVisible = true;
	private int scrolledDistance = 0;
	/**
	 * The distance in pixels of dy that must add up before the add button changes state.
	 */
	private static final int HIDE_THRESHOLD = 20;

	/**
	 * Fades the add button out and sets it to GONE when the fade ends, so it takes no taps while
	 * it is hidden.
	 */
	private void hideViews() {
		btnAdd.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator(2)).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				btnAdd.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		}).start();
	}

	/**
	 * Sets the add button to VISIBLE when the fade starts, so the fade-in can be seen.
	 */
	private void showViews() {
		btnAdd.animate().alpha(1.0f).setInterpolator(new DecelerateInterpolator(2)).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				btnAdd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		}).start();
	}

	/**
	 * Attaches every click handler. Tab, sort and sub-tab handlers all return early when their
	 * choice is already active, and otherwise refresh the list.
	 */
	private void setBtnClickListener() {
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//로그인 필요
				if (!checkLogin())
					return;
				
				// Each tab opens its own write screen. All three use code 1011, and an OK result
				// refreshes the list.
				if (current_menu == PHOTO_MENU) { //사진 글 쓰기 화면 이동
					moveToWritePhotoActivity();
				} else if (current_menu == GIF_MENU) { //gif 글 쓰기 화면 이동
					moveToWriteGifActivity();
				} else { //커뮤니티 글쓰기 화면 이동
					moveToWriteActivity();
				}
			}
		});
		btnProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//로그인 필요
				if (!checkLogin())
					return;

				//로그인 한 유저 정보 입력
				int profile_id = (int)MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
				moveToProfile(profile_id);
			}
		});
		btnRanking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ranking and search screens open without waiting for a result.
				moveToRightSideMenu(RankingActivity.class);
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveToRightSideMenu(SearchActivity.class);
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveToSideMenu();
			}
		});
		btnTag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Code 1018 opens the tag side menu. An OK result of SIDE_MENU_TAG then opens
				// TagActivity with the chosen keyword.
				moveToActivityForResult(PopupTagSideMenu.class, 1018);
			}
		});
		layoutPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (current_menu == PHOTO_MENU)
					return;
				
				// current_menu must change before startAniMenuView and getPostPhotoList, because
				// both read it. The grid becomes visible again through startAniPhotoListView once
				// the reply arrives.
				current_menu = PHOTO_MENU;
				listPost.setVisibility(View.GONE);
				startAniMenuView();
				getPostPhotoList(LOAD_REFRESH);

				showViews();
			}
		});
		layoutGif.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (current_menu == GIF_MENU)
					return;
				
				// The gif tab reuses the photo grid, so moving between photo and gif leaves
				// listPhoto visible and only its contents change.
				current_menu = GIF_MENU;
				listPost.setVisibility(View.GONE);
				startAniMenuView();
				getPostPhotoList(LOAD_REFRESH);

				showViews();
			}
		});
		layoutCommunity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (current_menu == COMMUNITY_MENU)
					return;
				
				current_menu = COMMUNITY_MENU;
				// The community tab hides the grid and the sort bar. startAniPhotoListView shows
				// the sort bar again when a photo or gif reply arrives.
				listPhoto.setVisibility(View.GONE);
				layoutSort.setVisibility(View.GONE);
				startAniMenuView();
				getPostPhotoList(LOAD_REFRESH);
				
				showViews();
			}
		});
		btnSortDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sort == SORT_DATE)
					return;

				// The sort is kept across tabs and sent with every list request. Each sort button
				// switches all three button backgrounds so that only one looks selected.
				sort = SORT_DATE;
				btnSortDate.setBackgroundResource(R.drawable.home_list_sort_date_selected);
				btnSortFavorite.setBackgroundResource(R.drawable.home_list_sort_favorite_deselected);
				btnSortRandom.setBackgroundResource(R.drawable.home_list_sort_random_deselected);
				Toast.makeText(MainActivity.this, R.string.home_list_sort_date, Toast.LENGTH_SHORT).show();
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		btnSortFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sort == SORT_HEART)
					return;

				sort = SORT_HEART;
				btnSortDate.setBackgroundResource(R.drawable.home_list_sort_date_deselected);
				btnSortFavorite.setBackgroundResource(R.drawable.home_list_sort_favorite_selected);
				btnSortRandom.setBackgroundResource(R.drawable.home_list_sort_random_deselected);
				Toast.makeText(MainActivity.this, R.string.home_list_sort_favorite, Toast.LENGTH_SHORT).show();
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		btnSortRandom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sort == SORT_RANDOM)
					return;
				
				sort = SORT_RANDOM;
				btnSortFavorite.setBackgroundResource(R.drawable.home_list_sort_favorite_deselected);
				btnSortDate.setBackgroundResource(R.drawable.home_list_sort_date_deselected);
				btnSortRandom.setBackgroundResource(R.drawable.home_list_sort_random_selected);
				Toast.makeText(MainActivity.this, R.string.home_list_sort_random, Toast.LENGTH_SHORT).show();
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		layoutCommunityMenu0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected_community_tag == 0)
					return;
				// Each sub-tab handler recolors the labels and stores the index before refreshing,
				// because getPostList sends selected_community_tag as its menu value.
				selectedCommunityTag(0);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		layoutCommunityMenu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected_community_tag == 1)
					return;
				selectedCommunityTag(1);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		layoutCommunityMenu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected_community_tag == 2)
					return;
				selectedCommunityTag(2);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		layoutCommunityMenu3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected_community_tag == 3)
					return;
				selectedCommunityTag(3);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		layoutCommunityMenu4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected_community_tag == 4)
					return;
				selectedCommunityTag(4);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
		layoutCommunityMenu5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected_community_tag == 5)
					return;
				selectedCommunityTag(5);
				getPostPhotoList(LOAD_REFRESH);
			}
		});
	}

	/**
	 * Builds one MemberTagData per index from 0 to member_tag_num - 1. Labels and tags are looked
	 * up by the resource names member_tagN and post_tagN, and only entry 0 starts selected. For
	 * example, a count of 3 reads member_tag0 to member_tag2 and post_tag0 to post_tag2.
	 */
	public void setTagInit() {
		tagListAdapter.clear();

		// The count is stored as a string resource, so it is parsed as an int here.
		int tag_num = Integer.parseInt(getString(R.string.member_tag_num));
		for (int i=0; i<tag_num; i++) {
			MemberTagData data = new MemberTagData();
			data.selected = 0;
			if (i==0) {
				data.selected = 1;
			}

			data.member_id = i;

			String member_name = "member_tag" + i;
			// getIdentifier returns 0 when no string has this name, and getString then throws, so
			// each index below the count needs both strings.
			data.member_tag = getString(getResources().getIdentifier(member_name, "string", getPackageName()));

			String member_post_tag = "post_tag" + i;
			data.post_tag = getString(getResources().getIdentifier(member_post_tag, "string", getPackageName()));
			tagListAdapter.addData(data);
		}

		tagListAdapter.notifyDataSetChanged();

		//태그가 2개일 경우 멤버탭 숨김
		if (tag_num == 2) {
			// Two tags means the all-posts entry plus one member, so there is nothing to choose
			// and the bar stays hidden. startAniMenuView repeats this check on every tab change.
			listTag.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the old entry's flag using the stored index, marks the new one, and copies its
	 * post_tag. Going back to index 0 sends later refreshes back to the unfiltered photo and gif
	 * requests.
	 */
	public void selectedTag(int position) {
		tagListAdapter.getItem(selected_tag).selected = 0;
		MemberTagData memberTagData = tagListAdapter.getItem(position);

		memberTagData.selected = 1;
		post_tag = memberTagData.post_tag;

		selected_tag = position;
		tagListAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns the old sub-tab label gray and the new one pink, then stores the new index. An index
	 * outside 0 to 5 changes no color but is still stored.
	 */
	public void selectedCommunityTag(int position) {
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

	//리스트 로드 방식
	final int LOAD_REFRESH = 0;
	final int LOAD_FIRST_MORE = 1;
	final int LOAD_MORE = 2;
	/**
	 * The mode of the last request sent. postListNext reads it to decide how to apply the reply,
	 * and a new request overwrites it.
	 */
	int load_flag = LOAD_REFRESH;
	
	//게시글 가져오기를 위한 리스트 체크
	int visibleItemCount, totalItemCount, pastVisibleItems;
	
	//정렬
	final int SORT_DATE = 0;
	final int SORT_HEART = 1;
	final int SORT_RANDOM = 2;
	/**
	 * Sent as postList.sort. SORT_HEART also changes the empty-list guide text.
	 */
	int sort = SORT_DATE;

	/**
	 * Set by onScrolled when the end of the list is in view, and read when scrolling stops to
	 * start a LOAD_MORE.
	 */
	boolean lastItemVisibleFlag = false;
	/**
	 * Picks the request for the current tab. The community tab always uses getPostList. Photo and
	 * gif with the all-posts tag use score-based requests. A member tag uses getTagPostList, with
	 * the current item count as the offset for LOAD_MORE and 0 otherwise; for example, 30 loaded
	 * items gives offset 30.
	 */
	public void getPostPhotoList(int load_flag) {
		// Tag requests do not adjust this field, so it stays as passed. The score-based requests
		// may later change it to LOAD_REFRESH.
		this.load_flag = load_flag;
		if (current_menu == COMMUNITY_MENU) {
			getPostList(load_flag);
		} else if (current_menu == GIF_MENU) {
			if (selected_tag == 0) {
				getGifList(load_flag);
			} else {
				if (load_flag == LOAD_MORE) {
					getTagPostList(pListAdapter.getItemCount());
				} else {
					getTagPostList(0);
				}
			}
		} else {
			if (selected_tag == 0) {
				getPhotoList(load_flag);
			} else {
				if (load_flag == LOAD_MORE) {
					getTagPostList(pListAdapter.getItemCount());
				} else {
					getTagPostList(0);
				}
			}
		}
	}

	/**
	 * Changes only visibility and colors, with no animation. It selects the indicator and label
	 * for current_menu, shows the member tag bar for photo and gif, and shows the community
	 * sub-tabs for the community tab.
	 */
	public void startAniMenuView() {
		if (current_menu == PHOTO_MENU) {
			selectedView = indiPhoto;
			deselectedView1 = indiCommunity;
			deselectedView2 = indiGif;
			selectedTextView = textPhoto;
			deselectedTextView1 = textCommunity;
			deselectedTextView2 = textGif;
			listTag.setVisibility(View.VISIBLE);
			layoutCommunityTag.setVisibility(View.GONE);
		} else if (current_menu == GIF_MENU) {
			selectedView = indiGif;
			deselectedView1 = indiCommunity;
			deselectedView2 = indiPhoto;
			selectedTextView = textGif;
			deselectedTextView1 = textCommunity;
			deselectedTextView2 = textPhoto;
			listTag.setVisibility(View.VISIBLE);
			layoutCommunityTag.setVisibility(View.GONE);
		} else {
			selectedView = indiCommunity;
			deselectedView1 = indiPhoto;
			deselectedView2 = indiGif;
			selectedTextView = textCommunity;
			deselectedTextView1 = textPhoto;
			deselectedTextView2 = textGif;
			listTag.setVisibility(View.GONE);
			layoutCommunityTag.setVisibility(View.VISIBLE);
		}
		//태그가 2개일 경우 멤버탭 숨김
		if (Integer.parseInt(getString(R.string.member_tag_num)) == 2) {
			listTag.setVisibility(View.GONE);
		}

		selectedView.setVisibility(View.VISIBLE);
		deselectedView1.setVisibility(View.GONE);
		deselectedView2.setVisibility(View.GONE);

		selectedTextView.setTextColor(UtilManager.getColor(this, R.color.color_main_yellow));
		deselectedTextView1.setTextColor(UtilManager.getColor(this, R.color.color_gray));
		deselectedTextView2.setTextColor(UtilManager.getColor(this, R.color.color_gray));
	}

	/**
	 * Does nothing when the grid is already visible, so the fade runs only when the grid returns
	 * from the community tab. The grid and the sort bar both become visible as the fade starts.
	 */
	public void startAniPhotoListView() {
		if (listPhoto.getVisibility() == View.VISIBLE)
			return;

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
		 
		animation.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				listPhoto.setVisibility(View.VISIBLE);
				layoutSort.setVisibility(View.VISIBLE);
			}
		});
		listPhoto.startAnimation(animation);
	}

	/**
	 * Does nothing when the community list is already visible. Otherwise the list is made visible
	 * as its fade-in starts.
	 */
	public void startAniPostListView() {
		if (listPost.getVisibility() == View.VISIBLE)
			return;
		
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
		 
		animation.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				listPost.setVisibility(View.VISIBLE);
			}
		});
		listPost.startAnimation(animation);
	}
	
	/**
	 * Runs on every refresh that returns zero posts. postListNext hides the guide again when posts
	 * arrive.
	 */
	public void startAniGuideView() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		 
		animation.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				textGuide.setVisibility(View.VISIBLE);
			}
		});
		textGuide.startAnimation(animation);
	}
	
	/**
	 * 배경화면 서비스 실행
	 */
	public void serviceStart() {
		try {
			Intent serviceIntent = new Intent(this, IWallpaperService.class);
			startService(serviceIntent);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAdView is null in screenshot mode, because showAdMob never ran.
		if (mAdView != null) mAdView.destroy();
	}

	/** The number a version part counts as: its leading digits, 0 without any or past the last part. */
	private static long versionPart(String[] parts, int i) {
		// Removes everything from the first non-digit onward, then puts "0" in front so that an
		// empty result still parses. For example, "3-rc1" gives "03", which is 3, and "beta" gives
		// "0".
		return i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D.*", "")) : 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The app version is compared to update_version number by number, so "1.10.0" is above
		// "1.9.0"; a part counts by its leading digits, and as 0 without any. Once a version is
		// stored that is higher than the installed one, every resume shows the update popup
		// instead of the normal startup work.
		String security_version = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
		// Both strings are split on dots. For example, an installed "1.9.2" against a stored
		// "1.10" is equal at part 0, and part 1 is 9 < 10, so the result is -1.
		String[] app_parts = UtilManager.getInstance().getAppVersionString(this).split("\\.");
		String[] security_parts = security_version.split("\\.");
		int version_compare = 0;
		// The loop stops at the first part that differs. A missing part counts as 0, so "1.2" and
		// "1.2.0" compare as equal.
		for (int i = 0; version_compare == 0 && i < Math.max(app_parts.length, security_parts.length); i++) {
			version_compare = Long.compare(versionPart(app_parts, i), versionPart(security_parts, i));
		}
		if (version_compare < 0) {
			if (updatePopup) {
				return;
			}
			updatePopup = true;
			// The prefs saved by appInfoNext supply the address and message, with resource strings
			// as fallbacks.
			update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));
			String update_message = MApp.getMAppContext().getDataManager().getPrefString("update_message",  getString(R.string.update)); 
			moveToNoticeActivity(getString(R.string.update_title), update_message, getString(R.string.update), 1053);
		} else {
			serviceStart();
			
			// The date is formatted as a day string and compared with access_date. The first
			// resume on a new day stores that date and sends the app info, and later resumes that
			// day send FCM registration only while fcm_registration is true.
			SimpleDateFormat date_only_format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
			String date_only = date_only_format.format(new Date());
	
			String access_date = MApp.getMAppContext().getDataManager().getPrefString("access_date", "");
			if (!date_only.contentEquals(access_date)) {
				MApp.getMAppContext().getDataManager().setPrefString("access_date", date_only);
				sendAppInfo();
			} else {
				boolean fcm_registration = MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false);
				if (fcm_registration) {
					sendRegistrationToServer();
				}
			}
		}
	}

	/**
	 * Opens the screen with clear-top and single-top flags and a fade. The request code selects
	 * the case in onActivityResult.
	 */
	public void moveToActivityForResult(Class<?> cls, final int requestCode) { 
		Intent act = new Intent(this, cls); 
		
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, requestCode); 
		overridePendingTransition(R.anim.fade_in, 0);
	}

	//왼쪽 메뉴 화면 이동
	public void moveToSideMenu() {
		// Code 1017 handles the side menu's choice of scrap book or settings.
		Intent act = new Intent(this, PopupSideMenu.class);
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, 1017);
		
		overridePendingTransition(R.anim.side_enter, 0);
	}

	public void moveToProfile(int profile_id) {
		// The profile screen opens with no flags and no result handling, slid in from the right.
		Intent act = new Intent(this, ProfileActivity.class);
		
		//소유한 포스팅 조회를 위한 아이디
		act.putExtra("ProfileID", profile_id);

		startActivity(act);
		overridePendingTransition(R.anim.side_enter_right, 0);
	}
	
	public void moveToRightSideMenu(Class<?> cls) {
		Intent act = new Intent(this, cls); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(act); 
		overridePendingTransition(R.anim.side_enter_right, 0);
	}
	
	/**
	 * PopupNotice reads its title, message and button text from these extras. The request code
	 * decides what happens on OK: 1053 opens the update address, while 0 does nothing.
	 */
	public void moveToNoticeActivity(String title, String message, String close, final int requestCode) {
		Intent act = new Intent(this, PopupNotice.class);
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		act.putExtra("PopupTitle", title);
		act.putExtra("PopupMessage", message);
		act.putExtra("PopupCloseButton", close);
		
		startActivityForResult(act, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	/**
	 * PopupSelection reports the user's choice as the boolean extra PopupSelectResult, which the
	 * 1005 and 1054 cases read.
	 */
	public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, final int requestCode) {
		Intent act = new Intent(this, PopupSelection.class);
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.putExtra("PopupTitle", title);
		act.putExtra("PopupMessage", message);
		act.putExtra("PopupFirstButton", firstButton);
		act.putExtra("PopupSecondButton", secondButton);
		startActivityForResult(act, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	/**
	 * DataManager.postData must already hold the tapped item. Code 1010 handles delete, edit and
	 * remove replies.
	 */
	public void moveToPhoto() { 
		Intent act = new Intent(this, PhotoActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, 1010); 
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToPost() { 
		Intent act = new Intent(this, PostActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, 1010); 
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToPostAlarm(int post_id) { 
		//알람을 통한 게시글 이동 시
		selectedPosition = -1;

		// The post id travels as GetPostID. DataManager.postData is not set here, so the replies
		// for code 1010 act on whatever post it held before.
		Intent act = new Intent(this, PostAlarmActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.putExtra("GetPostID", post_id);
		startActivityForResult(act, 1010); 
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToEditPost() {
		// Opened from case 0 of code 1010 on the community tab, and passed the current sub-tab. An
		// OK result (1012) refreshes the list.
		Intent act = new Intent(this, EditPostActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.putExtra("SubMenu", selected_community_tag);
		startActivityForResult(act, 1012);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToWriteActivity() {
		Intent act = new Intent(this, WriteActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.putExtra("SubMenu", selected_community_tag);
		startActivityForResult(act, 1011); 
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToWritePhotoActivity() {
		Intent act = new Intent(this, WritePhotoActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, 1011); 
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToWriteGifActivity() {
		Intent act = new Intent(this, WriteGifActivity.class);
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, 1011);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToTagActivity(String keyword, int like) {
		// The keyword and like flag go to TagActivity. Code 1019 has no case, so its result is
		// ignored.
		Intent act = new Intent(this, TagActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.putExtra("TagKeyword", keyword);
		act.putExtra("SearchLike", like);
		startActivityForResult(act, 1019); 
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToScrapActivity() {
		// Also uses 1019, so nothing happens when the scrap book returns.
		Intent act = new Intent(this, ScrapActivity.class); 
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(act, 1019); 
		overridePendingTransition(R.anim.fade_in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//리턴 데이터 없이 백버튼만 눌렀을 경우
		if (resultCode != RESULT_OK){
			// Any result other than OK, such as leaving with the back button, is dropped here
			// before the request code is looked at.
			return;
		}
		
		switch (requestCode) {
		case 1010: //게시글 화면
			// PostResult defaults to 0, so an OK reply without that extra opens the edit screen
			// when the community tab is active.
			int result = data.getIntExtra("PostResult", 0);
			switch (result) {
			case 1: //게시글 삭제
				// delPost works on DataManager.postData, which the list tap or the post screen
				// set.
				delPost();
				break;
			case 2: //게시글 수정
				try {
					if (current_menu == COMMUNITY_MENU) {
						// selectedPosition is -1 after an alarm launch, so the replace throws and
						// is skipped.
						cListAdapter.addDataReplace(DataManager.postData, selectedPosition);
						cListAdapter.notifyItemChanged(selectedPosition);
					} else {
						pListAdapter.addDataReplace(DataManager.postData, selectedPosition);
						pListAdapter.notifyItemChanged(selectedPosition);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				break;
			case 3: //리스트에서 게시글 제거
				if (current_menu == COMMUNITY_MENU) {
					// Removes the post from the local list only, without a server call.
					cListAdapter.delData(DataManager.postData);
					cListAdapter.notifyDataSetChanged();
				} else {
					pListAdapter.delData(DataManager.postData);
					pListAdapter.notifyDataSetChanged();
				}
				break;
			case 0: //커뮤니티 게시글 수정 화면 이동
				if (current_menu == COMMUNITY_MENU) {
					moveToEditPost();
				}
				break;
			default:
				break;
			}
			break;
		case 1011: //게시글 작성시 커뮤니티/사진 작성 분리를 위한
		case 1012: //게시글 수정시 커뮤니티/사진 작성 분리를 위한
			getPostPhotoList(LOAD_REFRESH);
			break;
		case 1054: //리뷰 팝업
			// A missing extra counts as yes. Saying yes sets review_count to 20, so later back
			// presses count from 21 up to the cap of 40 and never reach another prompt value. Both
			// answers finish the activity, because this prompt came from the back key.
			boolean flag = data.getBooleanExtra("PopupSelectResult", true); //기존 값 true
			if (flag) {
				MApp.getMAppContext().getDataManager().setPrefInteger("review_count", 20);
				Uri uri = Uri.parse(getString(R.string.app_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		case 1053: //업데이트 안내
			// The flag is cleared before the update address opens and the screen finishes.
			updatePopup = false;
			Uri uri = Uri.parse(update_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(intent);
			finish();
			break;
		case 1017: //왼쪽 메뉴
			// Only the scrap-book and settings choices lead anywhere. Settings returns through
			// code 1016, which has no case.
			int menu = data.getIntExtra("SideMenuResult", 0);
			switch (menu) {
			case PopupSideMenu.SIDE_MENU_SCRAP: //스크랩북
				moveToScrapActivity();
				break;
			case PopupSideMenu.SIDE_MENU_SETTING: //설정
				moveToActivityForResult(SettingActivity.class, 1016);
				break;
			default:
				break;
			}
			break;
		case 1018:
			// Only SIDE_MENU_TAG opens a screen. Its keyword is passed to TagActivity with like
			// set to 0.
			int tag_need = data.getIntExtra("SideMenuResult", 0); //기본 0
			if (tag_need == PopupTagSideMenu.SIDE_MENU_TAG) { //태그인 경우
				String keyword = data.getStringExtra("SideMenuSearchKeyword");
				moveToTagActivity(keyword, 0);
			}
			break;
		case 1056: //종료 화면
			// The exit ad screen returns OK to close the app.
			finish();
			break;
		case 1005: //로그인 안내 팝업
			// Only a yes answer, or a missing extra, opens the login screen.
			flag = data.getBooleanExtra("PopupSelectResult", true); //기존 값 true
			if (flag) {
				moveToActivityForResult(LoginActivity.class, 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * case returns false.
	 */
	public boolean isInstalledApp(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	//종료 화면 호출
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and returns true, so the activity does not close by itself. It
		// closes later through the replies to codes 1054 or 1056.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			//review
			int count = MApp.getMAppContext().getDataManager().getPrefInteger("review_count", 0);
			// The counter stops at 40. For example, the fifth press raises it to 5 and shows the
			// review prompt, while the sixth press reaches 6 and opens the exit ad screen.
			if (count < 40) {
				count++;
				MApp.getMAppContext().getDataManager().setPrefInteger("review_count", count);
			}

			if (count == 5 || count == 10 || count == 15 || count == 20) {
				moveToPopupActivity(getString(R.string.popup_review_title) , getString(R.string.popup_review_message), getString(R.string.review), getString(R.string.exit), 1054);
			} else {
				//admob
				moveToActivityForResult(PopupExitAd.class, 1056);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	Call<RAppInfo> appInfoCall;
	/**
	 * Sends the installed version and idol_name, once per day from onResume.
	 */
	private void sendAppInfo() {
		AppInfo appInfo = new AppInfo();
		appInfo.app_version = UtilManager.getInstance().getAppVersionString(this);
		appInfo.idol_name = getString(R.string.idol_name);

		sendAppInfo(appInfo);
	}

	/**
	 * Result code 0 goes to appInfoNext, and any other code goes to appInfoErr, which does
	 * nothing. HTTP and network failures are ignored in the same way.
	 */
	public void sendAppInfo(AppInfo app) {
		appInfoCall = RetrofitManager.getInstance().getAppInfo(app);
		appInfoCall.enqueue(new Callback<RAppInfo>() {
			@Override
			public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
				if (response.isSuccessful()) {
					RAppInfo result = response.body();
					if (result.getResult().code == 0)
						appInfoNext(result);
					else
						appInfoErr(1, result.getResult().msg);
				} else {
					appInfoErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RAppInfo> call, Throwable t) {
				appInfoErr(0, null);
			}
		});
	}

	/**
	 * A non-empty latest_version stores the version, message and address for the next onResume
	 * check and also shows the update notice at once with code 1053. Otherwise, when notice_enable
	 * is 1, a notice opens with code 0, and a missing title is replaced by the generic notice
	 * title.
	 */
	public void appInfoNext(RAppInfo result) {
		//새로운 버전이 있을 경우, 업데이트 안내
		if (result.getParam().getLatest_version().length() > 0) {
			MApp.getMAppContext().getDataManager().setPrefString("update_version", result.getParam().getLatest_version());
			MApp.getMAppContext().getDataManager().setPrefString("update_message", result.getParam().getUpdate_msg());
			MApp.getMAppContext().getDataManager().setPrefString("update_url", result.getParam().getUpdate_url());

			update_url = result.getParam().getUpdate_url();
			moveToNoticeActivity(getString(R.string.update_title), result.getParam().getUpdate_msg(), getString(R.string.update), 1053);
		} else if (result.getParam().getNotice_enable() == 1) {
			//공지사항 안내 내용이 있을 경우
			if (result.getParam().getNotice_title() != null && result.getParam().getNotice_title().length() > 0) {
				moveToNoticeActivity(result.getParam().getNotice_title(), result.getParam().getNotice_msg(), getString(R.string.ok), 0);
			} else {
				moveToNoticeActivity(getString(R.string.notice), result.getParam().getNotice_msg(), getString(R.string.ok), 0);
			}
		}
	}

	public void appInfoErr(int error_code, String err) {
	}

	Call<RFCMRegister> gcmRegisterCall;
	private void sendRegistrationToServer() {
		// Without a stored user id (default -1) nothing is sent.
		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
		if (user_id < 0)
			return;

		String fcm = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
		// A stored token shorter than 10 characters is replaced by the one FirebaseInstanceId
		// holds right now.
		if (fcm.length() < 10) {
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			fcm = refreshedToken;
		}

		//API 공통 값
		String random_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
		String unique_token = access_key + random_key;

		FCMRegister gcmRegister = new FCMRegister();
		gcmRegister.user_id = user_id;
		gcmRegister.random_key = random_key;
		gcmRegister.session_key = UtilManager.getInstance().makeMD5(unique_token);
		gcmRegister.fcm = fcm;
		gcmRegister.idol_name = getString(R.string.idol_name);
		// Always sent as 1.
		gcmRegister.fandom = 1;

		sendFCMRegister(gcmRegister);
	}

	public void sendFCMRegister(FCMRegister gcmRegister) {
		gcmRegisterCall = RetrofitManager.getInstance().registerFCM(gcmRegister);
		gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
			@Override
			public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
				if (response.isSuccessful()) {
					RFCMRegister result = response.body();
					if (result.getResult().code == 0)
						gcmRegisterNext(result);
					else
						gcmRegisterErr(1, result.getResult().msg);
				} else {
					gcmRegisterErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RFCMRegister> call, Throwable t) {
				gcmRegisterErr(0, null);
			}
		});
	}

	/**
	 * Clearing fcm_registration stops onResume from registering again on later resumes the same
	 * day.
	 */
	public void gcmRegisterNext(RFCMRegister result) {
		UtilManager.ELog(getClass().getName(), "[RFCMRegister] GCM 등록 완료");
		//pref 수정
		MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
	}

	public void gcmRegisterErr(int error_code, String err) {
		// Code 0 means an HTTP or network failure, and code 1 means the server replied with a
		// non-zero result code. Both are only logged.
		if (error_code == 0) { // network err
			UtilManager.ELog(getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
		} else if (error_code == 1) { // api err
			UtilManager.ELog(getClass().getName(), "[RFCMRegister] " + "응답 오류 : " + err);
		}
	}

	/**
	 * Shared by the photo request and the community request, so cancelListCalls covers both
	 * through this one field.
	 */
	Call<RPostList> rPostListCall;
	/**
	 * Score-based paging for the all-posts photo grid. LOAD_FIRST_MORE sends the first item's
	 * score and LOAD_MORE the last item's. With an empty grid the mode becomes LOAD_REFRESH, and
	 * the field is updated to match, so postListNext clears the grid instead of adding to it.
	 */
	public void getPhotoList(int load_flag) {
		PostList postList = new PostList();

		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);

		//API 공통 값
		String random_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "DEFAULT_ACCESS_KEY");
		String unique_token = access_key + random_key;

		postList.user_id = user_id;
		postList.random_key = random_key;
		postList.session_key = UtilManager.getInstance().makeMD5(unique_token);
		postList.load_flag = load_flag;

		if (pListAdapter.getItemCount() > 0) {
			if (load_flag == LOAD_FIRST_MORE) { //load 처음 건 시점
				postList.score = pListAdapter.getItem(0).score;
			} else if (load_flag == LOAD_MORE) { //load more 처리 시
				postList.score = pListAdapter.getItem(pListAdapter.getItemCount()-1).score;
			}
		} else { //데이터가 아예 없는 경우
			postList.load_flag = LOAD_REFRESH;
		}

		postList.sort = sort;
		postList.idol_name = getString(R.string.idol_name);
		postList.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		this.load_flag = postList.load_flag;
		getPhotoList(postList);
	}

	public void getPhotoList(PostList postList) {
		// Cancelling first means that only the newest of the three list calls can reach
		// postListNext.
		cancelListCalls();
		rPostListCall = RetrofitManager.getInstance().getPhotoList(postList);
		rPostListCall.enqueue(new Callback<RPostList>() {
			@Override
			public void onResponse(Call<RPostList> call, Response<RPostList> response) {
				if (response.isSuccessful()) {
					RPostList result = response.body();
					if (result.getResult().code == 0)
						postListNext(result);
					else
						postListErr(1, result.getResult().msg);
				} else {
					postListErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RPostList> call, Throwable t) {
				postListErr(0, null);
			}
		});
	}


	Call<RPostList> rGifListCall;
	/**
	 * Same paging as getPhotoList, applied to the gif grid with the gif endpoint.
	 */
	public void getGifList(int load_flag) {
		PostList postList = new PostList();

		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);

		//API 공통 값
		String random_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "DEFAULT_ACCESS_KEY");
		String unique_token = access_key + random_key;

		postList.user_id = user_id;
		postList.random_key = random_key;
		postList.session_key = UtilManager.getInstance().makeMD5(unique_token);
		postList.load_flag = load_flag;

		if (pListAdapter.getItemCount() > 0) {
			if (load_flag == LOAD_FIRST_MORE) { //load 처음 건 시점
				postList.score = pListAdapter.getItem(0).score;
			} else if (load_flag == LOAD_MORE) { //load more 처리 시
				postList.score = pListAdapter.getItem(pListAdapter.getItemCount()-1).score;
			}
		} else { //데이터가 아예 없는 경우
			postList.load_flag = LOAD_REFRESH;
		}

		postList.sort = sort;
		postList.idol_name = getString(R.string.idol_name);
		postList.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		this.load_flag = postList.load_flag;
		getGifList(postList);
	}

	public void getGifList(PostList postList) {
		cancelListCalls();
		rGifListCall = RetrofitManager.getInstance().getGifList(postList);
		rGifListCall.enqueue(new Callback<RPostList>() {
			@Override
			public void onResponse(Call<RPostList> call, Response<RPostList> response) {
				if (response.isSuccessful()) {
					RPostList result = response.body();
					if (result.getResult().code == 0)
						postListNext(result);
					else
						postListErr(1, result.getResult().msg);
				} else {
					postListErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RPostList> call, Throwable t) {
				postListErr(0, null);
			}
		});
	}

	Call<RPostList> rTagPostListCall;
	/**
	 * Offset paging for member-tag filters. It sends the offset, post_tag and the tab (photo or
	 * gif) in place of a score and load mode.
	 */
	public void getTagPostList(int offset) {
		PostList postList = new PostList();

		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);

		//API 공통 값
		String random_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "DEFAULT_ACCESS_KEY");
		String unique_token = access_key + random_key;

		postList.user_id = user_id;
		postList.random_key = random_key;
		postList.session_key = UtilManager.getInstance().makeMD5(unique_token);
		postList.sort = sort;
		postList.post_offset = offset;
		postList.selected_tag = post_tag;
		postList.menu = current_menu;
		postList.idol_name = getString(R.string.idol_name);
		postList.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		getTagPostList(postList);
	}

	public void getTagPostList(PostList postList) {
		cancelListCalls();
		rTagPostListCall = RetrofitManager.getInstance().getTagPostList(postList);
		rTagPostListCall.enqueue(new Callback<RPostList>() {
			@Override
			public void onResponse(Call<RPostList> call, Response<RPostList> response) {
				if (response.isSuccessful()) {
					RPostList result = response.body();
					if (result.getResult().code == 0)
						postListNext(result);
					else
						postListErr(1, result.getResult().msg);
				} else {
					postListErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RPostList> call, Throwable t) {
				postListErr(0, null);
			}
		});
	}

	//post list
	public void getPostList(int load_flag) {
		PostList postList = new PostList();

		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);

		//API 공통 값
		String random_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "DEFAULT_ACCESS_KEY");
		String unique_token = access_key + random_key;

		postList.user_id = user_id;
		postList.random_key = random_key;
		postList.session_key = UtilManager.getInstance().makeMD5(unique_token);

		postList.menu = selected_community_tag;
		postList.load_flag = load_flag;

		if (cListAdapter.getItemCount() > 0) {
			if (load_flag == LOAD_FIRST_MORE) { //load 처음 건 시점
				postList.score = cListAdapter.getItem(0).score;
			} else if (load_flag == LOAD_MORE) { //load more 처리 시
				postList.score = cListAdapter.getItem(cListAdapter.getItemCount()-1).score;
			}
		} else {
			postList.load_flag = LOAD_REFRESH;
		}

		postList.sort = sort;
		postList.idol_name = getString(R.string.idol_name);
		postList.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		this.load_flag = postList.load_flag;
		getPostList(postList);
	}

	public void getPostList(PostList postList) {
		cancelListCalls();
		rPostListCall = RetrofitManager.getInstance().getPostList(postList);
		rPostListCall.enqueue(new Callback<RPostList>() {
			@Override
			public void onResponse(Call<RPostList> call, Response<RPostList> response) {
				if (response.isSuccessful()) {
					RPostList result = response.body();
					if (result.getResult().code == 0)
						postListNext(result);
					else
						postListErr(1, result.getResult().msg);
				} else {
					postListErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RPostList> call, Throwable t) {
				postListErr(0, null);
			}
		});
	}

	/** Every list request is answered through postListNext, so a new one cancels those still pending. */
	void cancelListCalls() {
		if (rPostListCall != null) rPostListCall.cancel();
		if (rGifListCall != null) rGifListCall.cancel();
		if (rTagPostListCall != null) rTagPostListCall.cancel();
	}

	/**
	 * Handles every list response for all three tabs. It relies on the load_flag field rather than
	 * the response; a request still pending when the user switches tab or sort is cancelled, so
	 * only the reply to the latest request is applied.
	 */
	public void postListNext(RPostList result) {
		//load_more 때 리스트 갯수가 없을 경우 더 이상 읽기 없게
		if(load_flag != LOAD_REFRESH) {
			// When a FIRST_MORE or MORE request returns nothing, the method returns before any
			// notify or animation, so the list is left exactly as it was.
			if (result.getParam().getPost_num() == 0) {
				return;
			}
		}

		if (current_menu == COMMUNITY_MENU) {
			if (load_flag == LOAD_REFRESH) {
				// A refresh empties the list first. With zero posts, the guide text depends on the
				// sort (favorites or all posts) and fades in.
				cListAdapter.clear();
				if (result.getParam().getPost_num() == 0) {
					if (sort == SORT_HEART) {
						textGuide.setText(R.string.home_no_best);
					} else
						textGuide.setText(R.string.home_no_post);
					startAniGuideView();
				}
			}

			if (result.getParam().getPost_num() > 0) {
				textGuide.setVisibility(View.GONE);
				List<PostData> list = result.getParam().getPost_list();
				if (list.size() > 0) {
					// Newer results from a LOAD_FIRST_MORE go at the front, and all other results
					// are added at the end.
					if (load_flag == LOAD_FIRST_MORE) {
						cListAdapter.addListAtFirst(list);
					} else {
						cListAdapter.addList(list);
					}
				}
			}

			cListAdapter.notifyDataSetChanged();

			if (load_flag != LOAD_MORE) {
				// The list jumps to the top after a refresh but not after loading more, so the
				// user stays at the point they reached.
				listPost.scrollToPosition(0);
			}
		} else {
			// Photo and gif replies also carry ad settings. These are stored only when ad_view_num
			// is positive, so a zero leaves the earlier values in place.
			if (result.getParam().getAd_view_num() > 0) {
				MApp.getMAppContext().getDataManager().setPrefInteger("banner_view_flag", result.getParam().getBanner_view_flag());
				MApp.getMAppContext().getDataManager().setPrefInteger("ad_view_flag", result.getParam().getAd_view_flag());
				MApp.getMAppContext().getDataManager().setPrefInteger("ad_view_num", result.getParam().getAd_view_num());
			}

			if (load_flag == LOAD_REFRESH) {
				pListAdapter.clear();
				if (result.getParam().getPost_num() == 0) {
					if (sort == SORT_HEART) {
						textGuide.setText(R.string.home_no_best);
					} else
						textGuide.setText(R.string.home_no_post);
					startAniGuideView();
				}
			}

			if (result.getParam().getPost_num() > 0) {
				textGuide.setVisibility(View.GONE);
				List<PostData> list = result.getParam().getPost_list();
				if (list.size() > 0) {
					if (load_flag == LOAD_FIRST_MORE) {
						pListAdapter.addListAtFirst(list);
					} else {
						pListAdapter.addList(list);
					}
				}
			}

			pListAdapter.notifyDataSetChanged();

			if (load_flag != LOAD_MORE) {
				listPhoto.scrollToPosition(0);
			}
		}

		//List 애니메이션 없다면 진행
		if (load_flag != LOAD_MORE) {
			if (current_menu != COMMUNITY_MENU)
				startAniPhotoListView();
			else
				startAniPostListView();
		}
	}

	/**
	 * Only logs. The list and the guide stay as they were.
	 */
	public void postListErr(int error_code, String err) {
		UtilManager.ELog(TAG, "[postListErr]");
	}


	Call<RDelPost> delPostCall;
	/**
	 * Outside admin mode, only the signed-in user's own post is sent for deletion. user_id is the
	 * post's owner and a_user_id is the user making the request.
	 */
	public void delPost() {
		PostData data = DataManager.postData;

		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);

		//해당 포스팅과 사용자 일치 시에만 삭제
		if (Definition.ADMIN_MODE == false && user_id != data.user_id)
			return;

		//API 공통 값
		String random_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
		String unique_token = access_key + random_key;

		DelPost delPost = new DelPost();
		delPost.user_id = data.user_id;
		delPost.a_user_id = user_id;
		delPost.random_key = random_key;
		delPost.session_key = UtilManager.getInstance().makeMD5(unique_token);
		delPost.idol_name = getString(R.string.idol_name);

		delPost.post_id = data.post_id;

		delPost(delPost);
	}

	public void delPost(DelPost delPost) {
		// Admin mode uses the manager delete endpoint, and all other cases use the normal one.
		if (Definition.ADMIN_MODE) {
			delPostCall = RetrofitManager.getInstance().delPostManager(delPost);
		} else {
			delPostCall = RetrofitManager.getInstance().delPost(delPost);
		}

		delPostCall.enqueue(new Callback<RDelPost>() {
			@Override
			public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {
				if (response.isSuccessful()) {
					RDelPost result = response.body();
					if (result.getResult().code == 0)
						delPostNext(result);
					else
						delPostErr(1, result.getResult().msg);
				} else {
					delPostErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RDelPost> call, Throwable t) {
				delPostErr(0, null);
			}
		});
	}

	/**
	 * A complete_flag of 1 shows a toast and removes DataManager.postData from whichever tab is
	 * active when the reply arrives. Any other value shows the failure toast.
	 */
	public void delPostNext(RDelPost result) {
		if (result.getParam().getComplete_flag() == 1) {
			Toast.makeText(this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();

			if (current_menu == COMMUNITY_MENU) {
				cListAdapter.delData(DataManager.postData);
				cListAdapter.notifyDataSetChanged();
			} else {
				pListAdapter.delData(DataManager.postData);
				pListAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Network and server errors while deleting show nothing, and the list is left unchanged.
	 */
	public void delPostErr(int error_code, String err) {
	}
}
