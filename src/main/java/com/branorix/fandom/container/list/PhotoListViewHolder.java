/*
 * Binds one post to a square grid cell: the star and comment counts as grouped numbers, and the
 * post image loaded through Glide with a center crop. The bound post is kept in postData, and taps
 * on the cell are passed on with the adapter position.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.view.custom.SquareImageView;

import java.text.DecimalFormat;

public class PhotoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public MainListClickListener clickListener;
    public PostData postData;

    TextView textComment, textHeart;
    SquareImageView imgContents;

    public PhotoListViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();

    }

    public void initView(View v){
        textComment = (TextView) v.findViewById(R.id.textComment);
        textHeart = (TextView) v.findViewById(R.id.textHeart);
        imgContents = v.findViewById(R.id.imgContents);


        MApp.getMAppContext().setNormalFontToView(
                textComment,
                textHeart
        );
    }

    public void setData(PostData data, Context context){
        this.postData = data;

        // Groups digits in threes using the default locale's separator; for example, 1234567
        // becomes 1,234,567 where the separator is a comma, and 0 formats as 0.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");

        String countTxt = decimalFormat.format(data.star);
        textHeart.setText(countTxt);

        countTxt = decimalFormat.format(data.comment);
        textComment.setText(countTxt);

        // When the post has no image URL, a fallback logo URL is built from the fandom.img.url
        // system property (or the def_img_url string if the property is unset), followed by
        // media_img/ and the idol_logo string. The result is written back into the PostData, so
        // later binds of the same object skip this branch.
        if (data.image_url == null || data.image_url.length() == 0) {
            data.image_url = System.getProperty("fandom.img.url", context.getString(R.string.def_img_url)) + "media_img/" + context.getString(R.string.idol_logo);
        }

        // Glide ties the request to the context's lifecycle and replaces any earlier load into
        // imgContents, so a recycled cell does not keep loading the previous post's image.
        GlideApp.with(context).load(data.image_url)
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .into(imgContents);
    }


    public void setBtnClickListener(){
    }



    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(),v);
    }
}
