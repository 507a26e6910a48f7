/*
 * Lets the user enter a web link, fetch a preview of it, and return the link to the caller as an
 * activity result. onCreate finds the views, wires the listeners, builds a TextCrawler with its
 * callback, and then reads the flag, position and value extras. In edit mode it fills the field
 * and triggers the check button at once. The check button normalises the scheme and asks the
 * crawler for a preview, whose callback fills the image, title and description views. Confirm
 * returns the flag, position and link text under the same extra keys, and is refused until a check
 * has run.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.RecycleUtils;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

public class EditorLinkActivity extends BaseActivity {

	public static final String TAG = "EditorLinkActivity";
	
	/**
	 * Extra keys shared by the request and result intents, so the caller gets back the same flag
	 * and position it sent.
	 */
	public static final String EDIT_FLAG = "EditFlag";
	public static final String EDIT_POSITION = "EditPosition";
	public static final String EDIT_VALUE = "EditValue";

	
	Button btnBack;
	Button btnConfirm;
	Button btnCheck;

	TextView textTitle;
	TextView textGuide;
	TextView linkURLTitle;
	TextView linkURL;
	
	ImageView imgLink;	
	
	EditText editLink;	
	RelativeLayout editorLinkLayout;
	
	/**
	 * Set by the first press of the check button and never cleared afterwards; the confirm button
	 * requires it.
	 */
	int flag = 0;
	int position = -1;
	boolean checkLink = false;
	
	

	TextCrawler textCrawler;
    LinkPreviewCallback linkPreviewCallback;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_write_link);
	    
	    initView();
	    setBtnClickListener();
	    
	    textCrawler = new TextCrawler();
	    // Callback handed to the crawler; only onPos does any work, and it uses just the first
	    // image found.
	    linkPreviewCallback = new LinkPreviewCallback() {
        	
	        @Override
	        public void onPos(SourceContent sourceContent, boolean isNull) {
	        	try {
		            if (sourceContent.getImages().size() > 0) {
		            	
		            	String url = sourceContent.getImages().get(0);
		            	
		            	// Absolute http or https image URLs are loaded as they are; any other
		            	// value gets a scheme first.
		            	if ( url.startsWith("http://") == true || url.startsWith("https://") ) {
		            		Glide.with(getApplicationContext()).load(url).transition( DrawableTransitionOptions.withCrossFade() ).into(imgLink);
		            	} else {
		            		
		            		// protocol-relative URLs only need the scheme
		            		if (url.startsWith("//") == true ) {
		            			url = "http:" + url;
		            		} else {
		            			url = "http://" + url;
		            		}
		            		Glide.with(getApplicationContext()).load(url).transition( DrawableTransitionOptions.withCrossFade() ).into(imgLink);
		            	}		            	
		            } else {
		            	imgLink.setImageResource(R.drawable.write_link);
		            }
	        	} catch (Exception e) {
	        		imgLink.setImageResource(R.drawable.write_link);
	        	}
	        	linkURLTitle.setText(sourceContent.getTitle());
	        	linkURL.setText(sourceContent.getDescription());
	        }

	        @Override
	        public void onPre() {

	        }
       
	    };
	    
	    Intent i = getIntent();
	    // A missing flag extra yields -1, which, like any nonzero value, takes the edit branch;
	    // only an explicit 0 opens an empty field.
	    flag = i.getIntExtra(EDIT_FLAG, -1);
	    position = i.getIntExtra(EDIT_POSITION, -1);
	    if ( flag != 0 ) {
	    	String link = i.getStringExtra(EDIT_VALUE);
	    	editLink.setText(link);
	    	// Starts a preview of the passed link right away, so checkLink is already true when an
	    	// existing link is edited.
	    	btnCheck.callOnClick();
	    }

		
	}
	
	@Override
	public void finish() {
		super.finish();
	
		// No enter animation; the closing screen fades out.
		overridePendingTransition(0, R.anim.fade_out);
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    // The start-up animation plays only while the layout is GONE; onAnimationStart makes it
	    // VISIBLE, so later resumes skip the animation.
	    if ( editorLinkLayout.getVisibility() == View.GONE) {
		 	Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.start_up);
	    	animation.setAnimationListener(new Animation.AnimationListener() {
		        
	            public void onAnimationStart(Animation animation) {
	            	editorLinkLayout.setVisibility(View.VISIBLE);
	            }
	            public void onAnimationRepeat(Animation animation) {
	            }
	            public void onAnimationEnd(Animation animation) {
	            }
	        });
	    	editorLinkLayout.startAnimation(animation);

	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops any pending preview request before the view tree is handed to RecycleUtils.
		textCrawler.cancel();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();

		
	}
	

	private void initView() {
	    btnBack = (Button)findViewById(R.id.btnBack);
	    btnConfirm = (Button)findViewById(R.id.btnConfirm);
	    btnCheck = (Button)findViewById(R.id.btnCheck);
	    
	    textTitle = (TextView)findViewById(R.id.textTitle);
	    textGuide = (TextView)findViewById(R.id.textGuide);
	    linkURLTitle = (TextView)findViewById(R.id.linkURLTitle);
	    linkURL = (TextView)findViewById(R.id.linkURL);
	    imgLink = (ImageView)findViewById(R.id.imgLink);
	    editLink = (EditText)findViewById(R.id.editLink);    
	    editorLinkLayout = (RelativeLayout)findViewById(R.id.editorLinkLayout);	    
	    
	    
	    MApp.getMAppContext().setNormalFontToView(textTitle, textGuide, editLink, btnCheck);

	    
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
				
				// Text shorter than 10 characters, or no check yet, is rejected with the guide
				// toast and nothing is returned.
				if ( editLink.getText().toString().length() < 10 || checkLink == false ) {
					Toast.makeText(getApplicationContext() , R.string.write_link_guide , Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				
				imm.hideSoftInputFromWindow(editLink.getWindowToken(), 0);
				
				Intent i = new Intent();
				i.putExtra(EDIT_FLAG, flag);
				i.putExtra(EDIT_POSITION, position);
				i.putExtra(EDIT_VALUE, editLink.getText().toString());
				setResult(RESULT_OK , i);
				finish();
				
			}
		});	    
	    
	    btnCheck.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				
				// Set before the preview runs, so confirm is allowed even if the preview finds
				// nothing.
				checkLink = true;
				
				String link = editLink.getText().toString();


                if ( link.startsWith("http://") == true || link.startsWith("https://") == true ) {
              	  
                } else {
              	  
                	link = "http:" + link;
	
                	if ( link.startsWith("http://") == false)
            			link = "http://" + editLink.getText().toString();
                		
                	// The field now shows the normalised link, which is also what confirm returns.
                	editLink.setText(link);
                }
          	  
                textCrawler.makePreview(linkPreviewCallback, link );
				
	            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				
				imm.hideSoftInputFromWindow(editLink.getWindowToken(), 0);
				
				
				
			}
		});
	    
	    editLink.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				 // Only the Done action is handled and consumed; other actions return false so the
				 // default handling still runs.
				 if( actionId == EditorInfo.IME_ACTION_DONE){
					 String link = editLink.getText().toString();
					 
					 if ( link == null || link.length() == 0 ) {
						 Toast.makeText(EditorLinkActivity.this, getString(R.string.write_link_guide), Toast.LENGTH_SHORT).show();
						 return true;
					 } else {
						 // Non-empty text is checked exactly as if the check button had been
						 // pressed.
						 btnCheck.callOnClick();
						 return true;
					 }
				 }else{
					 return false;
				 }

			}
		});
	    
	    
	}
	
	
	
}
