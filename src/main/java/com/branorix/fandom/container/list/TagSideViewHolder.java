/*
 * Shows one tag label, adds a spacer before the first row, and reports taps through a listener
 * shared by every holder.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.TagClickListener;
import com.branorix.fandom.model.Common.TagData;

public class TagSideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    View firstSpace;
    TextView textTag;

    public static TagClickListener clickListener;

    /**
     * Holds the item from the last bind, so code holding the holder can read which tag it shows.
     */
    public TagData tagData;

    public TagSideViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        firstSpace = itemView.findViewById(R.id.firstSpace);

        textTag = (TextView) itemView.findViewById(R.id.textTag);

        MApp.getMAppContext().setNormalFontToView(textTag);
    }

    public void setData(TagData data, Context context){
        tagData = data;

        textTag.setText(data.getTag());


        // Only position 0 shows the spacer; other rows hide it, which also clears it on a recycled
        // holder.
        if(getAdapterPosition()==0){
            firstSpace.setVisibility(View.VISIBLE);
        }else{
            firstSpace.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
