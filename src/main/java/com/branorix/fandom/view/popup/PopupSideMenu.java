/*
 * Shows a side menu with the saved nickname and profile image, plus entries for scraps, settings,
 * sharing, agreements and a support mail. Scrap and Setting fade out the blank area and return
 * RESULT_OK with SIDE_MENU_SCRAP or SIDE_MENU_SETTING under SIDE_MENU_RESULT. The blank area and
 * Back return RESULT_CANCELED. Friend and QnA open a system chooser for an ACTION_SEND intent, and
 * the two agreement entries open PopupNotice through moveToNoticeActivity; none of these four
 * closes the menu. onResume fades the blank area in, and finish plays the side_exit transition.
 */
package com.branorix.fandom.view.popup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.view.activity.BaseActivity;

public class PopupSideMenu extends BaseActivity {

	/**
	 * Result codes that the caller reads from the SIDE_MENU_RESULT extra, sent together with
	 * RESULT_OK.
	 */
	public static final int SIDE_MENU_SCRAP = 0;
	public static final int SIDE_MENU_SETTING = 1;
	public static final String SIDE_MENU_RESULT = "SideMenuResult";
	/**
	 * Background area behind the menu. Every closing path waits for its fade-out to end before
	 * finishing.
	 */
	View blank;
	
