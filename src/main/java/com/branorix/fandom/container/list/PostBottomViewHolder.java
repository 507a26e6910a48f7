/*
 * Fills the post info row with the author's nickname and the formatted post date. Both values come
 * from the shared DataManager.postData, not from the bound MediaData, which only decides whether
 * the row is filled. DataManager.postData must therefore be set before this row binds.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.model.Common.MediaData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PostBottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;

    TextView textProfile, textDate;

    Context mContext;

    public PostBottomViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);


        textProfile = (TextView) itemView.findViewById(R.id.textProfile);
        textDate = (TextView) itemView.findViewById(R.id.textDate);

        MApp.getMAppContext().setNormalFontToView(
                textProfile,
                textDate
        );

    }


    public void setData(MediaData mediaData, Context context) {
        this.mContext = context;

        // Only the marker entry with media_id -1 fills the views; any other entry leaves them as
        // they were.
        if (mediaData.media_id == -1) {

            // The stored date must match yyyy-MM-dd HH:mm:ss; a value that fails to parse is
            // replaced by the current time, so the row then shows the present moment instead of
            // the post time.
            SimpleDateFormat simpleDateFormatTmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date;
            try {
                date = simpleDateFormatTmp.parse(DataManager.postData.date);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }

            // The output follows the date_pattern string resource in the default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    context.getString(R.string.date_pattern), Locale.getDefault()
            );
            textDate.setText(simpleDateFormat.format(date));
            textProfile.setText(DataManager.postData.nickname);
        }

    }


    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }


}
