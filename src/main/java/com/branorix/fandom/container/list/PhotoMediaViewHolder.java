/*
 * Renders one piece of post media in a list row, choosing by MediaData.type among three layouts:
 * styled text (0), an image with an optional caption (1), or a link preview (2). Each bind makes
 * exactly one of textContents, layoutImgContents and layoutLinkContents visible, because a
 * recycled holder may still show another type. Text styling is decoded from an
 * underscore-separated options string and applied by setOptions. Link previews are fetched
 * asynchronously by a TextCrawler whose callback writes the image, title and description back into
 * this holder's views.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MediaData;
import com.branorix.fandom.view.custom.DynamicImageView;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

public class PhotoMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;
    TextView textContents, linkURLTitle, linkURL;
    RelativeLayout layoutContents, layoutLinkContents, layoutImgContents;
    ImageView imgLink;
    TextCrawler textCrawler;
    DynamicImageView imgContents;
    TextView textImgContents;
    /**
     * Set by each setData call and read by setOptions and by the link preview callback.
     */
    Context mContext;

    LinkPreviewCallback linkPreviewCallback;

    private MediaData mediaData;

    public PhotoMediaViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        textContents = (TextView) itemView.findViewById(R.id.textContents);
        linkURLTitle = (TextView) itemView.findViewById(R.id.linkURLTitle);
        linkURL = (TextView) itemView.findViewById(R.id.linkURL);
        imgLink = (ImageView) itemView.findViewById(R.id.imgLink);
        imgContents = (DynamicImageView) itemView.findViewById(R.id.imgContents);
        textImgContents = (TextView) itemView.findViewById(R.id.textImgContents);
        layoutContents = (RelativeLayout) itemView.findViewById(R.id.layoutContents);
        layoutLinkContents = (RelativeLayout) itemView.findViewById(R.id.layoutLinkContents);
        layoutImgContents = (RelativeLayout) itemView.findViewById(R.id.layoutImgContents);

        MApp.getMAppContext().setNormalFontToView(
                linkURL,
                linkURLTitle,
                textImgContents
        );

    }


    /**
     * Stores the context and data first, because setOptions and the link callback both read
     * mContext.
     */
    public void setData(MediaData mediaData, Context context) {
        this.mContext = context;
        this.mediaData = mediaData;

        if (mediaData.type == 0) {
            textContents.setVisibility(View.VISIBLE );
            layoutLinkContents.setVisibility(View.GONE);
            layoutImgContents.setVisibility(View.GONE);
            textContents.setText(mediaData.contents);

            // options: fontsize_color_align_fontstyle
            String[] optionArr = mediaData.options.split("_");

            // options must hold at least four integers; for example, 18_1000_17_1 gives 18sp text,
            // color code 1000 (black), gravity 17 (center) and a bold font. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
            setOptions(Integer.valueOf(optionArr[0]), Integer.valueOf(optionArr[1]), Integer.valueOf(optionArr[2]), Integer.valueOf(optionArr[3]));

        } else if (mediaData.type == 1) {
            layoutImgContents.setVisibility(View.VISIBLE);
            textContents.setVisibility(View.GONE );
            layoutLinkContents.setVisibility(View.GONE);

            // For images the options string is reused as the caption; null or empty hides the
            // caption view.
            if (mediaData.options == null || mediaData.options.length()<=0) {
                textImgContents.setVisibility(View.GONE);
            } else {
                textImgContents.setVisibility(View.VISIBLE);
                textImgContents.setText(mediaData.options);
            }

            // A holder that has already been laid out fixes its current measured width and height
            // as layout params before the next image is loaded into it.
            if(imgContents.getHeight()>0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgContents.getLayoutParams();
                layoutParams.width = imgContents.getWidth();
                layoutParams.height = imgContents.getHeight();

                imgContents.setLayoutParams(layoutParams);
            }

            // Any URL that contains .gif anywhere, not only at the end, is loaded as an animated
            // GIF with the decoded resource cached on disk; other URLs use Glide's default
            // loading.
            if(mediaData.contents.contains(".gif")) {

                GlideApp.with(context)
                        .asGif()
                        .load(mediaData.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                        .into(imgContents);
            } else {
                GlideApp.with(context).load(mediaData.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgContents);
            }


        } else if (mediaData.type == 2) {
            layoutLinkContents.setVisibility(View.VISIBLE);
            layoutImgContents.setVisibility(View.GONE);
            textContents.setVisibility(View.GONE );

            linkURLTitle.setText(mediaData.contents);
            // The title shows the raw URL and the description is cleared until the preview
            // callback replaces both.
            linkURL.setText("");

            // The crawler and the callback are created once per holder and reused. The callback
            // reads mContext and the view fields, so it always updates this holder; cancel drops a
            // preview still running for the item this holder showed before.
            if (textCrawler == null) {
                textCrawler = new TextCrawler();
            }

            if (linkPreviewCallback == null) {
                linkPreviewCallback = new LinkPreviewCallback() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onPos(SourceContent sourceContent, boolean b) {

                        try {
                            // Only the first image found on the page is used; if none is found,
                            // the write_link drawable is shown instead.
                            if (sourceContent.getImages().size() > 0) {
                                String url = sourceContent.getImages().get(0);

                                if (!url.startsWith("http://") && !url.startsWith("https://")) {

                                    String urlTmp;
                                    urlTmp = "http:" + url;

                                    if (!urlTmp.startsWith("http://")) {
                                        urlTmp = "http://" + url;
                                    }

                                    GlideApp.with(mContext).load(urlTmp)
                                            .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                                            .into(imgLink);
                                } else {
                                    GlideApp.with(mContext).load(url)
                                            .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                                            .into(imgLink);
                                }

                            } else {
                                imgLink.setImageResource(R.drawable.write_link);
                            }

                        } catch (Exception e) {
                            // Any failure while picking or loading the image falls back to the
                            // placeholder drawable, and the title and description below are still
                            // set.
                            imgLink.setImageResource(R.drawable.write_link);
                        }
                        linkURLTitle.setText(sourceContent.getTitle());
                        linkURL.setText(sourceContent.getDescription());
                    }

                };
            }
            textCrawler.cancel();
            textCrawler.makePreview(linkPreviewCallback, mediaData.contents);
        }

    }

    /**
     * Applies the four decoded text options to textContents; colors are read through mContext,
     * which setData sets. align goes straight to setGravity, so it must be a Gravity value such as
     * 17 for center.
     */
    public void setOptions(int fontsize, int color, int align, int fontstyle) {

        //fontsize
        textContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);


        //color
        switch (color) {
            // Each color matches either a fixed code or one resource id value. A value that
            // matches no case leaves the text color unchanged, which on a recycled holder is the
            // previous item's color.
            case 1000:
            case R.dimen.abc_text_size_body_1_material:
                textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_black));

                break;
            case 2000:
            case R.dimen.abc_text_size_display_2_material:
                textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_blue));
                break;
            case 3000:
            case R.dimen.item_touch_helper_swipe_escape_max_velocity:
                textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_pink));

                break;
            case 4000:
            case R.dimen.notification_top_pad_large_text:
                textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_yellow));

                break;
            case 5000:
            case R.dimen.abc_text_size_title_material_toolbar:
                textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));

                break;
        }


        //align
        textContents.setGravity(align);


        //fontstyle
        if (fontstyle == 0) {
            // 0 selects the normal font; any other value, including negative ones, selects bold.
            MApp.getMAppContext().setNormalFontToView(textContents);
        } else {
            MApp.getMAppContext().setBoldFontToView(textContents);
        }

    }


    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }

}
