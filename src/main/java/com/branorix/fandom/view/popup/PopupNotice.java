/*
 * Shows a one-button notice whose title, message and button label come from the starting Intent,
 * and closes with RESULT_OK. onCreate reads the extras, may let the window appear over the lock
 * screen, and picks one of two layouts. It then binds views and listeners before filling in the
 * text. Both the confirm button and the Back key return RESULT_OK with no data, so the caller only
 * learns that the notice was dismissed.
 */
package com.branorix.fandom.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.view.activity.BaseActivity;

public class PopupNotice extends BaseActivity {

	public static final String POPUP_NOTICE_TITLE = "PopupTitle";
	public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
	public static final String POPUP_NOTICE_SIZE = "PopupSize";
	public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";
	
	TextView textPopupTitle ,textPopupMessage;
	Button btnNoticeConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent incomeIntent = getIntent();
		String title = incomeIntent.getStringExtra(POPUP_NOTICE_TITLE);
		// A missing or empty title falls back to a fixed default; the message and button label get
		// no fallback and are set as received.
		if(title == null || title.isEmpty()) {
			title = "공지사항";
		}
		String msg = incomeIntent.getStringExtra(POPUP_NOTICE_MESSAGE);
		String closeButton = incomeIntent.getStringExtra(POPUP_NOTICE_BUTTON);
		
		// The window flags are added before setContentView, and only when the lockscreen_front
		// preference is true (default false).
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false) == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |  // 잠금화면 풀기
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);		 // 잠금화면 위에 표시
		}

		// When the POPUP_NOTICE_SIZE extra is true the long layout is used; initView expects both
		// layouts to hold the same three view ids.
		boolean size = incomeIntent.getBooleanExtra(POPUP_NOTICE_SIZE, false);
		
		if(size) { //롱팝업 설정?
			setContentView(R.layout.popup_notice_long);
		}else {
			setContentView(R.layout.popup_notice);
		}
		
		initView();
		setBtnClickListener();
		
		
		textPopupTitle.setText(title);
		textPopupMessage.setText(msg);
		btnNoticeConfirm.setText(closeButton);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	/**
	 * Same exit as the other popups: no entry animation for the next screen, fade_out for this
	 * one.
	 */
	public void finish() {
	 	super.finish();
	 	overridePendingTransition(0, R.anim.fade_out);
	}
	
	private void initView() {
		textPopupTitle = (TextView)findViewById(R.id.textNoticeTitle);
		textPopupMessage = (TextView)findViewById(R.id.textNoticeMessage);			
		btnNoticeConfirm = (Button)findViewById(R.id.btnNoticeConfirm);
		MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
		MApp.getMAppContext().setBoldFontToView(textPopupTitle);
	}
	
	private void setBtnClickListener() {
		btnNoticeConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back acts like the confirm button, returning RESULT_OK rather than a cancel; returning
	    // true keeps the default back handling from also running.
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
	    	setResult(RESULT_OK);
			finish();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}		
	
}