	ImageView imgProfile;
	TextView textNickname;
	TextView textScrap;
	TextView textSetting;
	TextView textFriend;
	TextView textPrivateAgreement;
	TextView textServiceAgreement;
	TextView textQnA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_side_menu);
		
		// initView must run before setBtnClickListener and before the fields below are used,
		// because it assigns every view field.
		initView();
		setBtnClickListener();
		
		// Falls back to "GUEST" when no nickname has been saved.
		textNickname.setText(MApp.getMAppContext().getDataManager().getPrefString("nickname", "GUEST"));
		String profile = MApp.getMAppContext().getDataManager().getPrefString("profile_url", "");
		// An empty stored URL, which is also the default for a missing key, shows the bundled
		// sample image. Otherwise Glide loads the URL and crops the image to a circle.
		if (profile.length()==0) {
			imgProfile.setImageResource(R.drawable.profile_sample);
		} else {
			GlideApp.with(PopupSideMenu.this).load(profile).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);
		}
		
		// Hides the service agreement entry whenever the configured locale's language is not "ko".
		// While the entry is GONE, its click listener cannot be reached.
		if (!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
			textServiceAgreement.setVisibility(View.GONE);
		}
	}
	
    @Override
    public void finish() {
    	super.finish();
    	
    	// Runs after super.finish so that side_exit replaces the default close transition.
    	overridePendingTransition(0, R.anim.side_exit);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		// Passes the whole view tree to RecycleUtils.recursiveRecycle after super.onDestroy, then
		// asks the VM for a garbage collection.
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fades in only while the blank area is invisible. The area becomes visible when the
		// animation starts.
		if (blank.getVisibility()==View.INVISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					blank.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});		                
			blank.startAnimation(animation);
		}
	}
	
	private void initView() {
		blank = findViewById(R.id.layoutSpare);
		textNickname = (TextView)findViewById(R.id.textNickname);
		textScrap = (TextView)findViewById(R.id.textScrap);
		textSetting = (TextView)findViewById(R.id.textSetting);
		textFriend = (TextView)findViewById(R.id.textFriend);
		textPrivateAgreement = (TextView)findViewById(R.id.textPrivateAgreement);
		textServiceAgreement = (TextView)findViewById(R.id.textServiceAgreement);
		textQnA = (TextView)findViewById(R.id.textQnA);
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
		
		// textQnA and imgProfile are not passed here, so textQnA keeps the font set by its layout.
		MApp.getMAppContext().setNormalFontToView(textNickname, textScrap, textSetting, textFriend, textPrivateAgreement, textServiceAgreement);
        
	}
	
	private void setBtnClickListener() {
		// Each closing path sets its result and calls finish only in onAnimationEnd, so the result
		// is set before finish and the fade-out plays completely.
		blank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						setResult(RESULT_CANCELED);
						finish();
					}
				});
				blank.startAnimation(animation);		
			}
		});
		// Returns SIDE_MENU_SCRAP with RESULT_OK. This menu only closes; what the choice opens is
		// left to the caller.
		textScrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						Intent intent = new Intent();
						intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_SCRAP);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				blank.startAnimation(animation);		
			}
		});
		// Returns SIDE_MENU_SETTING with RESULT_OK in the same way as the scrap entry.
		textSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						Intent intent = new Intent();
						intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_SETTING);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				blank.startAnimation(animation);
			}
		});
		
		// Shares the text from getMessage through a chooser titled with the app name. The menu
		// stays open underneath.
		textFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getMessage());
				startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
			}
		});
		// The true argument requests the large PopupNotice size, and request code 0 is passed to
		// startActivityForResult.
		textServiceAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveToNoticeActivity(getString(R.string.register_agreement_service), 		// title
									getString(R.string.agreement_service), 					// message
									getString(R.string.close), 								// close button name
									true, 													// popup size
									0);
			}
		});
		textPrivateAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveToNoticeActivity(getString(R.string.register_agreement_private), 		// title
									getString(R.string.agreement_private), 					// message
									getString(R.string.close), 								// close button name
									true, 													// popup size
									0);
			}
		});
		textQnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a support mail. The subject is "[" followed by the app name and the QnA
				// label. The body starts with a framed block of nickname, app version, device
				// model and Android release, followed by the guide text.
				Intent sender_intent = new Intent(Intent.ACTION_SEND);
				sender_intent.setType("plain/text");
				final String email = "support@mail.example";
				// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
				// one-element array.
				sender_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				
			    String OSVersion = Build.VERSION.RELEASE;
				String deviceModelName = Build.MODEL;
				String basicInfo = "[" + getString(R.string.app_name) + " " + getString(R.string.setting_qna);
				
				String basicManual = getString(R.string.setting_qna_guide) + "\n";
				String appManual = "========================\n" 
								+ getString(R.string.setting_qna_basic_info) + "\n"
								+ getString(R.string.setting_qna_nickname) + " : " + MApp.getMAppContext().getDataManager().getPrefString("nickname", "") + "\n"
								+ getString(R.string.setting_qna_app_version) + " : " + UtilManager.getInstance().getAppVersionString(PopupSideMenu.this) + "\n"
								+ getString(R.string.setting_qna_device_info) + " : " + deviceModelName + "\n"
								+ getString(R.string.setting_qna_sdk_version) + " : " + OSVersion
								+ "\n========================\n\n";
				
                // 제목
				sender_intent.putExtra(Intent.EXTRA_SUBJECT, basicInfo);

                // 내용
				sender_intent.putExtra(Intent.EXTRA_TEXT, appManual + basicManual);

                // 폰에 설치된 이메일 관련 어플리케이션 목록이 뜹니다 ^^
				startActivity(Intent.createChooser(sender_intent, getString(R.string.setting_qna)));				
			}
		});
	}
	
	/**
	 * Joins the saved nickname (empty if none), the recommendation text and the URL with no
	 * separator added, so any spacing must already be in the string resources.
	 */
	public String getMessage() {
		return MApp.getMAppContext().getDataManager().getPrefString("nickname", "") + 
							   getString(R.string.recommend_text) + getString(R.string.recommend_url);
	}
	
	/**
	 * isBigSize is sent as the PopupSize extra, and CLEAR_TOP with SINGLE_TOP reuses an
	 * existing PopupNotice instead of stacking a second one.
	 */
	public void moveToNoticeActivity(String title, String message, String close_button_name, boolean isBigSize, int intent_code) {
		Intent push_notice_intent = new Intent(this, PopupNotice.class);
		push_notice_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		push_notice_intent.putExtra("PopupTitle", title);
		push_notice_intent.putExtra("PopupMessage", message);
		push_notice_intent.putExtra("PopupCloseButton", close_button_name);
		push_notice_intent.putExtra("PopupSize", isBigSize);
		// The notice fades in over this menu. Only the enter animation is overridden, and this
		// menu stays on the stack underneath.
		startActivityForResult(push_notice_intent, intent_code);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down, fades out the blank area and closes with RESULT_CANCELED,
		// like a tap on the blank area. All other keys fall through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        		animation.setAnimationListener(new Animation.AnimationListener() {
        			@Override
        			public void onAnimationStart(Animation animation) { }
        			@Override
        			public void onAnimationRepeat(Animation animation) { }
        			@Override
        			public void onAnimationEnd(Animation animation) {
        				blank.setVisibility(View.INVISIBLE);
        				setResult(RESULT_CANCELED);
        				finish();
        			}
        		});
        		blank.startAnimation(animation);        	    
                return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
