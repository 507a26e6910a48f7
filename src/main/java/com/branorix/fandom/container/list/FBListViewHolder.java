/*
 * Shows one HouseAd in a list row, or hides the ad block when there is none. setData fills the
 * title, description, social text, button label, icon and main image, and remembers the ad's
 * move_url. A tap anywhere on the row goes to the listener given to the constructor, with the
 * adapter position, as long as that stored URL is not null.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.HouseAdClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.model.Common.HouseAd;
import com.branorix.fandom.view.custom.DynamicImageView;

public class FBListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    RelativeLayout layoutAdClicker;
    ImageView imgAdIcon;
    TextView textAdTitle;
    TextView textAdDescription;
    TextView textAdSocial;
    Button btnMoveToMarket;
    DynamicImageView imgAdContent;
    RelativeLayout layoutAdChoice;
    public HouseAdClickListener clickListener;

    /**
     * Starts empty, is replaced on each non-null bind, and is kept as it was when a null ad is
     * bound.
     */
    String move_url = "";

    public FBListViewHolder(View itemView, HouseAdClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        initView(itemView);
    }

    public void initView(View view){

        layoutAdClicker = (RelativeLayout)view.findViewById(R.id.layoutAdClicker);
        layoutAdChoice = (RelativeLayout)view.findViewById(R.id.layoutAdChoice);
        imgAdIcon = (ImageView)view.findViewById(R.id.imgAdIcon);
        textAdTitle = (TextView)view.findViewById(R.id.textAdTitle);
        textAdDescription = (TextView)view.findViewById(R.id.textAdDescription);
        textAdSocial = (TextView)view.findViewById(R.id.textAdSocial);
        btnMoveToMarket = (Button)view.findViewById(R.id.btnMoveToMarket);
        imgAdContent = (DynamicImageView)view.findViewById(R.id.imgAdContent);
        MApp.getMAppContext().setNormalFontToView(textAdDescription, textAdSocial, btnMoveToMarket);
        MApp.getMAppContext().setBoldFontToView(textAdTitle);
    }

    public void setData(HouseAd houseAd, Context mContext){

        // A null ad collapses the whole clicker layout, and the other fields are left untouched.
        if(houseAd == null){
            layoutAdClicker.setVisibility(View.GONE);
        }else{
            layoutAdClicker.setVisibility(View.VISIBLE);

            move_url = houseAd.move_url;

            imgAdContent.setVisibility(View.VISIBLE);

            textAdSocial.setText(houseAd.house_social);
            btnMoveToMarket.setText(houseAd.house_action);
            textAdTitle.setText(houseAd.house_name);
            textAdDescription.setText(houseAd.house_desc);
            GlideApp.with(mContext).load(houseAd.icon_url).into(imgAdIcon);

            // contentEquals is an exact, case-sensitive match, so "GIF" takes the static branch.
            if(houseAd.img_type.contentEquals("gif")){
                // replace changes every "jpg" in the URL; for example ".../banner.jpg" becomes
                // ".../banner.gif".
                String gifurl = houseAd.img_url.replace("jpg","gif");
                GlideApp.with(mContext).asGif().load(gifurl).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)) .into(imgAdContent);
            }else {
                GlideApp.with(mContext).load(houseAd.img_url).transition(DrawableTransitionOptions.withCrossFade()).into(imgAdContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The initial "" passes this check, so a row tapped before any ad is bound still reaches
        // the listener.
        if(move_url != null){
            clickListener.onItemClick(getAdapterPosition(),v);
        }
    }
}
