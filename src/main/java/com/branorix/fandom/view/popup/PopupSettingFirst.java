/*
 * Shows a popup with two fixed choices and a list of member tags; each choice writes a "lock_flag"
 * preference and closes the popup. onCreate builds the views, fills the list from numbered string
 * resources and attaches the click handlers, and onResume fades in the blank area. Choosing any
 * option runs exitSetting, which fades out and returns RESULT_OK with SIDE_MENU_REFRESH. Tapping
 * the blank area or pressing Back runs exitSideMenu, whose result depends on is_refresh. Every
 * exit goes through the overridden finish, which plays the side_exit transition.
 */
package com.branorix.fandom.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.MemberListAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.model.Common.MemberTagData;
import com.branorix.fandom.view.activity.BaseActivity;

public class PopupSettingFirst extends BaseActivity {
	
	/**
	 * Value put under the SIDE_MENU_RESULT extra when the caller should refresh.
	 */
	public static final int SIDE_MENU_REFRESH = 1;
	public static final String SIDE_MENU_RESULT = "SideMenuResult";
	/**
	 * Background area behind the menu. Every exit waits for its fade-out to end, and its
	 * visibility decides whether onResume fades it in.
	 */
	View blank;
	
	TextView textRandom;
	TextView textLatest;
	RelativeLayout layoutRandom;
	RelativeLayout layoutLatest;
	RecyclerView listMember;
	LinearLayoutManager linearLayoutManager;
	MemberListAdapter memberListAdapter;
	
	/**
	 * Chooses, in exitSideMenu, between sending a refresh result and sending RESULT_CANCELED.
	 */
	boolean is_refresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_setting_first);
		
		// The preference defaults to true when it was never stored, so the popup shows over the
		// lock screen and dismisses the keyguard unless the setting has been turned off.
		if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		 		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		
		// initView must run first, because setBtnClickListener attaches listeners to the views it
		// looks up.
		initView();
		setBtnClickListener();
	}
	
    @Override
    public void finish() {
    	super.finish();
    	// Runs after super.finish so that side_exit replaces the default close transition. The
    	// enter animation 0 means none.
    	overridePendingTransition(0, R.anim.side_exit);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		// Runs after super.onDestroy. It passes the whole view tree to
		// RecycleUtils.recursiveRecycle and then asks the VM for a garbage collection.
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fades in only while the blank area is invisible. The area becomes visible as soon as the
		// animation starts, so resuming while it is already shown does nothing.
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
		textRandom = (TextView)findViewById(R.id.textRandom);
		textLatest = (TextView)findViewById(R.id.textLatest);
		layoutRandom = (RelativeLayout)findViewById(R.id.layoutRandom);
		layoutLatest = (RelativeLayout)findViewById(R.id.layoutLatest);
		MApp.getMAppContext().setNormalFontToView(textRandom, textLatest);
		listMember = (RecyclerView)findViewById(R.id.listMember);
		linearLayoutManager = new LinearLayoutManager(PopupSettingFirst.this);
		listMember.setLayoutManager(linearLayoutManager);
        // A tapped row stores 3 plus its position. Position 0 gives lock_flag 3 and position 2
        // gives 5, which stay apart from the values 0 and 1 written by the fixed options.
        memberListAdapter = new MemberListAdapter(PopupSettingFirst.this, new MainListClickListener() {
			@Override
			public void onItemClick(int position, View childview) {
				MApp.getMAppContext().getDataManager().setPrefInteger("lock_flag", 3+position);
				exitSetting();
			}
		});
        memberListAdapter.setHasStableIds(true);
        listMember.setAdapter(memberListAdapter);
        setMemberInit();
	}
	
	/**
	 * Rebuilds the list from string resources. member_tag_num holds a count, and for each i the
	 * method looks up "member_tag" + i and "post_tag" + i by name. The loop starts at 1 and stops
	 * before the count, so a count of "5" yields members 1 to 4. A count that is not an integer
	 * throws NumberFormatException. A missing numbered resource makes getIdentifier return 0, and
	 * getString then throws.
	 */
	public void setMemberInit() {
		memberListAdapter.clear();
		int member_length = Integer.parseInt(getString(R.string.member_tag_num));
		for (int i=1;i<member_length;i++) {
			MemberTagData memberTagData = new MemberTagData();
			memberTagData.member_id = i;
			memberTagData.member_tag = getString(getResources().getIdentifier("member_tag" + i, "string", getPackageName()));
			memberTagData.post_tag = getString(getResources().getIdentifier("post_tag" + i, "string", getPackageName()));
			memberListAdapter.addData(memberTagData);
		}
		// The list is notified once after all rows are added, rather than once per row.
		memberListAdapter.notifyDataSetChanged();
	}
	
	private void setBtnClickListener() {
		// Tapping outside the menu fades the blank area out and calls exitSideMenu only when the
		// animation ends, so the activity stays open until the fade finishes.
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
						exitSideMenu();
					}
				});
				blank.startAnimation(animation);		
			}
		});
		layoutRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fixed options store 0 for random and 1 for latest.
				MApp.getMAppContext().getDataManager().setPrefInteger("lock_flag", 0);
				exitSetting();
			}
		});
		layoutLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MApp.getMAppContext().getDataManager().setPrefInteger("lock_flag", 1);
				exitSetting();
			}
		});
		
	}
	
	/**
	 * Fades out the blank area, then reports RESULT_OK with SIDE_MENU_REFRESH whichever option was
	 * chosen, and finishes.
	 */
	public void exitSetting() {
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
				intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		blank.startAnimation(animation);		
	}
	
	/**
	 * Sets the result before finish so that the caller receives it. When is_refresh is false, the
	 * caller gets RESULT_CANCELED with no extras.
	 */
	public void exitSideMenu() {
		if (is_refresh) {
			Intent intent = new Intent();
			intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and handled like a tap on the blank area. All other keys
		// fall through to the default handling.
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
        				exitSideMenu();
        			}
        		});
        		blank.startAnimation(animation);        	    
                return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
