/*
 * Shows a popup menu of actions on a post or comment and returns the chosen action to the caller.
 * The caller passes a menu type as an int extra under POPUP_MENU_SELECT, and onCreate hides the
 * buttons that do not apply to that type. Each action button returns RESULT_OK with an extra under
 * POPUP_MENU_RESULT holding one of the four action constants. The close button and the back key
 * return RESULT_CANCELED with no data.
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
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.view.activity.BaseActivity;

public class PopupMenu extends BaseActivity {

    /**
     * These strings are the intent extra keys. The caller reads the chosen action back as an int
     * from 0 to 3 under POPUP_MENU_RESULT.
     */
    public static final String POPUP_MENU_SELECT = "PopupPostMenuSelect";
    public static final String POPUP_MENU_RESULT = "PopupPostMenuResult";
    public static final int POPUP_MENU_MODIFY = 0;
    public static final int POPUP_MENU_DELETE = 1;
    public static final int POPUP_MENU_SCRAP = 2;
    public static final int POPUP_MENU_REPORT = 3;

    TextView textTitle;
    Button btnClose;
    Button btnModify;
    Button btnDelete;
    Button btnReport;
    Button btnScrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_comment_menu);
        // Defaults to 0 when the caller passes no type. Type 0 keeps modify and delete, types 1
        // and any unlisted value keep only report, types 2 and 4 keep only delete, and type 3
        // keeps report and scrap. Close is visible for every type.
        int menu_type = getIntent().getIntExtra(POPUP_MENU_SELECT, 0);
        initView();
        setBtnClickListener();
        // The menu type decides which actions are offered
        if(menu_type == 0) {
            btnReport.setVisibility(View.GONE);
            btnScrap.setVisibility(View.GONE);
        }else if(menu_type == 1){
            btnDelete.setVisibility(View.GONE);
            btnModify.setVisibility(View.GONE);
            btnScrap.setVisibility(View.GONE);
        }else if(menu_type == 2){
            btnModify.setVisibility(View.GONE);
            btnReport.setVisibility(View.GONE);
            btnScrap.setVisibility(View.GONE);
        }else if(menu_type == 3){
            btnDelete.setVisibility(View.GONE);
            btnModify.setVisibility(View.GONE);
        }else if(menu_type == 4){
            btnModify.setVisibility(View.GONE);
            btnReport.setVisibility(View.GONE);
            btnScrap.setVisibility(View.GONE);
        }else{
            btnDelete.setVisibility(View.GONE);
            btnModify.setVisibility(View.GONE);
            btnScrap.setVisibility(View.GONE);
        }

        // Runs after the per-type hiding, so in admin mode delete is shown for every menu type,
        // including those that hid it.
        if(Definition.ADMIN_MODE){
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the view tree only after the superclass teardown has run.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() directly for the fade-out to replace the default exit
        // animation.
        overridePendingTransition(0,R.anim.fade_out);
    }

    private void initView(){
        textTitle = (TextView)findViewById(R.id.textPostMenu);
        btnClose = (Button)findViewById(R.id.btnClose);
        btnModify = (Button)findViewById(R.id.btnModify);
        btnDelete = (Button)findViewById(R.id.btnDelete);
        btnReport = (Button)findViewById(R.id.btnReport);
        btnScrap = (Button)findViewById(R.id.btnScrap);

        MApp.getMAppContext().setNormalFontToView(textTitle, btnClose, btnModify, btnDelete, btnReport, btnScrap);
    }

    private void setBtnClickListener(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu.this.setResult(RESULT_CANCELED);
                PopupMenu.this.finish();
            }
        });
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller tells the actions apart only by this int extra, because every action
                // returns the same RESULT_OK code.
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_MODIFY);
                PopupMenu.this.setResult(RESULT_OK, intent);
                PopupMenu.this.finish();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_DELETE);
                PopupMenu.this.setResult(RESULT_OK, intent);
                PopupMenu.this.finish();
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_REPORT);
                PopupMenu.this.setResult(RESULT_OK, intent);
                PopupMenu.this.finish();
            }
        });
        btnScrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_SCRAP);
                PopupMenu.this.setResult(RESULT_OK, intent);
                PopupMenu.this.finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key's down event and returns the same RESULT_CANCELED as the
        // close button; other keys get the default handling.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
