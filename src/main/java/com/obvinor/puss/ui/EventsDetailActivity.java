/*
 * Shows the detail page for one activity in one of two layouts, chosen by the type extra: a group
 * sign-up page or a limited-time sale page. onCreate reads the type and aid and builds a single
 * ListView. Its MergeAdapter stacks plain views and list adapters in a fixed order. It then
 * requests the details, first replaying any cached response and then fetching over the network.
 * Both paths post success or failure events on EventBus, and the @Subscribe handlers fill the
 * views and store the loaded model in fields that the click handlers read later. Actions that need
 * a bound phone number detour through a binding screen and resume in onActivityResult.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.adapter.EventsAllInOneAdapter;
import com.obvinor.puss.adapter.TopicAdapter;
import com.obvinor.puss.chat.group.ChatGroupMessageActivity;
import com.obvinor.puss.chat.group.adapter.GroupListAdapter;
import com.obvinor.puss.chat.whisper.ChatPrivateLetterActivity;
import com.obvinor.puss.common.model.EventsAllInOne;
import com.obvinor.puss.common.model.GroupingPlasticDetail;
import com.obvinor.puss.common.model.GroupingPlasticDetailWrap;
import com.obvinor.puss.common.model.GroupingSignUpDetail;
import com.obvinor.puss.common.model.Hospital;
import com.obvinor.puss.common.model.LimitedTimeBigScaleDetail;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RecommendEvents;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.ShareContent;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.Config;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BasePayCallbackSuccessEvent;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.fragment.ChooseXGroupDialogFragment;
import com.obvinor.puss.ui.view.BottomBlockSpace;
import com.obvinor.puss.ui.view.layoutingroup.GroupDiaryLabel;
import com.obvinor.puss.ui.view.layoutsinevents.EventsGroupLeaderLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsGroupSignedInfoLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsHeadlineLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsHospitalLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsIntroLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsProductInfoLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsRulesLayout;
import com.obvinor.puss.widget.FitImageView;
import com.obvinor.puss.widget.circletextview.CircleTextView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IListDialogListener for the consult-way dialog, and IGroupSelected so that a chat
 * group picked while sharing reaches the share dialog.
 */
public class EventsDetailActivity extends PussRootActivity implements View.OnClickListener, IListDialogListener, ChooseXGroupDialogFragment.IGroupSelected {
    private static final String              TAG                                  = EventsDetailActivity.class.getSimpleName();
    /**
     * Extra keys written by newIntent and read back in onCreate.
     */
    private static final String              TYPE_INTENT_PARAMS                   = "intent_type";
    private static final String              AID_INTENT_PARAMS                    = "intent_aid";
    /**
     * Request codes for the phone-binding screen; onActivityResult matches 217 and 218 to resume
     * personal sign-up or booking after binding returns RESULT_OK.
     */
    private static final int                 REQUEST_BIND_MOBILE_SIGN_UP_GROUP_CODE     = 216;
    private static final int                 REQUEST_BIND_MOBILE_SIGN_UP_PERSIONAL_CODE = 217;
    private static final int                 REQUEST_BIND_MOBILE_EVENT_BOOK_CODE        = 218;

    /**
     * Values for type; every type-dependent branch compares against these two, so any other value
     * skips all of them.
     */
    public static final  int                 TYPE_GROUP_PASTIC                          = 1;
    public static final  int                 TYPE_BIG_SALE                              = 2;

    /**
     * Starts as the group type, and onCreate overwrites it from the intent with the same fallback
     * of 1.
     */
    private              int                 type                                 = 1;

    /**
     * Activity id sent as "aid" in every request and passed on to the booking, share and
     * completion screens; it is 0 when the intent carried none.
     */
    private              long                aid;

    private              ImageLoader         loader;
    private              DisplayImageOptions displayImageOptions;

    private              ListView            eventsDetailList;
    /**
     * Holds every section of the page; rows appear in the order they were added in setUpViews, and
     * the success handlers later hide or show whole sections with setActive instead of removing
     * them.
     */
    private              MergeAdapter        mergeAdapter;

    private              EventsHeadlineLayout eventsHeadlineLayout;

    private              EventsIntroLayout        eventsIntroLayout;
    private              EventsRulesLayout        eventsRulesLayout;
    private              EventsHospitalLayout     eventsHospitalLayout;
    private              EventsProductInfoLayout  eventsProductInfoLayout;
    private              GroupDiaryLabel          relatedDiaryLabel;
    private              TopicAdapter             relatedTopicAdapter;
    private              GroupDiaryLabel          recommendEventLabel;
    private              EventsAllInOneAdapter    eventsAllInOneAdapter;

    private              EventsGroupLeaderLayout     eventsGroupLeaderLayout;
    private              EventsRulesLayout        eventsGroupRulesLayout;
    private              EventsGroupSignedInfoLayout eventsGroupSignedInfoLayout;
    private              TextView                 eventsChatGroupLabel;
    private              GroupListAdapter         eventsChatGroupAdapter;

    /**
     * Bottom buttons whose meaning depends on type: for a sale the personal one opens consulting
     * and the group one books, while for a group the personal one signs up and the group one
     * messages the leader.
     */
    private              TextView                 signUpPersionalTv, signUpGroupTv;
    private              BottomBlockSpace         bottomBlockSpace;
    private              AccountManager           accountManager;

    /**
     * Group model stored by groupSuccess; it stays null until the first success event, which is
     * why every click handler that reads it checks for null.
     */
    private              GroupingPlasticDetail        detail;
    /**
     * Set by whichever success handler runs; the hospital button opens the hospital page only once
     * this is non-null.
     */
    private              Hospital                     hospital;
    /**
     * Sale model stored by saleSuccess; the share button and the consult choices read it and do
     * nothing with it while it is null.
     */
    private              LimitedTimeBigScaleDetail    limitedTimeBigScaleDetail;

