/*
 * Binds one FollowData to a follow row, showing the nickname and a circle-cropped profile image. A
 * tap on the row goes to the listener from the constructor, with the row's current adapter
 * position.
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
import com.branorix.fandom.container.listener.FollowListClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.model.Common.FollowData;

public class FollowingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public FollowData followingData;
    Context mContext;
    public FollowListClickListener fclickListener;

    ImageView imgProfile;
    TextView textNickname;

    public FollowingListViewHolder(View itemView, FollowListClickListener clickListener) {
        super(itemView);
        this.fclickListener = clickListener;
        itemView.setOnClickListener(this);

        textNickname = (TextView)itemView.findViewById(R.id.textNickname);
        imgProfile = (ImageView)itemView.findViewById(R.id.imgProfile);
        MApp.getMAppContext().setNormalFontToView(textNickname);
    }

    /**
     * Keeps the item and the context so the bound item can be read back after a click.
     */
    public void setData(FollowData item, Context context) {
        followingData = item;
        mContext = context;

        textNickname.setText(item.getNickname());
        GlideApp.with(context)
                .load(item.getProfile_url())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imgProfile);
    }


    @Override
    public void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being laid out
        // again.
        fclickListener.onItemClick(getAdapterPosition(),v);
    }
}
