/*
 * Shows a side settings panel that toggles two boolean preferences, lockscreen_front and
 * lockscreen_3, and cycles the integer preference lock_flag that picks the label on btnPhoto.
 * onCreate reads these preferences to set the check images and the label, and each tap writes its
 * preference at once rather than on exit. The blank view fades in on resume. A tap on it or Back
 * fades it out and, when the fade ends, calls exitSideMenu. exitSideMenu reports RESULT_OK with
 * SIDE_MENU_REFRESH only if layoutPhoto was tapped during this visit.
 */
package com.branorix.fandom.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.view.activity.BaseActivity;

public class PopupSetting extends BaseActivity {
	
	public static final int SIDE_MENU_REFRESH = 1;
	public static final String SIDE_MENU_RESULT = "SideMenuResult";
	
	RelativeLayout layoutPhoto, layoutFront, layoutLockscreen;
	ImageView btnLockscreen, btnFront;
	TextView textPhoto, textLockscreen, textFront, btnPhoto;
	View blank;

	/**
	 * is_refresh starts false and becomes true on any tap of layoutPhoto, even when later taps
	 * cycle back to the starting value; the two checkbox toggles never set it.
	 */
	boolean is_front = false, lockscreen = false, is_refresh = false;
	/**
	 * Current lock_flag value as shown on btnPhoto; the onCreate clamp resets stored values of
	 * mTagNum+2 or more to 0.
	 */
	int selectedLockFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_setting);
		
		// The default here is false, as for the checkbox below and its toggle. So before the key
		// is first written, the box shows unchecked and the keyguard flags are not added.
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false) == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |  // 잠금화면 풀기
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);		 // 잠금화면 위에 표시
		}
		initView();
		setBtnClickListener();

		is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
		if(is_front) {
			btnFront.setImageResource(R.drawable.todo_input_check);
		}else {
			btnFront.setImageResource(R.drawable.todo_input_uncheck);
		}
		
		// lockscreen_3 defaults to true here and in both listeners, so before it is first written
		// its box shows checked.
		lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_3", true);
		if(lockscreen) {
			btnLockscreen.setImageResource(R.drawable.todo_input_check);
		}else {
			btnLockscreen.setImageResource(R.drawable.todo_input_uncheck);
		}
		
		// member_tag_num is parsed from a string resource as a count N, and a stored flag of N+2
		// or more becomes 0: with N = 4, a stored 6 shows the random label, while 5 shows
		// member_tag3.
		int mFlag = MApp.getMAppContext().getDataManager().getPrefInteger("lock_flag", 0);
		int mTagNum = Integer.parseInt(this.getString(R.string.member_tag_num));
		selectedLockFlag = mFlag;
		if(selectedLockFlag >= mTagNum+2) { // 예외처리	
			selectedLockFlag = 0;
		}
		// 0: 랜덤, 1: 달력, 2: 스크랩, 3 이상: 멤버 태그
		if(selectedLockFlag == 0) {
			btnPhoto.setText(R.string.setting_lockscreen_random);			
		}else if(selectedLockFlag == 1) {
			btnPhoto.setText(R.string.setting_lockscreen_date);
		}else if(selectedLockFlag == 2){
			btnPhoto.setText(R.string.setting_lockscreen_scrap);
		}else if(selectedLockFlag >= 3){
			int target = selectedLockFlag - 2;
			// Looks up the string resource named member_tag plus target by name at runtime, so
			// flag 3 gives member_tag1; if no such resource exists, getIdentifier returns 0 and
			// getString throws.
			int rId = getResources().getIdentifier("member_tag" + target, "string" , getPackageName());
			btnPhoto.setText(getString(rId));
		}
		
	}
	
	@Override
	public void finish() {
	 	super.finish();	
		// Exits with side_exit instead of the fade_out the other popups use, and with no entry
		// animation for the next screen.
		overridePendingTransition(0, R.anim.side_exit);
	}

	public void onDestroy() {
		super.onDestroy();
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The fade-in runs only while blank is INVISIBLE, as the exit animation leaves it; blank
		// becomes VISIBLE when the animation starts rather than when it ends.
		if(blank.getVisibility() == View.INVISIBLE) {
			Animation aniFade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
			aniFade2.setAnimationListener(new Animation.AnimationListener() {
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
			
			blank.startAnimation(aniFade2);
		}
		
	}
	
	private void initView() {
		blank = findViewById(R.id.layoutSpare);
		textPhoto = (TextView)findViewById(R.id.textPhoto);
		textLockscreen = (TextView)findViewById(R.id.textLockscreen);
		textFront = (TextView)findViewById(R.id.textFront);
		layoutPhoto = (RelativeLayout)findViewById(R.id.layoutPhoto);
		layoutFront = (RelativeLayout)findViewById(R.id.layoutFront);
		layoutLockscreen = (RelativeLayout)findViewById(R.id.layoutLockscreen);
		btnLockscreen = (ImageView)findViewById(R.id.btnLockscreen);
		btnFront = (ImageView)findViewById(R.id.btnFront);
		btnPhoto = (TextView)findViewById(R.id.btnPhoto);
		MApp.getMAppContext().setNormalFontToView(textLockscreen, textFront, textPhoto, btnPhoto);
	}
	
	private void setBtnClickListener() {
		blank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same fade-out as the Back key: blank is hidden and exitSideMenu is called only
				// once the animation ends, so the result is set after the fade finishes.
				Animation aniFade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				aniFade2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						exitSideMenu();
					}
				});
				
				blank.startAnimation(aniFade2);				
			}
		});
		
		layoutFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value, not the is_front field, decides the toggle, so the box always
				// follows the preference.
				is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
				if(is_front) { //앞으로 안 나오게 꺼버리는 기능..
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", false);
					btnFront.setImageResource(R.drawable.todo_input_uncheck);
				}else {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", true);
					btnFront.setImageResource(R.drawable.todo_input_check);
					//만약 이거 잠금화면 표시가 꺼져있다면 같이 키기
					boolean is_lock_visible = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_3", true);
					if(is_lock_visible == false) {
						MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_3", true);
						btnLockscreen.setImageResource(R.drawable.todo_input_check);
					}
				}
			}
		});
		
		layoutLockscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_3", true);
				if(lockscreen) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_3", false);
					btnLockscreen.setImageResource(R.drawable.todo_input_uncheck);
				}else {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_3", true);
					btnLockscreen.setImageResource(R.drawable.todo_input_check);
				}			
			}
		});
		
		layoutPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_refresh = true;
				
				// Cycle with N = mTagNum: 0 goes to 1, 1 goes to 2, any value up to N rises by one
				// and shows member_tag(value-2), and anything above N returns to 0. With N = 4 the
				// order is 0, 1, 2, 3 (member_tag1), 4, 5 (member_tag3), 0.
				int mTagNum = Integer.parseInt(PopupSetting.this.getString(R.string.member_tag_num));
				if(selectedLockFlag == 0) { //랜덤
					selectedLockFlag = 1;					
					btnPhoto.setText(R.string.setting_lockscreen_date);
				}else if(selectedLockFlag == 1){ //달력
					selectedLockFlag = 2;
					btnPhoto.setText(R.string.setting_lockscreen_scrap);
				}else if(selectedLockFlag <= mTagNum){
					selectedLockFlag++;
					int target = selectedLockFlag - 2;
					int rId = getResources().getIdentifier("member_tag" + target,"string" , getPackageName());
					btnPhoto.setText(getString(rId));
				}else {
					selectedLockFlag = 0;
					btnPhoto.setText(R.string.setting_lockscreen_random);
				}
				
				// The new flag is saved on every tap, before exitSideMenu reports anything to the
				// caller.
				MApp.getMAppContext().getDataManager().setPrefInteger("lock_flag", selectedLockFlag);
			}
		});
	}
	
	public void exitSideMenu() {	
	    // Only a picture-source tap is reported; after checkbox-only changes the caller gets
	    // RESULT_CANCELED, even though those preferences were already written.
	    if (is_refresh) {
	    		Intent data = new Intent();
	    		data.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
	    		setResult(RESULT_OK, data);
	    }else {
	    		setResult(RESULT_CANCELED);	    		
	    }

	    finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed at once, but the activity finishes only when the fade-out ends, through
	    // the same path as tapping blank.
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			Animation aniFade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			aniFade2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					blank.setVisibility(View.INVISIBLE);
					exitSideMenu();
				}
			});
			
			blank.startAnimation(aniFade2);

	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}		
}
