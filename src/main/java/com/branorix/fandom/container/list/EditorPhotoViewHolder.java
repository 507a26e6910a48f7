/*
 * Shows one editor item as either an image (type 1) or a link preview (type 2) inside a
 * RecyclerView row. The constructor looks up the row's views once and sends row taps and delete
 * taps to the shared static clickListener, along with the row's adapter position. setData stores
 * the item and the context that the later Glide loads and preview callback read, then switches
 * which layout is visible. For a link, a TextCrawler fetches the page and one reused callback
 * fills in the title, description and thumbnail. Any other type value leaves the views as the
 * previous bind left them.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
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
import com.branorix.fandom.model.Common.MediaData;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

import java.net.URL;

public class EditorPhotoViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    /**
     * Static, so one listener serves every holder of this class; it must be assigned before a row
     * can be tapped, because both handlers call it without a null check.
     */
    public static EditorClickListener clickListener;
    /**
     * The callback and the crawler are created on the first link bind and then reused by every
     * later bind of this holder.
     */
    LinkPreviewCallback linkPreviewCallback;
    TextCrawler textCrawler;

    TextView linkURLTitle;
    TextView linkURL;

    ImageView imgLink;
    ImageView imgContents;
    /**
     * No listener is attached to this button in this class.
     */
    public final Button btnSort;
    Button btnDelete;


    RelativeLayout layoutContents;
    RelativeLayout layoutLinkContents;
    RelativeLayout layoutImgContents;
    public MediaData mediaData;

    public EditorPhotoViewHolder(View itemView) {
        super(itemView);


        linkURLTitle = (TextView)itemView.findViewById(R.id.linkURLTitle);
        linkURL = (TextView)itemView.findViewById(R.id.linkURL);
        imgLink = (ImageView)itemView.findViewById(R.id.imgLink);
        imgContents = (ImageView)itemView.findViewById(R.id.imgContents);
        btnSort = (Button) itemView.findViewById(R.id.btnSort);
        btnDelete = (Button)itemView.findViewById(R.id.btnDelete);

        layoutContents = (RelativeLayout)itemView.findViewById(R.id.layoutContents);
        layoutLinkContents = (RelativeLayout)itemView.findViewById(R.id.layoutLinkContents);
        layoutImgContents = (RelativeLayout)itemView.findViewById(R.id.layoutImgContents);

        MApp.getMAppContext().setNormalFontToView(linkURL, linkURLTitle);

        layoutContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns the item's current position, or
                // RecyclerView.NO_POSITION (-1) while the row is being laid out again.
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

    /**
     * mediaData must be non-null and have non-null contents, because both the type check and the
     * contains call read it without a check.
     */
    public void setData(MediaData mediaData, Context mContext){
        this.mContext = mContext;
        this.mediaData = mediaData;
        if(mediaData.type == 1){
            layoutImgContents.setVisibility(View.VISIBLE);
            layoutLinkContents.setVisibility(View.GONE);

            // Clears any drawable left from the item this recycled row showed before, so the old
            // picture is not seen while the new load runs.
            imgContents.layout(0,0,0,0);
            imgContents.setImageResource(0);
            imgContents.setImageDrawable(null);
            imgContents.setImageURI(null);

            // Loading content image, GIFs are loaded as animations
            if(mediaData.contents.contains(".gif")){
                GlideApp.with(mContext)
                        .asGif()
                        .load(mediaData.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .into(imgContents);
            }else{
                // Uses Glide's default disk cache strategy, unlike the GIF branch.
                GlideApp.with(mContext)
                        .load(mediaData.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                        .into(imgContents);

            }

        }else if(mediaData.type == 2){
            layoutLinkContents.setVisibility(View.VISIBLE);
            layoutImgContents.setVisibility(View.GONE);

            // Until the preview arrives, the raw URL stands in as the title and the description is
            // blank.
            linkURLTitle.setText(mediaData.contents);
            linkURL.setText("");

            if(textCrawler == null)
                textCrawler = new TextCrawler();

            // The callback reads the fields mContext, imgLink and the link text views, not
            // captured values, so it always writes into this holder's current views. A preview
            // still running from an earlier bind is cancelled below, so it cannot overwrite the
            // newer item's title and image.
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
                                    // Only the first image the crawler found is used as the
                                    // thumbnail.
                                    if (sourceContent.getImages().size() > 0) {
                                        String tempImageUrl = sourceContent.getImages().get(0);
                                        if (tempImageUrl.startsWith("http://") || tempImageUrl.startsWith("https://")) {
                                            Glide.with(mContext).load(tempImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgLink);
                                        } else {
                                            // A relative, root-relative or protocol-relative image is resolved against the link's page.
                                            String tempImageWithHttp = new URL(new URL(EditorPhotoViewHolder.this.mediaData.contents), tempImageUrl).toString();
                                            Glide.with(mContext).load(tempImageWithHttp).transition(DrawableTransitionOptions.withCrossFade()).into(imgLink);

                                        }
                                    }else{
                                        // A page with no images gets the write_link placeholder.
                                        imgLink.setImageResource(R.drawable.write_link);
                                    }
                                }catch (Exception e){
                                    // For example, contents without a scheme, such as
                                    // "example.com/page", makes new URL throw
                                    // MalformedURLException, so the placeholder is shown.
                                    imgLink.setImageResource(R.drawable.write_link);
                                }
                                // These run after the try block, so title and description are set
                                // even when the image step failed.
                                linkURLTitle.setText(sourceContent.getTitle());
                                linkURL.setText(sourceContent.getDescription());

                            }
                        };
            textCrawler.cancel();
            textCrawler.makePreview(linkPreviewCallback,mediaData.contents);
        }
    }
}
