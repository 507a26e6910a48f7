/*
 * Shows one member tag's text, tinted pink when the entry is selected and gray otherwise. A tap on
 * the row reports its adapter position to the list listener.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MemberTagData;

public class TagListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;

    TextView textIdol;

    public TagListViewHolder(View itemView, MainListClickListener listener) {
        super(itemView);
        clickListener = listener;
        itemView.setOnClickListener(this);

        initView(itemView);

        setBtnClickListener();

    }

    public void initView(View view){
        textIdol = (TextView)view.findViewById(R.id.textIdol);
        MApp.getMAppContext().setNormalFontToView(textIdol);

    }

    public void setData(MemberTagData data, Context context){

        textIdol.setText(data.member_tag);

        // Only selected == 1 counts as selected; 0 or any other value gets gray, which also resets
        // a recycled row that was pink.
        if(data.selected==1){
            textIdol.setTextColor(UtilManager.getColor(context, R.color.color_pink_bar));
        }else{
            textIdol.setTextColor(UtilManager.getColor(context, R.color.color_gray));
        }
    }

    public void setBtnClickListener(){

    }

    @Override
    public void onClick(View view) {
        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
