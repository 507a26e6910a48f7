/*
 * Shows one rank row with a rank label, nickname, heart count and round profile picture. The label
 * is derived from the row's position, not from the data, and clicks report that position to the
 * shared list listener.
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

public class RankListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textRankNickname;
    TextView textHeart;
    TextView textRankNum;
    ImageView imgRankProfile;

    Context mContext;

    public MainListClickListener clickListener;
    public RankListViewHolder(View itemView, MainListClickListener listener) {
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
     * Position 0 is labeled "1" followed by the rank unit string, position 4 is labeled "5", and
     * so on. Because the label follows position, rows shifted by inserts only show their new rank
     * once rebound. Heart counts are grouped by thousands, so 1234567 shows as 1,234,567 with the
     * locale's separator.
     */
    public void setData(RankData likeData, Context context){
        mContext = context;
        DecimalFormat myFormatter = new DecimalFormat("###,###");
        String output;
        String strRankNum = (getAdapterPosition()+1) + mContext.getString(R.string.profile_rank_unit);

        textRankNum.setText(strRankNum);

        textRankNickname.setText(likeData.getNickname());
        output = myFormatter.format(likeData.getHeart());
        textHeart.setText(output);

        // CircleCrop trims the profile picture to a circle before it is shown.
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
