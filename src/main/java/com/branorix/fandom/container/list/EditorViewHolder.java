/*
 * Shows one editor item as plain styled text (type 0), an image with an editable caption (type 1)
 * or a link preview (type 2). The constructor looks up views once, writes caption edits back into
 * the bound item, and sends row and delete taps to the shared static clickListener with the
 * adapter position. setData stores the item and the context first, then shows one of the three
 * layouts. For text, setOptions decodes size, color, gravity and weight from the item's options
 * string. For links, a reused TextCrawler and callback fill in the title, description and
 * thumbnail.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.EditorClickListener;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MediaData;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

import java.net.URL;

public class EditorViewHolder  extends RecyclerView.ViewHolder {
    Context mContext;
    /**
     * Static, so all holders share one listener; it must be set before any tap, since the handlers
     * call it without a null check.
     */
    public static EditorClickListener clickListener;
    LinkPreviewCallback linkPreviewCallback;
    TextCrawler textCrawler;

    TextView textContents;
    TextView linkURLTitle;
    TextView linkURL;

    ImageView imgLink;
    ImageView imgContents;
    EditText editImgContents;
    public final Button btnSort;
    Button btnDelete;


    RelativeLayout layoutContents;
    RelativeLayout layoutLinkContents;
    RelativeLayout layoutImgContents;
    public MediaData mediaData;

    public EditorViewHolder(View itemView) {
        super(itemView);

        textContents = (TextView)itemView.findViewById(R.id.textContents);
        linkURLTitle = (TextView)itemView.findViewById(R.id.linkURLTitle);
        linkURL = (TextView)itemView.findViewById(R.id.linkURL);
        imgLink = (ImageView)itemView.findViewById(R.id.imgLink);
        imgContents = (ImageView)itemView.findViewById(R.id.imgContents);
        editImgContents = (EditText)itemView.findViewById(R.id.editImgContents);
        btnSort = (Button) itemView.findViewById(R.id.btnSort);
        btnDelete = (Button)itemView.findViewById(R.id.btnDelete);

        layoutContents = (RelativeLayout)itemView.findViewById(R.id.layoutContents);
        layoutLinkContents = (RelativeLayout)itemView.findViewById(R.id.layoutLinkContents);
        layoutImgContents = (RelativeLayout)itemView.findViewById(R.id.layoutImgContents);

        MApp.getMAppContext().setNormalFontToView(linkURL, linkURLTitle, editImgContents);

        // The watcher is added once, but it writes into whatever item is bound at the moment,
        // because it reads the mediaData field.
        editImgContents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when setData calls editImgContents.setText. setData assigns
                // mediaData first, so that write lands on the new item, with the value it already
                // holds.
                mediaData.options = s.toString();
            }
        });

        layoutContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(getAdapterPosition(),v);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemDelete(getAdapterPosition(),v);
            }
        });
    }

    public void setData(MediaData mediaData, Context mContext){
        this.mContext = mContext;
        this.mediaData = mediaData;
        // mediaData and its contents must be non-null, since they are read without checks here and
        // in the other branches.
        if(mediaData.type == 0){
            textContents.setVisibility(View.VISIBLE);
            layoutLinkContents.setVisibility(View.GONE);
            layoutImgContents.setVisibility(View.GONE);

            textContents.setText(mediaData.contents);
            // options must hold at least four underscore-separated integers,
            // "size_color_align_style"; for example "16_1000_3_0" gives 16sp black text with
            // gravity 3 (Gravity.LEFT) in the normal font. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            String[] optionValues = mediaData.options.split("_");
            setOptions(Integer.valueOf(optionValues[0]),Integer.valueOf(optionValues[1]), Integer.valueOf(optionValues[2]), Integer.valueOf(optionValues[3]));
        }else if(mediaData.type == 1){
            layoutImgContents.setVisibility(View.VISIBLE);
            textContents.setVisibility(View.GONE);
            layoutLinkContents.setVisibility(View.GONE);

            // Clears any drawable left from the item this recycled row showed before, so the old
            // picture is not seen while the new load runs.
            imgContents.layout(0,0,0,0);
            imgContents.setImageResource(0);
            imgContents.setImageDrawable(null);
            imgContents.setImageURI(null);
            // For image items, options holds the caption rather than the style codes used by type
            // 0.
            editImgContents.setText(mediaData.options);

            // Loading content image, GIFs are loaded as animations
            if(mediaData.contents.contains(".gif")){
                // The ".gif" check matches anywhere in the URL. DiskCacheStrategy.ALL caches both
                // the source and the transformed frames.
                GlideApp.with(mContext)
                        .asGif()
                        .load(mediaData.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .into(imgContents);
            }else{
                GlideApp.with(mContext)
                        .load(mediaData.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                        .into(imgContents);

            }

        }else if(mediaData.type == 2){
            layoutLinkContents.setVisibility(View.VISIBLE);
            layoutImgContents.setVisibility(View.GONE);
            textContents.setVisibility(View.GONE);

            // The raw URL stands in as the title until the preview arrives.
            linkURLTitle.setText(mediaData.contents);
            linkURL.setText("");

            if(textCrawler == null)
                textCrawler = new TextCrawler();

            // The callback writes to this holder's fields; a preview still running from an earlier
            // bind is cancelled below, so its late result cannot land on a row rebound to another
            // link.
            if(linkPreviewCallback == null)
                linkPreviewCallback =
                        new LinkPreviewCallback() {
                            @Override
                            public void onPre() {

                            }
                            @Override
                            public void onPos(final SourceContent sourceContent,
                                              boolean isNull) {
                                try {
                                    // Only the first image found on the page is used, and a page
                                    // with no images gets the write_link placeholder.
                                    if (sourceContent.getImages().size() > 0) {
                                        String tempImageUrl = sourceContent.getImages().get(0);
                                        if (tempImageUrl.startsWith("http://") || tempImageUrl.startsWith("https://")) {
                                            Glide.with(mContext).load(tempImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgLink);
                                        } else {
                                            // A relative, root-relative or protocol-relative image is resolved against the link's page.
                                            String tempImageWithHttp = new URL(new URL(EditorViewHolder.this.mediaData.contents), tempImageUrl).toString();
                                            Glide.with(mContext).load(tempImageWithHttp).transition(DrawableTransitionOptions.withCrossFade()).into(imgLink);

                                        }
                                    }else{
                                        imgLink.setImageResource(R.drawable.write_link);
                                    }
                                }catch (Exception e){
                                    // Any failure, for example a MalformedURLException when
                                    // contents has no scheme, falls back to the placeholder.
                                    imgLink.setImageResource(R.drawable.write_link);
                                }
                                // These run after the try block, so the text is filled even when
                                // the image step failed.
                                linkURLTitle.setText(sourceContent.getTitle());
                                linkURL.setText(sourceContent.getDescription());

                            }
                        };
            textCrawler.cancel();
            textCrawler.makePreview(linkPreviewCallback,mediaData.contents);
        }
    }

    /**
     * Needs mContext to be set first, because the colors are resolved through it, so only setData
     * should call this.
     */
    public void setOptions(int size, int color, int align, int style){
        // size is read as scaled pixels, so "16" becomes 16sp.
        textContents.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);

        // Each color is matched either by its code (1000 to 5000) or by one resource id value;
        // both select the same color. Any other value leaves the color from the row's previous
        // bind in place.
        switch (color){
            case 1000:
            case R.dimen.abc_text_size_body_1_material:
                textContents.setTextColor(UtilManager.getColor(mContext,R.color.color_black));
                break;
            case 2000:
            case R.dimen.abc_text_size_display_2_material:
                textContents.setTextColor(UtilManager.getColor(mContext,R.color.color_blue));
                break;
            case 3000:
            case R.dimen.item_touch_helper_swipe_escape_max_velocity:
                textContents.setTextColor(UtilManager.getColor(mContext,R.color.color_pink));
                break;
            case 4000:
            case R.dimen.notification_top_pad_large_text:
                textContents.setTextColor(UtilManager.getColor(mContext,R.color.color_yellow));
                break;
            case 5000:
            case R.dimen.abc_text_size_title_material_toolbar:
                textContents.setTextColor(UtilManager.getColor(mContext,R.color.color_dark_gray));
                break;
        }

        // align goes straight to setGravity, so it must be a Gravity flag value.
        textContents.setGravity(align);

        // 0 selects the normal font; any other value selects bold.
        if(style == 0) {
            MApp.getMAppContext().setNormalFontToView(textContents);
        }
        else {
            MApp.getMAppContext().setBoldFontToView(textContents);
        }
    }
}
