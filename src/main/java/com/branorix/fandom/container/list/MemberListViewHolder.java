/*
 * Shows one member tag as a single line of text in a RecyclerView row and passes taps on the whole
 * row to the shared click listener along with the row's adapter position. The constructor finds
 * the text view once and applies the app's normal font, so setData only has to swap the text on
 * each bind.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.model.Common.MemberTagData;

public class MemberListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public MainListClickListener clickListener;

    TextView textMember;

    public MemberListViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();

    }

    public void initView(View v){

        textMember = v.findViewById(R.id.textMember);
        MApp.getMAppContext().setNormalFontToView(textMember);

    }

    public void setData(MemberTagData memberTagData, Context context){
        textMember.setText(memberTagData.member_tag);

    }


    public void setBtnClickListener(){
    }



    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
        // or before layout, and that value is passed on unchanged.
        clickListener.onItemClick(getAdapterPosition(),v);
    }
}