    /**
     * Recreated on every share tap; onActivityResult and select forward to the latest instance.
     */
    private              UniversalShareDialog shareDialog;
    private              Handler              handler                    = new Handler();

    /**
     * Used both by other screens and by the item click handler below, which opens related
     * activities as new instances of this page; type should be one of the two TYPE_ constants.
     */
    public static Intent newIntent(Context packageContext, int type, long aid) {
        Intent i = new Intent(packageContext, EventsDetailActivity.class);
        i.putExtra(TYPE_INTENT_PARAMS, type);
        i.putExtra(AID_INTENT_PARAMS, aid);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: type must be known before setUpViews, which builds different
        // sections per type, and the views must exist before fetchEventsDetail, because the
        // success handlers write straight into them.
        setContentView(R.layout.activity_events_detail);

        type = getIntent().getIntExtra(TYPE_INTENT_PARAMS, 1);
        aid = getIntent().getLongExtra(AID_INTENT_PARAMS, 0);

        loader = ImageLoader.getInstance();
        displayImageOptions = ImageOptions.groupImagesDisplayOptions();

        accountManager = getAccountManager();
        setUpActionbar();
        setUpViews();
        fetchEventsDetail();
    }

    public AccountManager getAccountManager() {
        return PussApplication.getInstance().getAccountManager();
    }

    /**
     * Picks the endpoint by type; for a type matching neither constant no request is made and the
     * page stays empty.
     */
    private void fetchEventsDetail() {
        if (type == TYPE_BIG_SALE) {
            fetchBigSaleDetail();
        } else if (type == TYPE_GROUP_PASTIC) {
            fetchGroupDetail();
        }
    }

