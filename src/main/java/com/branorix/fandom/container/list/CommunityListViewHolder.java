/*
 * Binds one post row: title, author, relative time, comment and heart counts, and an optional
 * content image. A tap anywhere on the row goes to the MainListClickListener with the current
 * adapter position. The bound PostData stays in a public field, so code holding the holder can
 * read the post behind it.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.view.custom.SquareImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommunityListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;
    TextView textTitle;
    TextView textNickname;
    TextView textDate;
    TextView textComment;
    TextView textHeart;
    SquareImageView imgContents;

    public PostData postData;

    public CommunityListViewHolder(View itemView, MainListClickListener listener) {
        super(itemView);
        this.clickListener = listener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View itemView) {
        textNickname = (TextView) itemView.findViewById(R.id.textNickname);
        textDate = (TextView) itemView.findViewById(R.id.textDate);
        textTitle = (TextView) itemView.findViewById(R.id.textTitle);
        textComment = (TextView) itemView.findViewById(R.id.textComment);
        textHeart = (TextView) itemView.findViewById(R.id.textHeart);
        imgContents = (SquareImageView) itemView.findViewById(R.id.imgContents);
        MApp.getMAppContext().setNormalFontToView(textTitle, textNickname, textDate, textComment, textHeart);
    }

    public void setData(PostData data, Context context) {

        postData = data;
        String title = data.title;

        // Only non-Korean locales get the English wording. A title like "user의 사진" becomes "user's
        // Photo", while titles without that suffix pass through unchanged.
        if (title.contains("의 사진") && !context.getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
            title= title.replace("의 사진", "'s Photo");
        }

        textTitle.setText(title);

        textNickname.setText(data.nickname);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(data.date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that cannot be parsed is treated as now, so the row still binds, with a
            // near-zero age.
            parsedDate = new Date();
        }
        Date currentDate = new Date();

        long diff = UtilManager.getDiffDate(parsedDate, currentDate);

        textDate.setText(UtilManager.getBeforeTime(context, diff));

        // Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567"
        // in an English locale. The same format is reused below for the heart count.
        DecimalFormat df = new DecimalFormat("###,###");
        String temp = df.format(data.comment);
        textComment.setText(temp);
        temp = df.format(data.star);
        textHeart.setText(temp);
        // The image shows only for a non-empty URL while the "photo_enable" preference is on,
        // which defaults to true. Otherwise the view is hidden, so a recycled row does not keep
        // the previous post's image.
        if(data.image_url != null && data.image_url.length() > 0 &&
                MApp.getMAppContext().getDataManager().getPrefBoolean("photo_enable", true)) {
            imgContents.setVisibility(View.VISIBLE);
            GlideApp.with(context).load(data.image_url).into(imgContents);
        } else {
            imgContents.setVisibility(View.GONE);
        }


    }

    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
