/*
 * Binds one post content block to a recycled list row, choosing by MediaData.type between a styled
 * text block (0), an image with an optional caption (1) and a link preview card (2). setData
 * stores the context, picks the visible layout and fills it. For text it parses the
 * underscore-separated options string and hands the four numbers to setOptions. For links it
 * starts a page crawl whose callback later fills the card's thumbnail, title and description.
 * Images load through Glide, and taps on the row go back to the list listener with the adapter
 * position.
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

public class PostMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;
    Context mContext;
    private MediaData mediaData;

    TextView textContents;

    TextView linkURLTitle;
    TextView linkURL;
    View viewSpace;
    ImageView imgLink;

    DynamicImageView imgContents;
    TextView textImgContents;

    RelativeLayout layoutContents;
    RelativeLayout layoutLinkContents;
    RelativeLayout layoutImgContents;

    TextCrawler textCrawler;
    LinkPreviewCallback linkPreviewCallback;

    /**
     * Every child view is looked up once because the holder is reused for many items. The normal
     * font is fixed here for the link and caption texts, while textContents gets its font on each
     * bind in setOptions, because its weight depends on the item.
     */
    public PostMediaViewHolder(View itemView, MainListClickListener listener) {
        super(itemView);
        clickListener = listener;
        itemView.setOnClickListener(this);

        textContents = (TextView) itemView.findViewById(R.id.textContents);

        linkURLTitle = (TextView) itemView.findViewById(R.id.linkURLTitle);
        linkURL = (TextView) itemView.findViewById(R.id.linkURL);
        viewSpace = itemView.findViewById(R.id.viewSpace);
        imgLink = (ImageView) itemView.findViewById(R.id.imgLink);

        imgContents = (DynamicImageView) itemView.findViewById(R.id.imgContents);
        textImgContents = (TextView) itemView.findViewById(R.id.textImgContents);

        layoutContents = (RelativeLayout) itemView.findViewById(R.id.layoutContents);
        layoutLinkContents = (RelativeLayout) itemView.findViewById(R.id.layoutLinkContents);
        layoutImgContents = (RelativeLayout) itemView.findViewById(R.id.layoutImgContents);

        MApp.getMAppContext().setNormalFontToView(linkURL, linkURLTitle, textImgContents);

    }
        /**
         * Must run before setOptions or any link callback, since both read mContext from here.
         * Each branch shows one layout and hides the other two, because a recycled holder may
         * still show the previous item's layout. A type other than 0, 1 or 2 matches no branch, so
         * those visibilities stay as the last bind left them.
         */
        public void setData(MediaData mediaData, Context context){
        mContext = context;

        this.mediaData = mediaData;

        // Only the first row shows the spacer, so the gap appears once above the top item. Every
        // other row hides it, including a holder that was first at its last bind.
        if(getAdapterPosition()==0){
            viewSpace.setVisibility(View.VISIBLE);
        }else{
            viewSpace.setVisibility(View.GONE);
        }

        if(mediaData.type==0){
            textContents.setVisibility(View.VISIBLE);

            layoutLinkContents.setVisibility(View.GONE);
            layoutImgContents.setVisibility(View.GONE);

            textContents.setText(mediaData.contents);

            // options must hold at least four underscore-separated integers; "18_2000_17_1" gives
            // size 18 sp, color code 2000, gravity 17 and bold on. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a part that is not a number throws
            // NumberFormatException.
            String[] optionValues = mediaData.options.split("_");
            setOptions(Integer.valueOf(optionValues[0]),//텍스트 크기
                    Integer.valueOf(optionValues[1]),//컬러
                    Integer.valueOf(optionValues[2]),//정렬
                    Integer.valueOf(optionValues[3]));//볼드

        }else if(mediaData.type==1){
            layoutImgContents.setVisibility(View.VISIBLE);

            textContents.setVisibility(View.GONE);
            layoutLinkContents.setVisibility(View.GONE);

            // For images the options field carries the caption text instead of style values; null
            // or empty hides the caption view.
            if(mediaData.options!=null&&mediaData.options.length()>0){
                textImgContents.setVisibility(View.VISIBLE);
                textImgContents.setText(mediaData.options);
            }else{
                textImgContents.setVisibility(View.GONE);
            }

            // A height above zero means the view was laid out at an earlier bind. Its layout
            // params are then set to those pixel sizes, so later layouts keep that size instead of
            // the width and height rules the params held before.
            if(imgContents.getHeight()>0){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgContents.getLayoutParams();
                params.width = imgContents.getWidth();
                params.height  = imgContents.getHeight();
                imgContents.setLayoutParams(params);
            }

            // The check matches ".gif" anywhere in the URL, so "a.gif?w=200" takes the animated
            // path too. That path decodes as a GIF and keeps the decoded resource in Glide's disk
            // cache, while other URLs use Glide's default decoding and caching. Both paths
            // cross-fade in.
            if(mediaData.contents.contains(".gif")){
                GlideApp.with(context).asGif()
                        .load(mediaData.contents)

                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                        .into(imgContents);
            }else{
                GlideApp.with(context)
                        .load(mediaData.contents)

                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgContents);
            }




        }else if(mediaData.type==2){

            layoutLinkContents.setVisibility(View.VISIBLE);

            layoutImgContents.setVisibility(View.GONE);
            textContents.setVisibility(View.GONE);

            // Until the crawl answers, the card shows the raw URL as its title with an empty
            // description.
            linkURLTitle.setText(mediaData.contents);
            linkURL.setText("");

            // The crawler and callback are created once per holder and reused across binds, so the
            // callback reads mContext and the views at the time the result arrives; cancel drops a
            // preview still running for the item this holder showed before.
            if(textCrawler==null) textCrawler = new TextCrawler();
            if(linkPreviewCallback==null) {
                linkPreviewCallback = new LinkPreviewCallback() {
                    @Override
                    public void onPre() {
                    }

                    @Override
                    public void onPos(SourceContent sourceContent, boolean isNull) {
                        try{
                            if(sourceContent.getImages().size()>0){

                                String imgURL = sourceContent.getImages().get(0);

                                if(!(imgURL.startsWith("http://") || imgURL.startsWith("https://"))){

                                    imgURL = "http:" + imgURL;

                                    if(!imgURL.startsWith("http://")){

                                        imgURL = "http://" + sourceContent.getImages().get(0);

                                    }

                                    GlideApp.with(mContext).load(imgURL)
                                            .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                                            .into(imgLink);
                                }else{
                                    GlideApp.with(mContext).load(sourceContent.getImages().get(0))
                                            .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                                            .into(imgLink);
                                }

                            }else{

                                // When the crawler found no images, the default link drawable
                                // stands in for the thumbnail.
                                imgLink.setImageResource(R.drawable.write_link);

                            }
                        }catch (Exception e){
                            // Any failure while picking or loading the thumbnail, such as a null
                            // image list, also falls back to the default link drawable.
                            imgLink.setImageResource(R.drawable.write_link);
                        }

                        // Title and description are set after the thumbnail step whichever way it
                        // went, replacing the raw URL shown at bind time.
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
     * Reads mContext, so it must follow setData; textSize is in sp. colorCode picks one of five
     * colors when it equals 1000 to 5000 or the resource id paired with it. Any other value sets
     * no color, so the row keeps the color from its previous bind. location goes unchanged to
     * setGravity as Gravity flags. A bold value of 0 selects the normal font, and any other value
     * selects bold.
     */
    public void setOptions(int textSize, int colorCode, int location, int bold){

        textContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        if(colorCode==1000||colorCode==R.dimen.abc_text_size_body_1_material) {
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_black));
        }else if(colorCode==2000||colorCode==R.dimen.abc_text_size_display_2_material){
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_blue));
        }else if(colorCode==3000||colorCode==R.dimen.item_touch_helper_swipe_escape_max_velocity){
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_pink));
        }else if(colorCode==4000||colorCode==R.dimen.notification_top_pad_large_text){
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_yellow));
        }else if(colorCode==5000||colorCode==R.dimen.abc_text_size_title_material_toolbar){
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));
        }

        textContents.setGravity(location);

        if(bold==0){
            MApp.getMAppContext().setNormalFontToView(textContents);
        }else{
            MApp.getMAppContext().setBoldFontToView(textContents);
        }

    }

    /**
     * The position is read at click time, so it reflects inserts or removals made since binding.
     * The view passed is the row itself, the only view this class registers.
     */
    @Override
    public void onClick(View view) {

        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
