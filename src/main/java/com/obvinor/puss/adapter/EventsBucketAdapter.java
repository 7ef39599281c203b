/*
 * Shows ProductActDetail items as grid cards laid out in rows, built on ListGridAdapter.
 * getNewCard inflates one card and caches its views in a CardViewHolder, and setCardView fills
 * those views from a data holder. setRowView, getCardSpacing and getRowSpacing style the rows. A
 * tap on a whole card is passed to the IItemOperate listener set through setiItemOperate, while
 * child-view click hooks are left empty.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.ProductActDetail;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.widget.gridlistviewadapters.Card;
import com.obvinor.puss.widget.gridlistviewadapters.ListGridAdapter;
import com.obvinor.puss.widget.gridlistviewadapters.dataholders.CardDataHolder;
import com.obvinor.puss.widget.gridlistviewadapters.utils.ChildViewsClickHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventsBucketAdapter extends ListGridAdapter<ProductActDetail, CardViewHolder> {

    private LayoutInflater inflater;
    private ImageLoader loader = ImageLoader.getInstance();
    private Context context;
    /**
     * Optional receiver of card taps; until setiItemOperate is called it is null and taps are
     * ignored.
     */
    private IItemOperate iItemOperate;

    public EventsBucketAdapter(Context context, int totalCardsInRow) {
        super(context, totalCardsInRow);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setiItemOperate(IItemOperate iItemOperate) {
        this.iItemOperate = iItemOperate;
    }

    @Override
    protected Card<CardViewHolder> getNewCard(int cardwidth) {
        // The layout is inflated without a parent, so the root's layout attributes are not applied
        // here; the card width argument is not used.
        View view = inflater.inflate(R.layout.item_events_bucket, null);
        CardViewHolder cardViewHolder = new CardViewHolder();
        cardViewHolder.eventsHospital = (TextView) view.findViewById(R.id.tv_hospital);
        cardViewHolder.eventsPic = (ImageView) view.findViewById(R.id.iv_events_img);
        cardViewHolder.eventsTitle = (TextView) view.findViewById(R.id.tv_events_title);
        cardViewHolder.eventsSalePrice = (TextView) view.findViewById(R.id.tv_sale_price);
        cardViewHolder.eventsPrice = (TextView) view.findViewById(R.id.price);
        Card<CardViewHolder> card = new Card<>(view, cardViewHolder);
        return card;
    }

    @Override
    protected void setCardView(CardDataHolder<ProductActDetail> cardDataHolder, CardViewHolder cardViewHolder) {
        // A holder without data leaves the card's views untouched, so they keep whatever they
        // already show.
        if (cardDataHolder.getData() != null) {
            ProductActDetail actDetail = cardDataHolder.getData();
            // The image load is skipped when the item has no image object, and the ImageView then
            // keeps its previous picture.
            if (actDetail.img != null) {
                loader.displayImage(actDetail.img.img, cardViewHolder.eventsPic, ImageOptions.groupImagesDisplayOptions());
            }
            cardViewHolder.eventsTitle.setText(actDetail.title);
            cardViewHolder.eventsHospital.setText(actDetail.hospital);
            cardViewHolder.eventsSalePrice.setText("" + GroupUtils.parseMoney(actDetail.tprice));
            cardViewHolder.eventsPrice.setText("\uffe5" + GroupUtils.parseMoney(actDetail.yprice));
        }
    }

    @Override
    protected void registerChildrenViewClickEvents(CardViewHolder cardViewHolder, ChildViewsClickHandler childViewsClickHandler) {

    }

    @Override
    protected void onChildViewClicked(View clickedChildView, ProductActDetail cardData, int eventId) {

    }

    @Override
    protected void onCardClicked(ProductActDetail cardData) {
        if (iItemOperate != null) {
            iItemOperate.onItemClicked(cardData);
        }
    }

    /**
     * Callback that receives the ProductActDetail of a tapped card.
     */
    public interface IItemOperate {
        public void onItemClicked(ProductActDetail product);
    }

    @Override
    protected void setRowView(View rowView, int rowIndex) {
        // Every row gets the theme background color.
        rowView.setBackgroundColor(context.getResources().getColor(R.color.theme_background));
    }

    /**
     * Gaps are given in dp and converted to pixels by GroupUtils.dip2px: 7 dp between cards here
     * and 10 dp between rows below.
     */
    @Override
    public int getCardSpacing() {
        return GroupUtils.dip2px(7f);
    }

    @Override
    public int getRowSpacing() {
        return GroupUtils.dip2px(10f);
    }
}
