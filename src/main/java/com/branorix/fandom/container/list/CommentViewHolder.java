/*
 * Binds one comment row: nickname, relative post time, round profile picture and the comment text,
 * with a leading "@name" mention split off into its own view. Taps on the menu button, the mention
 * text, the nickname and the profile image all go to the CommentClickListener along with the row's
 * current adapter position. setData runs on every bind, and it also resets the mention view's
 * visibility, which recycled holders depend on.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.CommentClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.CommentData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    Context mContext;

    public CommentClickListener cclickListener;

    TextView textNickname;
    TextView textDate;
    TextView textComment;
    TextView textRecommentName;
    TextView textRecomment;
    CommentData commentData;
    ImageView imgProfile;
    Button btnMenu;

    public CommentViewHolder(View itemView, CommentClickListener listener) {
        super(itemView);
        this.cclickListener = listener;
        textNickname = (TextView) itemView.findViewById(R.id.textNickname);
        textDate = (TextView) itemView.findViewById(R.id.textDate);
        textComment = (TextView) itemView.findViewById(R.id.textComment);
        textRecommentName = (TextView) itemView.findViewById(R.id.textRecommentName);
        textRecomment = (TextView) itemView.findViewById(R.id.textRecomment);
        imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
        btnMenu = (Button) itemView.findViewById(R.id.btnMenu);
        MApp.getMAppContext().setNormalFontToView(textNickname, textDate, textComment, textRecomment, textRecommentName);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects moves made since binding, and
                // it may be RecyclerView.NO_POSITION (-1) while the list is updating.
                cclickListener.onItemMenu(getAdapterPosition(), v);
            }
        });

        textRecomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cclickListener.onItemType(getAdapterPosition(), 1);
            }
        });

        textNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname and the picture report the same profile event with the same
                // arguments, so both taps lead to the same handling.
                cclickListener.onItemProfile(getAdapterPosition(), 1);
            }
        });
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cclickListener.onItemProfile(getAdapterPosition(), 1);
            }
        });
    }

    public void setData(CommentData data, Context context) {
        mContext = context;
        commentData = data;

        textNickname.setText(data.nickname);
        // The stored date must match this pattern, e.g. "yyyy-MM-dd HH:mm:ss" field by field, and
        // it is read in the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(data.date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that cannot be parsed falls back to now, so the difference computed below is
            // near zero and the bind still completes.
            parsedDate = new Date();
        }
        Date currentDate = new Date();

        long diff = UtilManager.getDiffDate(parsedDate, currentDate);

        textDate.setText(UtilManager.getBeforeTime(mContext, diff));

        GlideApp.with(mContext)
                .load(data.profile_url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imgProfile);

        String displayComment = data.comment;
        // A comment such as "@user see this" shows "@user" in the mention view and "see this" as
        // the body. With no space, as in "@user", the whole text becomes the name, the replace
        // finds nothing, and the body also reads "@user".
        if (data.comment.startsWith("@")) {
            String name = data.comment.split(" ")[0];
            textRecommentName.setText(name);
            textRecommentName.setVisibility(View.VISIBLE);
            displayComment = data.comment.replace(name + " ", "");
        } else {
            // Hiding the view on every bind without a mention is needed because a recycled holder
            // may still be showing the mention from its previous comment.
            textRecommentName.setVisibility(View.GONE);
        }
        textComment.setText(displayComment);
    }
}