    /**
     * 限时大促详情
     */
    private void fetchBigSaleDetail() {
        // The same params object keys both the cache read below and the cache write after a good
        // reply, so both lookups use the same uid and aid.
        final RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("aid", "" + aid);

        // The cached copy is replayed before the network call, so the page can fill from the last
        // good reply and then be filled again when the fresh one arrives.
        String cacheResponseStr = getResonse(UrlUtils.EVENTS_BIG_SALE, params);
        reloadBigSaleCahe(cacheResponseStr);
        // Results leave this callback only as events, so all view work happens in saleSuccess and
        // saleFailure.
        PussClient.getAsync(UrlUtils.EVENTS_BIG_SALE, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new SaleFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // Runs on every reply body, including those that then fail the JSON check.
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<LimitedTimeBigScaleDetail> result = JSON.parseObject(responseStr, new TypeReference<PussModel<LimitedTimeBigScaleDetail>>() {
                    });
                    // The network path accepts any result that has an attachment, whatever its
                    // status, while the cache replay also requires status 200.
                    if (result != null && result.attachment != null) {
                        EventBus.post(new SaleSuccessEvent(result.attachment));
                        // Only a reply that produced a success event is cached, so failed or
                        // malformed replies never replace the stored copy.
                        putResponse(UrlUtils.EVENTS_BIG_SALE, params, responseStr);
                    } else {
                        // This message is non-empty, so saleFailure shows it as is rather than its
                        // default text.
                        EventBus.post(new SaleFailureEvent("result_null_error"));
                    }
                } else {
                    EventBus.post(new SaleFailureEvent("服务器数据错误!"));
                }
            }
        });
    }

    /**
     * Null or empty cache does nothing, and a cached reply without status 200 or an attachment is
     * dropped silently with no failure toast.
     */
    private void reloadBigSaleCahe(String cacheResponseStr) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<LimitedTimeBigScaleDetail> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<LimitedTimeBigScaleDetail>>() {
            });
            if (result != null && result.status == 200 && result.attachment != null) {
                EventBus.post(new SaleSuccessEvent(result.attachment));
            }
        }
    }

    /**
     * Carries the parsed sale model, from either the cache or the network, to saleSuccess.
     */
    public static class SaleSuccessEvent {

        public LimitedTimeBigScaleDetail limitedTimeBigScaleDetail;

        public SaleSuccessEvent(LimitedTimeBigScaleDetail limitedTimeBigScaleDetail) {
            this.limitedTimeBigScaleDetail = limitedTimeBigScaleDetail;
        }
    }

    /**
     * Carries the text that saleFailure toasts; an empty message is swapped for a default there.
     */
    public static class SaleFailureEvent {
        public String errorMsg;

        public SaleFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }


    /**
     * 拼团详情
     */
    private void fetchGroupDetail() {
        // Same flow as fetchBigSaleDetail against the group endpoint: replay the cache, fetch,
        // post GroupSuccessEvent or GroupFailureEvent, and cache only replies that have an
        // attachment.
        final RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("aid", "" + aid);

        String cacheResponseStr = getResonse(UrlUtils.EVENTS_DETAIL_GROUP, params);
        reloadGroupDetailCache(cacheResponseStr);
        PussClient.getAsync(UrlUtils.EVENTS_DETAIL_GROUP, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new GroupFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<GroupingPlasticDetail> result = JSON.parseObject(responseStr, new TypeReference<PussModel<GroupingPlasticDetail>>() {
                    });
                    if (result != null && result.attachment != null) {
                        EventBus.post(new GroupSuccessEvent(result.attachment));
                        putResponse(UrlUtils.EVENTS_DETAIL_GROUP, params, responseStr);
                    } else {
                        EventBus.post(new GroupFailureEvent("result_null_error"));
                    }
                } else {
                    EventBus.post(new GroupFailureEvent("服务器数据错误!"));
                }
            }
        });

    }

    /**
     * Null or empty cache does nothing; only a cached reply with status 200 and an attachment
     * posts a success event.
     */
    private void reloadGroupDetailCache(String cacheResponseStr) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<GroupingPlasticDetail> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<GroupingPlasticDetail>>() {
            });
            if (result != null && result.status == 200 && result.attachment != null) {
                EventBus.post(new GroupSuccessEvent(result.attachment));
            }
        }
    }


    /**
     * Carries the parsed group model to groupSuccess.
     */
    public static class GroupSuccessEvent {

        public GroupingPlasticDetail groupingPlasticDetail;

        public GroupSuccessEvent(GroupingPlasticDetail groupingPlasticDetail) {
            this.groupingPlasticDetail = groupingPlasticDetail;
        }
    }

    /**
     * Carries the text that groupFailure toasts.
     */
    public static class GroupFailureEvent {
        public String errorMsg;

        public GroupFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * The right action-bar button shares the loaded activity; which model it reads depends on
     * type.
     */
    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("详情");
        actionBar.getRight().setText("分享");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens even before the model has loaded, in which case title, url and
                // eventsAid keep the defaults of a fresh ShareContent.
                ShareContent shareContent = new ShareContent();
                if (type == TYPE_BIG_SALE) {
                    if (limitedTimeBigScaleDetail != null) {
                        shareContent.title = limitedTimeBigScaleDetail.sharec;
                        shareContent.url = limitedTimeBigScaleDetail.shareurl;
                        shareContent.eventsAid = aid;
                    }

                } else if (type == TYPE_GROUP_PASTIC) {
                    if (detail != null) {
                        shareContent.title = detail.sharec;
                        shareContent.url = detail.shareurl;
                        shareContent.eventsAid = aid;
                    }
                }

                shareDialog = new UniversalShareDialog(EventsDetailActivity.this, shareContent, 22);
                shareDialog.show();
            }
        });
    }

    /**
     * Builds every section once; all later updates only change contents and visibility, never the
     * order.
     */
    private void setUpViews() {
        bottomBlockSpace = new BottomBlockSpace(this);
        signUpPersionalTv = (TextView) findViewById(R.id.tv_sign_up_personal);
        signUpPersionalTv.setOnClickListener(this);
        signUpGroupTv = (TextView) findViewById(R.id.tv_sign_up_group);
        signUpGroupTv.setOnClickListener(this);

        eventsDetailList = (ListView) findViewById(R.id.events_detail_list_view);
        eventsDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from several adapters and plain views, so the item's class decides the
                // action; rows from plain views match no branch and do nothing.
                Object itemObject = parent.getAdapter().getItem(position);
                if (itemObject instanceof Topic) {
                    Topic topic = (Topic) itemObject;
                    startActivity(GroupTopicInfoActivity.newIntent(EventsDetailActivity.this, topic));
                } else if (itemObject instanceof EventsAllInOne) {
                    EventsAllInOne alone = (EventsAllInOne) itemObject;
                    // Maps the recommended item's own type code to a screen: 1 opens a group page,
                    // 0 opens a sale page, 2 opens the bucket screen with the item's image, and
                    // any other code does nothing.
                    if (alone.type == 1) {
                        startActivity(EventsDetailActivity.newIntent(EventsDetailActivity.this, 1, alone.aid));
                    } else if (alone.type == 0) {
                        startActivity(EventsDetailActivity.newIntent(EventsDetailActivity.this, 2, alone.aid));
                    } else if (alone.type == 2) {
                        startActivity(EventsBucketActivity.newIntent(EventsDetailActivity.this, alone.aid, alone.img.img));
                    }
                } else if (itemObject instanceof PussGroupInfo) {
                    PussGroupInfo selectGroup = (PussGroupInfo) itemObject;
                    if (selectGroup != null) {
                        ChatGroupMessageActivity.startChatGroupMessageActivity(EventsDetailActivity.this, selectGroup.getQid());
                    }

                }

            }
        });

        // For a sale the final order is headline, intro, buyers, rules, hospital, product info,
        // related diaries, recommended events and spacer. For a group it is headline, intro,
        // sign-ups, leader, chat-group label and list, white view, rules, hospital, product info
        // and notices, then the same tail.
        mergeAdapter = new MergeAdapter();

        eventsHeadlineLayout = new EventsHeadlineLayout(this);
        mergeAdapter.addView(eventsHeadlineLayout);
        eventsIntroLayout = new EventsIntroLayout(this);
        mergeAdapter.addView(eventsIntroLayout);

        // The related-diary and recommended-event sections are created here but added last, so
        // they sit below the type-specific sections.
        relatedDiaryLabel = new GroupDiaryLabel(this);
        relatedDiaryLabel.labelText.setText("相关日记");
        relatedTopicAdapter = new TopicAdapter(this, new ArrayList<Topic>(), 3);
        relatedTopicAdapter.setIslastItemLong(false);

        recommendEventLabel = new GroupDiaryLabel(this);
        recommendEventLabel.labelText.setText("推荐活动");
        eventsAllInOneAdapter = new EventsAllInOneAdapter(this, new ArrayList<EventsAllInOne>());


        // Both branches create eventsRulesLayout and eventsHospitalLayout, which the shared code
        // below and both success handlers use directly.
        if (type == TYPE_BIG_SALE) {
            eventsGroupSignedInfoLayout = new EventsGroupSignedInfoLayout(this);
            eventsGroupSignedInfoLayout.label.setText("已购买的猫友");
            eventsGroupSignedInfoLayout.signedUpInfoLl.setmAvatarSpaceEtra(GroupUtils.dip2px(10));
            eventsGroupSignedInfoLayout.signedUpInfoLl.setmAvatarWidth(GroupUtils.dip2px(25));
            mergeAdapter.addView(eventsGroupSignedInfoLayout);

            eventsHospitalLayout = new EventsHospitalLayout(this);
            eventsRulesLayout = new EventsRulesLayout(this);
            mergeAdapter.addView(eventsRulesLayout);

            eventsIntroLayout.label.setText("项目介绍");
            eventsRulesLayout.label.setText("预约流程");
            eventsIntroLayout.typePriceLabel.setText("特惠价");
            signUpPersionalTv.setText("在线咨询");
            signUpGroupTv.setText("预约");

            // Gives the sale headline a fixed starting height of 640 px; saleSuccess replaces it
            // from the image's aspect ratio once an image arrives.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventsHeadlineLayout.eventsHeadlinePic.getLayoutParams();
            params.height = 640;
            eventsHeadlineLayout.eventsHeadlinePic.setLayoutParams(params);
            eventsHeadlineLayout.eventsKindTag.setText("限时特惠");
            eventsHeadlineLayout.headlineBottomRl.setVisibility(View.GONE);
            mergeAdapter.addView(eventsHospitalLayout);

        } else if (type == TYPE_GROUP_PASTIC) {
            eventsRulesLayout = new EventsRulesLayout(this);
            eventsGroupSignedInfoLayout = new EventsGroupSignedInfoLayout(this);
            eventsGroupSignedInfoLayout.signedUpInfoLl.setmAvatarSpaceEtra(GroupUtils.dip2px(10));
            eventsGroupSignedInfoLayout.signedUpInfoLl.setmAvatarWidth(GroupUtils.dip2px(25));
            mergeAdapter.addView(eventsGroupSignedInfoLayout);
            eventsGroupLeaderLayout = new EventsGroupLeaderLayout(this);
            mergeAdapter.addView(eventsGroupLeaderLayout);

            eventsChatGroupLabel = (TextView) getLayoutInflater().inflate(R.layout.layout_events_detail_label, null);
            eventsChatGroupLabel.setText("活动交流群");
            // The chat-group list starts empty and is filled by groupSuccess with at most one
            // group.
            eventsChatGroupAdapter = new GroupListAdapter(this, 1);
            mergeAdapter.addView(eventsChatGroupLabel);
            mergeAdapter.addAdapter(eventsChatGroupAdapter);
            View view = getLayoutInflater().inflate(R.layout.events_group_plastic_white_view, null);
            mergeAdapter.addView(view);
            mergeAdapter.addView(eventsRulesLayout);

            eventsHospitalLayout = new EventsHospitalLayout(this);
            mergeAdapter.addView(eventsHospitalLayout);

            // Created here but added only after the product info at the type check further down,
            // which places the notices below it.
            eventsGroupRulesLayout = new EventsRulesLayout(this);

            eventsIntroLayout.label.setText("项目介绍");
            eventsRulesLayout.label.setText("活动流程");
            eventsGroupLeaderLayout.label.setText("带队猫团长");
            eventsGroupSignedInfoLayout.label.setText("已报名参加的猫友");
            eventsGroupRulesLayout.label.setText("参团须知");

            // Messages the leader only once the group model and its leader have loaded; before
            // that a tap is ignored.
            eventsGroupLeaderLayout.doAskHerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detail != null && detail.leader != null) {
                        ChatPrivateLetterActivity.startChatPrivateLetterActivity(EventsDetailActivity.this, detail.leader.uid, 1);
                    }
                }
            });

        }
        eventsProductInfoLayout = new EventsProductInfoLayout(this);
        mergeAdapter.addView(eventsProductInfoLayout);

        if (type == TYPE_GROUP_PASTIC) {
            mergeAdapter.addView(eventsGroupRulesLayout);
        }

        // Hospital label and button are set once for both types; the button reads the hospital
        // field at click time, so it works only after a success event.
        eventsHospitalLayout.label.setText("医院介绍");
        eventsHospitalLayout.viewHosptialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hospital != null) {
                    startActivity(HospitalDetailActivity.newIntent(EventsDetailActivity.this, hospital.id));
                }
            }
        });


        eventsProductInfoLayout.label.setText("产品详情");


        mergeAdapter.addView(relatedDiaryLabel);
        mergeAdapter.addAdapter(relatedTopicAdapter);

        mergeAdapter.addView(recommendEventLabel);
        mergeAdapter.addAdapter(eventsAllInOneAdapter);
        mergeAdapter.addView(bottomBlockSpace);
        eventsDetailList.setAdapter(mergeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Routes the two bottom buttons by view id and then by type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_up_personal:
                if (type == TYPE_BIG_SALE) {
                    showAskWay();
                } else if (type == TYPE_GROUP_PASTIC) {
                    signUpPersonal();
                }
                break;
            case R.id.tv_sign_up_group:
                // For a group this does the same as the leader's ask button: a private letter to
                // the leader, once loaded.
                if (type == TYPE_BIG_SALE) {
                    bookingEvent();
                } else if (type == TYPE_GROUP_PASTIC) {
                    if (detail != null && detail.leader != null) {
                        ChatPrivateLetterActivity.startChatPrivateLetterActivity(this, detail.leader.uid, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a bound phone it starts binding with code 218 instead; onActivityResult calls this
     * again on RESULT_OK, so the check runs a second time. Booking passes mode 2 and an empty
     * string, while personal sign-up passes 1 and the model's reachway.
     */
    private void bookingEvent() {
        if (!accountManager.isBindPhoneNumber()) {
            doStartBind(REQUEST_BIND_MOBILE_EVENT_BOOK_CODE);
        } else {
            startActivity(EventsBookingActivity.newIntent(EventsDetailActivity.this, aid, 2, ""));
        }
    }

    /**
     * Same binding detour as bookingEvent, with code 217.
     */
    private void signUpPersonal() {
        if (!accountManager.isBindPhoneNumber()) {
            doStartBind(REQUEST_BIND_MOBILE_SIGN_UP_PERSIONAL_CODE);
        } else if (detail != null) {
            // This reads detail.reachway, so it does nothing until the group details have
            // loaded.
            startActivity(EventsBookingActivity.newIntent(EventsDetailActivity.this, aid, 1, detail.reachway));
        }
    }


    /**
     * The code comes back as requestCode in onActivityResult, which decides which action to
     * resume.
     */
    public void doStartBind(int code) {
        startActivityForResult(BindPhoneNumerActivity.newIntent(EventsDetailActivity.this), code);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the share dialog, if one exists, whatever the request code,
        // before the binding codes are checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        //bind_code
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_BIND_MOBILE_SIGN_UP_PERSIONAL_CODE) {
                signUpPersonal();
            } else if (requestCode == REQUEST_BIND_MOBILE_EVENT_BOOK_CODE) {
                bookingEvent();
            }
        }
    }

    /**
     * Can run twice, once for the cache and once for the network reply. Each list-like section
     * therefore clears its container before adding rows, or is replaced only when new data is
     * non-empty.
     */
    @Subscribe
    public void groupSuccess(GroupSuccessEvent groupSuccessEvent) {
        detail = groupSuccessEvent.groupingPlasticDetail;
        hospital = detail.hospital;
        eventsHeadlineLayout.headlineLeft.setText("最低参加人数:" + detail.lawperson);
        // Headline right side shows start and end dates from st and et, each formatted by
        // TimeUtils.parseDate and joined with a dash.
        eventsHeadlineLayout.headlineRight.setText(TimeUtils.parseDate(detail.st) + "-" + TimeUtils.parseDate(detail.et));
        if (detail.img != null) {
            loader.displayImage(detail.img.img, eventsHeadlineLayout.eventsHeadlinePic);
            RelativeLayout.LayoutParams headPicParams = (RelativeLayout.LayoutParams) eventsHeadlineLayout.eventsHeadlinePic.getLayoutParams();
            headPicParams.width = Config.screenwidth;
            // The double cast keeps the ratio fractional. With screen width 1080 and an image of
            // 750x500, the height is 1080/750 = 1.44 times 500, which is 720.
            headPicParams.height = (int) (((double) Config.screenwidth / detail.img.w) * detail.img.h);
            eventsHeadlineLayout.eventsHeadlinePic.setLayoutParams(headPicParams);
        }

        //introduction
        eventsIntroLayout.price.setText("¥" + GroupUtils.parseMoney(detail.yprice) + "元");
        eventsIntroLayout.salePrice.setText(GroupUtils.parseMoney(detail.tprice) + "元");
        eventsIntroLayout.introContent.setText(detail.intro);
        eventsIntroLayout.preorderPriceTextView.setText("" + GroupUtils.parseMoney(detail.earnest));

        //rules
        eventsRulesLayout.rulesLl.removeAllViews();
        // Steps are numbered from 1 in the round CircleTextView; for example two steps give rows
        // marked 1 and 2.
        if (detail.flow != null && detail.flow.step != null && detail.flow.step.size() > 0) {
            for (int i = 0; i < detail.flow.step.size(); i++) {
                View fakeItemRule = getLayoutInflater().inflate(R.layout.fake_item_events_rules, null);
                CircleTextView rulesIndex = (CircleTextView) fakeItemRule.findViewById(R.id.rules_index);
                TextView rulesText = (TextView) fakeItemRule.findViewById(R.id.rules_text);
                rulesText.setText(detail.flow.step.get(i));
                rulesIndex.setText("" + (i + 1));
                eventsRulesLayout.rulesLl.addView(fakeItemRule);
            }
        }

        eventsRulesLayout.attenctionLl.removeAllViews();
        // The title row is always inflated but is attached only when there are notes, so an empty
        // ps list leaves this area blank.
        View titleRule = getLayoutInflater().inflate(R.layout.fake_item_events_attencation, null);
        TextView rulesText = (TextView) titleRule.findViewById(R.id.attencation_text);
        rulesText.setText("请注意");

        if (detail.flow != null && detail.flow.ps != null && detail.flow.ps.size() > 0) {
            eventsRulesLayout.attenctionLl.addView(titleRule);
            for (int i = 0; i < detail.flow.ps.size(); i++) {
                View fakeItemRule = getLayoutInflater().inflate(R.layout.fake_item_events_attencation, null);
                rulesText = (TextView) fakeItemRule.findViewById(R.id.attencation_text);
                // Notes are prefixed with their 1-based index, so ["A", "B"] shows "1.A" and
                // "2.B".
                rulesText.setText((i + 1) + "." + detail.flow.ps.get(i));
                eventsRulesLayout.attenctionLl.addView(fakeItemRule);
            }
        }

        if (detail.flow != null && detail.flow.flowimg != null) {
            loader.displayImage(detail.flow.flowimg, eventsRulesLayout.flowImage, displayImageOptions);
        }

        //group leader
        if (detail.leader != null) {
            if (detail.leader.head != null && detail.leader.head != null) {
                loader.displayImage(detail.leader.head, eventsGroupLeaderLayout.leaderAvatar, displayImageOptions);
                // The listener reads detail.leader at tap time, so it always opens the home page
                // of the leader currently loaded.
                eventsGroupLeaderLayout.leaderAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyHomeActivity.startMyHomeActivity(EventsDetailActivity.this,detail.leader.uid);
                    }
                });
            }
            eventsGroupLeaderLayout.leaderName.setText(detail.leader.nick);
        }

        //hospital
        if (detail.hospital != null) {
            loader.displayImage(detail.hospital.head, eventsHospitalLayout.hospitalAvatar, displayImageOptions);
            eventsHospitalLayout.hospitalDoctors.setText(detail.hospital.doctor + "人");
            eventsHospitalLayout.hospitalCases.setText(detail.hospital.cases + "例");
            eventsHospitalLayout.hospitalScope.setText(detail.hospital.scale + "人");
            eventsHospitalLayout.hospitalName.setText(detail.hospital.name);
        }

        //group rules
        if (detail.notice != null && detail.notice.size() > 0) {
            eventsGroupRulesLayout.rulesLl.removeAllViews();
            for (int i = 0; i < detail.notice.size(); i++) {
                View fakeItemRule = getLayoutInflater().inflate(R.layout.fake_item_events_rules, null);
                CircleTextView rulesIndex = (CircleTextView) fakeItemRule.findViewById(R.id.rules_index);
                TextView rulesText1 = (TextView) fakeItemRule.findViewById(R.id.rules_text);
                rulesText1.setText(detail.notice.get(i));
                rulesIndex.setText("" + (i + 1));
                eventsGroupRulesLayout.rulesLl.addView(fakeItemRule);
            }
        }

        if (detail.notice == null || detail.notice.size() == 0) {
            mergeAdapter.setActive(eventsGroupRulesLayout, false);
        } else {
            mergeAdapter.setActive(eventsGroupRulesLayout, true);
        }

        //applys
        if (detail.applys != null && detail.applys.size() > 0) {
            eventsGroupSignedInfoLayout.signedUpInfoLl.setAvatarList(detail.applys);
        }

        //product info images
        eventsProductInfoLayout.productInfoImagesLl.removeAllViews();
        if (detail.info != null && detail.info.size() > 0) {
            for (int i = 0; i < detail.info.size(); i++) {
                // One FitImageView is added per entry, even for a null entry, so the number of
                // images follows the list length; only non-null entries load a picture.
                FitImageView fitImageView = new FitImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fitImageView.setLayoutParams(params);
                eventsProductInfoLayout.productInfoImagesLl.addView(fitImageView);
                if (detail.info.get(i) != null) {
                    loader.displayImage(detail.info.get(i).img, fitImageView, displayImageOptions);
                }
            }
        }

        // cookDrawable yields null unless exactly two colours are given.
        if (detail.color != null) {
            eventsHeadlineLayout.headlineBottomRl.setBackgroundDrawable(cookDrawable(detail.color));
        }

        if (detail.topics != null) {
            relatedTopicAdapter.setData(detail.topics);
        }

        if (detail.topics == null || detail.topics.size() == 0) {
            mergeAdapter.setActive(relatedDiaryLabel, false);
        } else {
            mergeAdapter.setActive(relatedDiaryLabel, true);
        }

        // With no deposit the button shows the plain sign-up label, otherwise the label plus the
        // formatted deposit; the apply check below can still override either.
        if (detail.earnest == 0) {
            signUpPersionalTv.setText("报名");
        } else {
            signUpPersionalTv.setText("报名(定金" + GroupUtils.parseMoney(detail.earnest) + ")");
        }

        // setData receives null when pact is null, because cookEventsData returns null in that
        // case.
        eventsAllInOneAdapter.setData(cookEventsData(detail.pact));
        if (detail.pact == null || detail.pact.size() == 0) {
            mergeAdapter.setActive(recommendEventLabel, false);
        } else {
            mergeAdapter.setActive(recommendEventLabel, true);
        }


        // Must stay after the deposit label so that the already-signed-up text wins and the button
        // is disabled.
        if (detail.apply == 1) {
            signUpPersionalTv.setText("已报名");
            signUpPersionalTv.setEnabled(false);
        } else {
            signUpPersionalTv.setEnabled(true);
        }

        // The chat-group adapter always gets a fresh list holding zero or one group.
        List<PussGroupInfo> list = new ArrayList<PussGroupInfo>();
        if (detail != null && detail.group != null) {
            list.add(detail.group);
        }
        eventsChatGroupAdapter.setData(list);


    }

    /**
     * Flattens each recommendation into up to two items, team before time, skipping nulls. For
     * example, [{team A, time null}, {team B, time C}] gives [A, B, C]; a null input gives null,
     * and an empty input gives an empty list.
     */
    private List<EventsAllInOne> cookEventsData(List<RecommendEvents> pact) {
        List<EventsAllInOne> list = null;
        if (pact == null) {
            list = null;
        } else {
            list = new ArrayList<EventsAllInOne>();
            for (int i = 0; i < pact.size(); i++) {
                RecommendEvents events = pact.get(i);
                if (events.team != null) {
                    list.add(events.team);
                }
                if (events.time != null) {
                    list.add(events.time);
                }
            }
        }
        return list;
    }

    /**
     * Needs exactly two colour strings in "#RRGGBB" form, since substring(1) drops the first
     * character: "#FF8800" becomes "#CCFF8800". The result is a top-to-bottom gradient from the
     * first to the second colour; any other list size returns null.
     */
    public Drawable cookDrawable(List<String> color) {
        GradientDrawable gradientDrawable = null;
        if (color != null && color.size() == 2) {
            // replace the leading '#' with an 80% alpha prefix
            String startcolor = "#CC" + color.get(0).substring(1);
            String endColor = "#CC" + color.get(1).substring(1);
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(startcolor), Color.parseColor(endColor)});
        }
        return gradientDrawable;
    }

    /**
     * An empty message is replaced with a default; network and parse failures arrive with their
     * own text.
     */
    @Subscribe
    public void groupFailure(GroupFailureEvent groupFailureEvent) {
        if (TextUtils.isEmpty(groupFailureEvent.errorMsg)) {
            groupFailureEvent.errorMsg = "获取活动详情失败!";
        }
        Toast.makeText(this, groupFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * The local detail shadows the group field of the same name, so within this method detail
     * means the sale model and the group field is left untouched.
     */
    @Subscribe
    public void saleSuccess(SaleSuccessEvent saleSuccessEvent) {
        LimitedTimeBigScaleDetail detail = saleSuccessEvent.limitedTimeBigScaleDetail;
        limitedTimeBigScaleDetail = detail;
        hospital = detail.hospital;
        if (detail.img != null) {
            loader.displayImage(detail.img.img, eventsHeadlineLayout.eventsHeadlinePic);
            RelativeLayout.LayoutParams headPicParams = (RelativeLayout.LayoutParams) eventsHeadlineLayout.eventsHeadlinePic.getLayoutParams();
            headPicParams.width = Config.screenwidth;
            headPicParams.height = (int) (((double) Config.screenwidth / detail.img.w) * detail.img.h);
            eventsHeadlineLayout.eventsHeadlinePic.setLayoutParams(headPicParams);
        }
        // Hidden again here as well as in setUpViews, so the sale headline never shows the bottom
        // strip.
        eventsHeadlineLayout.headlineBottomRl.setVisibility(View.GONE);

        eventsIntroLayout.price.setText("¥" + GroupUtils.parseMoney(detail.yprice) + "元");
        eventsIntroLayout.salePrice.setText(GroupUtils.parseMoney(detail.tprice) + "元");
        eventsIntroLayout.introContent.setText(detail.intro);
        eventsIntroLayout.timeRemainLL.setVisibility(View.VISIBLE);
        // The remaining-time row exists only on sale pages; its countdown starts from the activity
        // id and end time et.
        eventsIntroLayout.timeRemainTextView.start(detail.aid, detail.et);
        eventsIntroLayout.preorderPriceTextView.setText("" + GroupUtils.parseMoney(detail.earnest));

        //rules
        eventsRulesLayout.rulesLl.removeAllViews();
        if (detail.flow != null && detail.flow.step != null && detail.flow.step.size() > 0) {
            for (int i = 0; i < detail.flow.step.size(); i++) {
                View fakeItemRule = getLayoutInflater().inflate(R.layout.fake_item_events_rules, null);
                CircleTextView rulesIndex = (CircleTextView) fakeItemRule.findViewById(R.id.rules_index);
                TextView rulesText = (TextView) fakeItemRule.findViewById(R.id.rules_text);
                rulesText.setText(detail.flow.step.get(i));
                rulesIndex.setText("" + (i + 1));
                eventsRulesLayout.rulesLl.addView(fakeItemRule);
            }
        }

        //attenction
        eventsRulesLayout.attenctionLl.removeAllViews();
        View titleRule = getLayoutInflater().inflate(R.layout.fake_item_events_attencation, null);
        TextView rulesText = (TextView) titleRule.findViewById(R.id.attencation_text);
        // Unlike the group page, the title row is always attached; when there are no notes the
        // whole rules section is hidden below, so the title never shows alone.
        rulesText.setText("预约须知");
        eventsRulesLayout.attenctionLl.addView(titleRule);

        if (detail.flow != null && detail.flow.ps != null && detail.flow.ps.size() > 0) {
            for (int i = 0; i < detail.flow.ps.size(); i++) {
                View fakeItemRule = getLayoutInflater().inflate(R.layout.fake_item_events_attencation, null);
                rulesText = (TextView) fakeItemRule.findViewById(R.id.attencation_text);
                rulesText.setText((i + 1) + "." + detail.flow.ps.get(i));
                eventsRulesLayout.attenctionLl.addView(fakeItemRule);
            }
        }

        // Hides the entire rules section, including any steps and the flow image, whenever the
        // notes list is empty.
        if (detail.flow == null || detail.flow.ps == null || detail.flow.ps.size() == 0) {
            mergeAdapter.setActive(eventsRulesLayout, false);
        } else {
            mergeAdapter.setActive(eventsRulesLayout, true);
        }

        if (detail.flow != null && detail.flow.flowimg != null) {
            loader.displayImage(detail.flow.flowimg, eventsRulesLayout.flowImage, displayImageOptions);
        }

        //hospital

        if (detail.hospital != null) {
            loader.displayImage(detail.hospital.head, eventsHospitalLayout.hospitalAvatar, displayImageOptions);
            eventsHospitalLayout.hospitalDoctors.setText(detail.hospital.doctor + "人");
            eventsHospitalLayout.hospitalCases.setText(detail.hospital.cases + "例");
            eventsHospitalLayout.hospitalScope.setText(detail.hospital.scale + "人");
            eventsHospitalLayout.hospitalName.setText(detail.hospital.name);
        }

        //related dariy
        if (detail.topics != null) {
            relatedTopicAdapter.setData(detail.topics);
        }

        if (detail.topics == null || detail.topics.size() == 0) {
            mergeAdapter.setActive(relatedDiaryLabel, false);
        } else {
            mergeAdapter.setActive(relatedDiaryLabel, true);
        }

        //product info
        eventsProductInfoLayout.productInfoImagesLl.removeAllViews();
        if (detail.info != null && detail.info.size() > 0) {
            for (int i = 0; i < detail.info.size(); i++) {
                FitImageView fitImageView = new FitImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                fitImageView.setLayoutParams(params);
                eventsProductInfoLayout.productInfoImagesLl.addView(fitImageView);
                if (detail.info.get(i) != null) {
                    loader.displayImage(detail.info.get(i).img, fitImageView, displayImageOptions);
                }
            }
        }

        //applys
        if (detail.applys != null && detail.applys.size() > 0) {
            eventsGroupSignedInfoLayout.signedUpInfoLl.setAvatarList(detail.applys);
        }

        // Same deposit rule as the group sign-up label, applied to the booking button.
        if (detail.earnest == 0) {
            signUpGroupTv.setText("预约");
        } else {
            signUpGroupTv.setText("预约(定金" + GroupUtils.parseMoney(detail.earnest) + ")");
        }

        eventsAllInOneAdapter.setData(cookEventsData(detail.pact));
        if (detail.pact == null || detail.pact.size() == 0) {
            mergeAdapter.setActive(recommendEventLabel, false);
        } else {
            mergeAdapter.setActive(recommendEventLabel, true);
        }


        // Placed after the deposit label so the already-booked text wins and the button is
        // disabled.
        if (detail.apply == 1) {
            signUpGroupTv.setText("已预约");
            signUpGroupTv.setEnabled(false);
        } else {
            signUpGroupTv.setEnabled(true);
        }

    }

    @Subscribe
    public void saleFailure(SaleFailureEvent saleFailureEvent) {
        if (TextUtils.isEmpty(saleFailureEvent.errorMsg)) {
            saleFailureEvent.errorMsg = "获取活动详情失败!";
        }
        Toast.makeText(this, saleFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * Forwards the chosen group id to the share dialog, which is only set once the share button
     * has been tapped.
     */
    @Override
    public void select(long pid) {
        shareDialog.shareToCatQun(pid);
    }


    /**
     * Posts a sign-up as a form with uid, aid and channel "1". Status 200 posts a success event
     * with attachment.act; another status posts the server's message; a null parse result posts
     * nothing.
     */
    private void doSignUpEvents() {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", "" + PussApplication.getInstance().getMuid());
        formEncodingBuilder.add("aid", "" + aid);
        formEncodingBuilder.add("channel", "1");
        PussClient.postNCAsync(UrlUtils.EVENTS_SIGN_UP, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new SignUpEventsFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<GroupingPlasticDetailWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<GroupingPlasticDetailWrap>>() {
                    });
                    if (result != null) {
                        if (result.status == 200) {
                            EventBus.post(new SignUpEventsSuccessEvent(result.attachment.act));
                        } else {
                            EventBus.post(new SignUpEventsFailureEvent(result.message));
                        }
                    }
                } else {
                    // A body that fails the JSON object check is reported as a server data error.
                    EventBus.post(new SignUpEventsFailureEvent("服务器数据错误!"));
                }
            }
        });
    }

    /**
     * Carries the sign-up details that signUpSuccess passes to the completion screen.
     */
    public static class SignUpEventsSuccessEvent {
        GroupingSignUpDetail groupingPlasticDetail;

        public SignUpEventsSuccessEvent(GroupingSignUpDetail groupingPlasticDetail) {
            this.groupingPlasticDetail = groupingPlasticDetail;
        }
    }

    public static class SignUpEventsFailureEvent {

        public String errorMsg;

        public SignUpEventsFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Opens the completion screen with the returned mobile, deposit, original price, formatted end
     * date, aid and reachway, plus the fixed values null and 1.
     */
    @Subscribe
    public void signUpSuccess(SignUpEventsSuccessEvent signUpEventsSuccessEvent) {
        Toast.makeText(this, "报名成功!", Toast.LENGTH_LONG).show();
        GroupingSignUpDetail groupingPlasticDetail = signUpEventsSuccessEvent.groupingPlasticDetail;
        startActivity(EventsBookingCompleteActivity.newIntent(this, groupingPlasticDetail.mobile, groupingPlasticDetail.earnest, groupingPlasticDetail.yprice, TimeUtils.parseDate(groupingPlasticDetail.et),
                                                              groupingPlasticDetail.aid, null, 1, groupingPlasticDetail.reachway));
    }

    /**
     * After payment only the button text changes, by type; its enabled state is left as it was.
     */
    @Subscribe
    public void paySuccess(BasePayCallbackSuccessEvent successEvent) {
        if (type == TYPE_BIG_SALE) {
            signUpGroupTv.setText("已预约");
        } else {
            signUpPersionalTv.setText("已报名");
        }
    }

    /**
     * The server's message, or the network or parse error text, is appended to a fixed
     * sign-up-failed prefix.
     */
    @Subscribe
    public void signUpFailure(SignUpEventsFailureEvent signUpEventsFailureEvent) {
        Toast.makeText(this, "报名失败，" + signUpEventsFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * number is the index in the list built by showAskWay: 0 calls the sale's phone number and 1
     * opens a private letter to cpUid. Nothing happens when the sale hasn't loaded, the mobile is
     * null or cpUid is 0.
     */
    @Override
    public void onListItemSelected(String value, int number) {
        if (number == 0) {
            if (limitedTimeBigScaleDetail != null && limitedTimeBigScaleDetail.mobile != null) {
                // ACTION_CALL places the call directly rather than opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + limitedTimeBigScaleDetail.mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (number == 1) {
            if (limitedTimeBigScaleDetail != null && limitedTimeBigScaleDetail.cpUid != 0) {
                ChatPrivateLetterActivity.startChatPrivateLetterActivity(EventsDetailActivity.this, limitedTimeBigScaleDetail.cpUid, 1);
            }
        }
    }

    /**
     * The item order here fixes the indices that onListItemSelected checks, so both must change
     * together.
     */
    public void showAskWay() {
        ListDialogFragment
                .createBuilder(this, getSupportFragmentManager())
                .setTitle("咨询方式")
                .setItems(new String[]{"电话", "私信"})
                .setCancelButtonText("取消")
                .show();
    }

}
