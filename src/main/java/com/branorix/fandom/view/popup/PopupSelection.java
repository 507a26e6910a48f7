/*
 * Shows a two-choice dialog whose title, message and both button labels come from the starting
 * Intent, and returns which button was pressed. The layout is inflated before the extras are read
 * and the views bound, and the text is applied only after initView has filled the fields. Either
 * button gives RESULT_OK with a boolean under POPUP_SELECTION_RESULT, true for the first and false
 * for the second. Back gives RESULT_CANCELED with no data.
 */
package com.branorix.fandom.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.view.activity.BaseActivity;

public class PopupSelection extends BaseActivity {

	public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
	
	/**
	 * These key strings equal PopupNotice's title and message keys, so an Intent built for one
	 * popup fills the same fields in the other.
	 */
	public static final String POPUP_SELECTION_TITLE = "PopupTitle";
	public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
	public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
	public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";
	
	TextView textPopupTitle ,textPopupMessage;
	Button btnPopupFirst, btnPopupSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_selection);
		
		Intent incomeIntent = getIntent();
		String title = incomeIntent.getStringExtra(POPUP_SELECTION_TITLE);
		String msg = incomeIntent.getStringExtra(POPUP_SELECTION_MESSAGE);
		String first = incomeIntent.getStringExtra(POPUP_SELECTION_BUTTON1);
		String second = incomeIntent.getStringExtra(POPUP_SELECTION_BUTTON2);
		
		initView();
		setBtnClickListener();
		
		
		textPopupTitle.setText(title);
		textPopupMessage.setText(msg);
		btnPopupFirst.setText(first);
		btnPopupSecond.setText(second);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	/**
	 * Same exit transition as the other popups: no entry animation for the next screen, fade_out
	 * for this one.
	 */
	public void finish() {
	 	super.finish();
	 	overridePendingTransition(0, R.anim.fade_out);
	}
	
	private void initView() {
		textPopupTitle = (TextView)findViewById(R.id.textPopupTitle);
		textPopupMessage = (TextView)findViewById(R.id.textPopupMessage);			
		btnPopupFirst = (Button)findViewById(R.id.btnPopupFirst);
		btnPopupSecond = (Button)findViewById(R.id.btnPopupSecond);
		MApp.getMAppContext().setBoldFontToView(textPopupTitle);
		MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
	}
	
	private void setBtnClickListener() {
		btnPopupFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
	    			// A caller reading this flag should first check for RESULT_OK, since the Back
	    			// path sends no Intent and so no value.
	    			data.putExtra(POPUP_SELECTION_RESULT, true);
	    			setResult(RESULT_OK, data);
	    			finish();
			}
		});
		
		btnPopupSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
	    			data.putExtra(POPUP_SELECTION_RESULT, false);
	    			setResult(RESULT_OK, data);
	    			finish();				
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the key-down of Back is consumed; returning true stops the default handling from
	    // also finishing the activity.
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
	    	setResult(RESULT_CANCELED);
			finish();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}	
	

}
