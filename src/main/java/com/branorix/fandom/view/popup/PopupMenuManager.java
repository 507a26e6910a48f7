/*
 * Shows a post menu with a close button, a delete button and four move buttons, and reports the
 * choice to the activity that started it for a result. onCreate inflates the layout, then initView
 * binds and styles the views, then setBtnClickListener wires them. That order matters: the lookups
 * need the inflated layout, and the listeners need the bound fields. Each action button returns
 * RESULT_OK with one int under POPUP_MENU_RESULT and finishes, while close and Back return
 * RESULT_CANCELED with no data.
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

public class PopupMenuManager extends BaseActivity {

	public static final String POPUP_MENU_RESULT = "PopupPostMenuResult";
	public static final String POPUP_MENU_SELECT = "PopupPostMenuSelect";
	/**
	 * Result codes put under POPUP_MENU_RESULT: delete is 0, and the move buttons map in order to
	 * 1 through 4, so btnMove2 sends 3.
	 */
	public static final int POPUP_MENU_DELETE = 0;
	public static final int POPUP_MENU_MOVE_0 = 1;
	public static final int POPUP_MENU_MOVE_1 = 2;
	public static final int POPUP_MENU_MOVE_2 = 3;
	public static final int POPUP_MENU_MOVE_3 = 4;
		
	Button btnClose,btnDelete, btnMove0, btnMove1, btnMove2, btnMove3;
	TextView textTitle;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_manager_menu);
		
		initView();
		setBtnClickListener();
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Runs after super.onDestroy, handing the whole view tree under the window's decor view to
		// RecycleUtils.recursiveRecycle and then requesting a garbage collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	/**
	 * The 0 enter animation leaves the next screen without its own entry animation while this one
	 * plays fade_out; every exit path below goes through here.
	 */
	public void finish() {
	 	super.finish();
	 	overridePendingTransition(0, R.anim.fade_out);
	}
	
	private void initView() {
		textTitle = (TextView)findViewById(R.id.textPostMenu);
		btnClose = (Button)findViewById(R.id.btnClose);
		btnDelete = (Button)findViewById(R.id.btnDelete);
		btnMove0 = (Button)findViewById(R.id.btnMove0);
		btnMove1 = (Button)findViewById(R.id.btnMove1);
		btnMove2 = (Button)findViewById(R.id.btnMove2);
		btnMove3 = (Button)findViewById(R.id.btnMove3);

		// Gives every bound view the app's normal font, so a view added to the lookups above also
		// has to be listed here to match.
		MApp.getMAppContext().setNormalFontToView(textTitle, btnClose, btnDelete, btnMove0, btnMove1, btnMove2, btnMove3);
	}
	
	private void setBtnClickListener() {

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel carries no Intent, so the caller has to check the result code before
				// reading POPUP_MENU_RESULT.
				setResult(RESULT_CANCELED);
				finish();				
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		    		data.putExtra(POPUP_MENU_RESULT, POPUP_MENU_DELETE);
		    		setResult(RESULT_OK, data);
				finish();				
			}
		});
		
		btnMove0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		    		data.putExtra(POPUP_MENU_RESULT, POPUP_MENU_MOVE_0);
		    		setResult(RESULT_OK, data);
				finish();				
			}
		});
		
		btnMove1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		    		data.putExtra(POPUP_MENU_RESULT, POPUP_MENU_MOVE_1);
		    		setResult(RESULT_OK, data);
				finish();				
			}
		});
		
		btnMove2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		    		data.putExtra(POPUP_MENU_RESULT, POPUP_MENU_MOVE_2);
		    		setResult(RESULT_OK, data);
				finish();				
			}
		});
		
		btnMove3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		    		data.putExtra(POPUP_MENU_RESULT, POPUP_MENU_MOVE_3);
		    		setResult(RESULT_OK, data);
				finish();				
			}
		});		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the key-down of Back is handled and consumed by returning true, so the default back
	    // handling does not also run; it cancels the same way as btnClose, and other keys go to
	    // the superclass.
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
	    	setResult(RESULT_CANCELED);
			finish();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
