/*
 * Lets the user type a text block and choose its size, colour, alignment and weight, then returns
 * the text and those settings as an activity result. onCreate reads the flag, position, value and
 * options extras. In edit mode it parses the options string; otherwise it uses defaults.
 * setOptions then applies the current values to the views. Each style button changes one option
 * field and updates the preview at once, and confirm returns the text with the options packed as
 * size_color_sort_font under the same extra keys.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;

public class EditorTextActivity extends BaseActivity {

	public static final String TAG = "EditorTextActivity";
	
	public static final String EDIT_FLAG = "EditFlag";
	public static final String EDIT_POSITION = "EditPosition";
	public static final String EDIT_VALUE = "EditValue";
	/**
	 * Carries the style settings as one underscore-joined string, e.g. 18_2000_1_1 for 18 sp,
	 * blue, centred, bold.
	 */
	public static final String EDIT_OPTIONS = "EditOptions";
	
	Button btnBack;
	Button btnConfirm;
	Button btnSize;
	Button btnColor;
	Button btnSort;
	Button btnFont;

	Button btnSelectBlack;
	Button btnSelectBlue;
	Button btnSelectRed;
	Button btnSelectYellow;
	Button btnSelectGray;
	
	
	TextView textTitle;
	TextView textSize;
	
	ImageView imgSort;
	ImageView imgType;
	ImageView imgColor;
	
	EditText editText;
	
	RelativeLayout layoutSelectColor;
	RelativeLayout editorTextLayout;
	
	int flag = 0;
	int position = -1;
	
	/**
	 * Current style state, written into the result on confirm: a size in sp, a colour code from
	 * 1000 to 5000, a Gravity value for alignment, and 0 for normal or 1 for bold.
	 */
	int optionSize;
	int optionColor;
	int optionSort;
	int optionFont;
	
	String text;
	String options;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_write_text);
	    
	    initView();
	    setBtnClickListener();
	    
	    Intent i = getIntent();
	    flag = i.getIntExtra(EDIT_FLAG, -1);
	    position = i.getIntExtra(EDIT_POSITION, -1);
	    // Any flag other than 0, including the -1 returned when the extra is missing, reads the
	    // value and options extras.
	    if ( flag != 0 ) {
	    	text = i.getStringExtra(EDIT_VALUE);
	    	editText.setText(text);
	    	
	    	options = i.getStringExtra(EDIT_OPTIONS);
	    	// Expects at least four underscore-separated integers in size, colour, sort, font
	    	// order; e.g. 22_3000_5_0 gives size 22, red, right-aligned, normal.
	    	String[] so = options.split("_");
	    	
	    	optionSize = Integer.valueOf(so[0]);
	    	optionColor = Integer.valueOf(so[1]);
	    	optionSort = Integer.valueOf(so[2]);
	    	optionFont = Integer.valueOf(so[3]);
	    } else {
	    	// New text defaults to 14 sp, black, left-aligned (Gravity LEFT is 3) and normal
	    	// weight.
	    	optionSize = 14;
	    	optionColor = 1000;
	    	optionSort = 3;
	    	optionFont = 0;
	    }
	    // Runs after both branches so the views match the option fields before any button is
	    // pressed.
	    setOptions();
	}
	
	@Override
	public void finish() {
		super.finish();
	
		overridePendingTransition(0, R.anim.fade_out);

	}
	 
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();

		
	}
	
	
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	
	
	private void initView() {
		editorTextLayout = (RelativeLayout)findViewById(R.id.editorTextLayout);
	    
	    btnBack = (Button)findViewById(R.id.btnBack);
	    btnConfirm = (Button)findViewById(R.id.btnConfirm);
	    btnSize = (Button)findViewById(R.id.btnSize);
	    btnColor = (Button)findViewById(R.id.btnColor);
	    btnSort = (Button)findViewById(R.id.btnSort);
	    btnFont = (Button)findViewById(R.id.btnFont);
	    
	    textTitle = (TextView)findViewById(R.id.textTitle);
	    textSize = (TextView)findViewById(R.id.textSize);
	    
	    imgSort = (ImageView)findViewById(R.id.imgSort);
	    imgType = (ImageView)findViewById(R.id.imgType);
	    imgColor = (ImageView)findViewById(R.id.imgColor);
	    
	    editText = (EditText)findViewById(R.id.editText);
	    // Gives the text field focus as soon as the screen opens.
	    editText.requestFocus();
	    
	    layoutSelectColor = (RelativeLayout)findViewById(R.id.layoutSelectColor);
	    
	    btnSelectBlack = (Button)findViewById(R.id.btnSelectBlack);
	    btnSelectBlue = (Button)findViewById(R.id.btnSelectBlue);
	    btnSelectRed = (Button)findViewById(R.id.btnSelectRed);
	    btnSelectYellow = (Button)findViewById(R.id.btnSelectYellow);
	    btnSelectGray = (Button)findViewById(R.id.btnSelectGray);
	    
	    MApp.getMAppContext().setNormalFontToView(textTitle,textSize);

	}
	
	private void setBtnClickListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});	    

	    btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Empty text is rejected with a warning toast and nothing is returned.
				if ( editText.getText().toString().length() < 1 ) {
					Toast.makeText(getApplicationContext() , R.string.write_warn_contents_text , Toast.LENGTH_SHORT).show();
					return;
				}
	
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				Intent i = new Intent();
				i.putExtra(EDIT_FLAG, flag);
				i.putExtra(EDIT_POSITION, position);
				i.putExtra(EDIT_VALUE, editText.getText().toString());
				// Packs the options in the same order onCreate parses them, so this result can be
				// passed back in unchanged for a later edit.
				i.putExtra(EDIT_OPTIONS, optionSize+"_"+optionColor+"_"+optionSort+"_"+optionFont);
				setResult(RESULT_OK , i);
				finish();

				
			}
		});	    

	    btnSize.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
			public void onClick(View arg0) {

				// Cycles 12, 14, 18, 22, 25 and back to 12; a size outside this list stays
				// unchanged but is still reapplied below.
				if ( optionSize == 12 ) {
					optionSize = 14;
				} else if ( optionSize == 14 ) {
					optionSize = 18;
				} else if ( optionSize == 18 ) {
					optionSize = 22;
				} else if ( optionSize == 22 ) {
					optionSize = 25;
				} else if ( optionSize == 25 ) {
					optionSize = 12;
				}
				
				// The size label is drawn at the chosen size as well, as a sample.
				editText.setTextSize( TypedValue.COMPLEX_UNIT_SP ,optionSize );
				textSize.setTextSize( TypedValue.COMPLEX_UNIT_SP ,optionSize );
				textSize.setText(String.valueOf(optionSize));
				
			}
		});	    
	    
	    btnColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Toggles the colour palette; each colour button below hides it again.
				if ( layoutSelectColor.getVisibility() == View.GONE )
					layoutSelectColor.setVisibility(View.VISIBLE);
				else
					layoutSelectColor.setVisibility(View.GONE);
				
			}
		});	    

	    btnSelectBlack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				layoutSelectColor.setVisibility(View.GONE);
				// Each colour button stores its code, 1000 to 5000, and setOptions maps the same
				// code back to the same colour and icon.
				optionColor = 1000;
				
				UtilManager.ELog(TAG, "OptionColor:"+optionColor);
				
				imgColor.setImageResource(R.drawable.write_text_color_black);
				editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_black));				
				
			}
		});	    

	    btnSelectBlue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				layoutSelectColor.setVisibility(View.GONE);
				optionColor = 2000;
				
				UtilManager.ELog(TAG, "OptionColor:"+optionColor);
				
				imgColor.setImageResource(R.drawable.write_text_color_blue);
				editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_blue));				
				
			}
		});	    

	    btnSelectRed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				

				layoutSelectColor.setVisibility(View.GONE);
				optionColor = 3000;
				
				UtilManager.ELog(TAG, "OptionColor:"+optionColor);
				
				imgColor.setImageResource(R.drawable.write_text_color_red);
				// The red button uses the pink colour resource with the red icon, matching what
				// setOptions does for 3000.
				editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_pink));				
				
			}
		});	    

	    btnSelectYellow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				layoutSelectColor.setVisibility(View.GONE);
				optionColor = 4000;
				
				UtilManager.ELog(TAG, "OptionColor:"+optionColor);
				
				imgColor.setImageResource(R.drawable.write_text_color_yellow);
				editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_yellow));				
				
			}
		});	    
	    
	    btnSelectGray.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				layoutSelectColor.setVisibility(View.GONE);
				optionColor = 5000;
				
				UtilManager.ELog(TAG, "OptionColor:"+optionColor);
				
				imgColor.setImageResource(R.drawable.write_text_color_gray);
				editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_dark_gray));				
				
			}
		});	   
	    
	    btnSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Cycles left (3), centre (1) and right (5), which are Gravity's LEFT,
				// CENTER_HORIZONTAL and RIGHT values, and shows the icon for each new value.
				if ( optionSort == 3 ) {
					optionSort = 1;
					imgSort.setImageResource(R.drawable.write_text_sort_center);
				} else if ( optionSort == 1 ) {
					optionSort = 5;
					imgSort.setImageResource(R.drawable.write_text_sort_right);
				} else if ( optionSort == 5 ) {
					optionSort = 3;
					imgSort.setImageResource(R.drawable.write_text_sort_left);
				}
					
				// The stored number is passed straight in as the gravity, so it must stay a valid
				// Gravity value.
				editText.setGravity(optionSort);
				
			}
		});	    

	    btnFont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Toggles between normal (0) and bold (1); any other value is left as it is.
				if ( optionFont == 0 ) {
					optionFont = 1;
					imgType.setImageResource(R.drawable.write_text_type_bold);
					MApp.getMAppContext().setBoldFontToView(editText);
				} else if ( optionFont == 1 ) {
					optionFont = 0;
					imgType.setImageResource(R.drawable.write_text_type_normal);
					MApp.getMAppContext().setNormalFontToView(editText);
				}
				 
				
			}
		});	    
		
		
	}
	
	/**
	 * Sets the size label and the text field from the option fields, then applies colour, gravity
	 * and font; onCreate calls it once after reading or defaulting the options.
	 */
	public void setOptions() {
		
		textSize.setTextSize( TypedValue.COMPLEX_UNIT_SP ,optionSize );
		textSize.setText(String.valueOf(optionSize));
		
		editText.setTextSize( TypedValue.COMPLEX_UNIT_SP ,optionSize );
		
		// The colour indicator starts at black; each other colour below sets its own drawable.
		imgColor.setImageResource(R.drawable.write_text_color_black);
		// Each colour code has a second case label, an R.dimen resource id. A value matching
		// neither label leaves the text colour unchanged and the icon black.
		switch (optionColor) {
		case 1000:
		case R.dimen.abc_text_size_body_1_material:
			editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_black));	
			break;
		case 2000:
		case R.dimen.abc_text_size_display_2_material:
			editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_blue));	
			imgColor.setImageResource(R.drawable.write_text_color_blue);
			break;
		case 3000:
		case R.dimen.item_touch_helper_swipe_escape_max_velocity:
			editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_pink));	
			imgColor.setImageResource(R.drawable.write_text_color_red);
			break;
		case 4000:
		case R.dimen.notification_top_pad_large_text:
			editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_yellow));	
			imgColor.setImageResource(R.drawable.write_text_color_yellow);
			break;
		case 5000:
		case R.dimen.abc_text_size_title_material_toolbar:
			editText.setTextColor(UtilManager.getColor(getApplicationContext(),R.color.color_dark_gray));	
			imgColor.setImageResource(R.drawable.write_text_color_gray);
			break;
		}
		
		// optionSort is used directly as the Gravity value, as in the sort button.
		editText.setGravity(optionSort);
		
		// Any font value other than 0 is shown bold.
		if ( optionFont == 0 ) {
			MApp.getMAppContext().setNormalFontToView(editText);
		} else {
			MApp.getMAppContext().setBoldFontToView(editText);
		}

	}
	
	
}
