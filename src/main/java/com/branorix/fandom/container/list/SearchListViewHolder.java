/*
 * Shows one search-result row with a rank label, nickname, heart count and round profile picture,
 * and reports clicks by adapter position to the list listener.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.model.Common.RankData;

import java.text.DecimalFormat;

public class SearchListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textRankNickname;
    TextView textHeart;
    TextView textRankNum;
    ImageView imgRankProfile;

    Context mContext;

    public MainListClickListener clickListener;
    public SearchListViewHolder(View itemView, MainListClickListener listener) {
        super(itemView);
        clickListener = listener;
        itemView.setOnClickListener(this);

        textRankNickname = (TextView) itemView.findViewById(R.id.textRankNickname);
        textHeart = (TextView) itemView.findViewById(R.id.textHeart);
        textRankNum = (TextView) itemView.findViewById(R.id.textRankNum);
        imgRankProfile = (ImageView)itemView.findViewById(R.id.imgRankProfile);


        MApp.getMAppContext().setNormalFontToView(textRankNum, textRankNickname, textHeart);

    }

    /**
     * Unlike the rank list row, the label comes from the item's rank rather than its position, so
     * sorting or inserting does not change what a row shows.
     */
    public void setData(RankData likeData, Context context){
        mContext = context;
        DecimalFormat myFormatter = new DecimalFormat("###,###");
        String output;
        // Ranks above zero are grouped by thousands and followed by the rank unit string, so 1500
        // becomes "1,500" plus the unit. A rank of zero or below shows "-".
        if(likeData.getRank()>0){
            String strRankNum = myFormatter.format(likeData.getRank()) + mContext.getString(R.string.profile_rank_unit);

            textRankNum.setText(strRankNum);
        }else{
            textRankNum.setText("-");
        }


        textRankNickname.setText(likeData.getNickname());
        // Heart counts use the same grouping, so 20000 shows as 20,000.
        output = myFormatter.format(likeData.getHeart());
        textHeart.setText(output);

        GlideApp.with(context)
                .load(likeData.getProfile_url())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))

                .into(imgRankProfile);

    }

    @Override
    public void onClick(View view) {

        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
