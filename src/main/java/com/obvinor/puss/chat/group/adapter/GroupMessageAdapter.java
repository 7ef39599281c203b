/*
 * Binds a chat group's messages to list rows, choosing one of nine row layouts from each message's
 * msgtype and from whether its sender uid equals the logged-in user's uid. Each layout is inflated
 * once, its child views are cached in a holder stored as the row's tag, and every getView call
 * refills the row through setUser plus a text, image, audio, share or notice binder. Messages live
 * in a lazily created LinkedList that callers fill through insertData and insertMoreData, and the
 * msid and msgid getters and breakPoint read its two ends. A sender with no loaded user data
 * starts one member lookup per uid, tracked in userMap. All audio rows share one
 * ChatAudioViewBinder, and tapping a failed-send flag or an unread voice message writes to the
 * local message store.
 */
package com.obvinor.puss.chat.group.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvinor.puss.R;
import com.obvinor.puss.audio.ChatAudioViewBinder;
import com.obvinor.puss.audio.VoiceModel;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.GroupShare;
import com.obvinor.puss.chat.group.model.SubImage;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.push.PushEvent;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.GroupDiaryActivity;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.PhotoViewerActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Relies on the inflater, imageLoader and activity fields of GroupBaseAdapter in every binder
 * below.
 */
public class GroupMessageAdapter<T> extends GroupBaseAdapter {

    public static final int CHAT_GROUP_SYSTEM = 0;             // 通知类型的消息
    public static final int CHAT_GROUP_TO_TEXT = 1;            // 发出的文本消息
    public static final int CHAT_GROUP_FROM_TEXT = 2;          // 收到的文本消息
    public static final int CHAT_GROUP_TO_AUDIO = 3;           // 发出的语音消息
    public static final int CHAT_GROUP_FROM_AUDIO = 4;         // 收到的语音消息
    public static final int CHAT_GROUP_TO_IMAGE = 5;           // 发出的图片消息
    public static final int CHAT_GROUP_FROM_IMAGE = 6;         // 收到的图片消息
    public static final int CHAT_GROUP_TO_SHARE = 7;           // 发出的分享
    public static final int CHAT_GROUP_FROM_SHARE = 8;         // 接收到的分享
    /**
     * getViewTypeCount returns this value, so every value that getItemViewType returns must stay
     * in the range 0 to CHAT_GROUP_SIZE - 1. A new row kind needs a new constant and this count
     * raised to match.
     */
    public static final int CHAT_GROUP_SIZE = 9;               // 分类数量

    /**
     * One binder serves every audio row, so playback state is held in one place across rows; the
     * getter exposes it to the host screen.
     */
    private ChatAudioViewBinder audioViewBinder;
    /**
     * Shared with every MemberJob that getView creates; getView overwrites its uids before each
     * lookup.
     */
    private GroupParams params;

    public GroupMessageAdapter(FragmentActivity activity, GroupParams params) {
        super(activity);
        this.audioViewBinder = new ChatAudioViewBinder((activity));
        this.params = params;
    }

    public ChatAudioViewBinder getAudioViewBinder() {
        return audioViewBinder;
    }

    /**
     * Stays null until the first insert; getCount reports 0 for null, so the list shows as empty
     * and getItem is not reached.
     */
    private LinkedList<PussGroupMsg> list;

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PussGroupMsg getItem(int position) {
        // LinkedList.get walks from the nearer end, so the cost of a lookup grows with the
        // distance from either end.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so ids shift by the batch size whenever insertMoreData
        // prepends messages.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return CHAT_GROUP_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        PussGroupMsg bean = getItem(position);
        // A message whose fromuid equals the logged-in uid takes an outgoing (TO) layout; every
        // other message takes an incoming (FROM) layout.
        if (PussApplication.getInstance().getMuid() == bean.getFromuid()) {
            // For example, an own message with msgtype 3 maps to CHAT_GROUP_TO_AUDIO (3), and
            // msgtypes 101 and 102 share the one share layout.
            switch (bean.getMsgtype()) {
                case 1:
                    type = CHAT_GROUP_TO_TEXT;
                    break;
                case 2:
                    type = CHAT_GROUP_TO_IMAGE;
                    break;
                case 3:
                    type = CHAT_GROUP_TO_AUDIO;
                    break;
                case 101:
                    type = CHAT_GROUP_TO_SHARE;
                    break;
                case 102:
                    type = CHAT_GROUP_TO_SHARE;
                    break;
                // Msgtype 100 picks the single system layout whoever sent the message, so the
                // sender-check branch does not matter for it.
                case 100:
                    type = CHAT_GROUP_SYSTEM;
                    break;
                // An unknown msgtype falls back to the text layout, so the row still renders
                // through Html.fromHtml of msgcontent.
                default:
                    type = CHAT_GROUP_TO_TEXT;
            }
        } else {
            // For example, a message with msgtype 102 from another member maps to
            // CHAT_GROUP_FROM_SHARE (8).
            switch (bean.getMsgtype()) {
                case 1:
                    type = CHAT_GROUP_FROM_TEXT;
                    break;
                case 2:
                    type = CHAT_GROUP_FROM_IMAGE;
                    break;
                case 3:
                    type = CHAT_GROUP_FROM_AUDIO;
                    break;
                case 102:
                    type = CHAT_GROUP_FROM_SHARE;
                    break;
                case 101:
                    type = CHAT_GROUP_FROM_SHARE;
                    break;
                case 100:
                    type = CHAT_GROUP_SYSTEM;
                    break;
                default:
                    type = CHAT_GROUP_FROM_TEXT;
            }
        }
        return type;
    }

    /**
     * Keyed by sender uid, with the first message seen from that sender as the value. A uid that
     * is already present starts no further member lookup, so scrolling back over the same sender
     * does not repeat the request.
     */
    private HashMap<Long, PussGroupMsg> userMap = new HashMap<Long, PussGroupMsg>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SystemViewHolder systemHolder = null;
        TextViewHolder textHolder = null;
        AudioViewHolder audioHolder = null;
        AudioFromHolder audioFromHolder = null;
        ImageViewHolder imageViewHolder = null;
        ShareViewHolder shareViewHolder = null;
        // The type is computed before inflation because it decides both the layout to inflate and
        // the holder class that getTag is cast to.
        final int type = getItemViewType(position);
        // A fresh row inflates the layout for its type, and the matching holder caches the child
        // views in the row's tag for later reuse.
        if (convertView == null) {
            switch (type) {
                case CHAT_GROUP_SYSTEM:
                    systemHolder = new SystemViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_system, parent, false);
                    systemHolder.initView(convertView);
                    convertView.setTag(systemHolder);
                    break;
                case CHAT_GROUP_TO_TEXT:
                    textHolder = new TextViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_to_text, parent,
                            false);
                    textHolder.initView(convertView);
                    convertView.setTag(textHolder);
                    break;
                case CHAT_GROUP_FROM_TEXT:
                    textHolder = new TextViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_from_text, parent,
                            false);
                    textHolder.initView(convertView);
                    convertView.setTag(textHolder);
                    break;
                case CHAT_GROUP_TO_AUDIO:
                    audioHolder = new AudioViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_to_audio, parent,
                            false);
                    // Audio holders take the position as well, but both audio layouts fill their
                    // views through the same one-argument initView chain.
                    audioHolder.initView(convertView, position);
                    convertView.setTag(audioHolder);
                    break;
                case CHAT_GROUP_FROM_AUDIO:
                    audioFromHolder = new AudioFromHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_from_audio, parent,
                            false);
                    audioFromHolder.initView(convertView, position);
                    convertView.setTag(audioFromHolder);
                    break;
                case CHAT_GROUP_TO_IMAGE:
                    imageViewHolder = new ImageViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_to_image, parent,
                            false);
                    imageViewHolder.initView(convertView);
                    convertView.setTag(imageViewHolder);
                    break;
                case CHAT_GROUP_FROM_IMAGE:
                    imageViewHolder = new ImageViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_from_image, parent,
                            false);
                    imageViewHolder.initView(convertView);
                    convertView.setTag(imageViewHolder);
                    break;
                case CHAT_GROUP_TO_SHARE:
                    shareViewHolder = new ShareViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_to_share, parent,
                            false);
                    shareViewHolder.initView(convertView);
                    convertView.setTag(shareViewHolder);
                    break;
                case CHAT_GROUP_FROM_SHARE:
                    shareViewHolder = new ShareViewHolder();
                    convertView = inflater.inflate(
                            R.layout.item_chat_group_from_share, parent,
                            false);
                    shareViewHolder.initView(convertView);
                    convertView.setTag(shareViewHolder);
                    break;
                default:
                    break;
            }
        } else {
            // The list hands back a recycled row only for the same view type, so the tag always
            // holds the holder class that this case casts to.
            switch (type) {
                case CHAT_GROUP_SYSTEM:
                    systemHolder = (SystemViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_TO_TEXT:
                    textHolder = (TextViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_FROM_TEXT:
                    textHolder = (TextViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_TO_AUDIO:
                    audioHolder = (AudioViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_FROM_AUDIO:
                    audioFromHolder = (AudioFromHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_TO_IMAGE:
                    imageViewHolder = (ImageViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_FROM_IMAGE:
                    imageViewHolder = (ImageViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_TO_SHARE:
                    shareViewHolder = (ShareViewHolder) convertView.getTag();
                    break;
                case CHAT_GROUP_FROM_SHARE:
                    shareViewHolder = (ShareViewHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        PussGroupMsg message = getItem(position);
        PussLog.pLog(this.getClass().getSimpleName(), message.getMsgexcontent());
        // Notice messages (msgtype 100) carry no sender header, so only other message types need
        // the sender's user data.
        if (message.getMsgtype() != 100) {
            if (message.getPussUser() == null) {
                if (!userMap.containsKey(message.getFromuid())) {
                    userMap.put(message.getFromuid(), message);
                    // The uid is written into the shared params before jobGetCMembers runs, so the
                    // job looks up this sender. The uid is put into userMap first, so a re-entrant
                    // getView for the same sender starts no second lookup.
                    final MemberJob memberJob = new MemberJob(params);
                    params.setUids(message.getFromuid() + "");
                    memberJob.jobGetCMembers(1);
                }
            }
        }
        // Each non-notice row fills its avatar, nickname, time and failure flag first, then fills
        // the content for its own type.
        switch (type) {
            case CHAT_GROUP_SYSTEM:
                setContent(systemHolder.noticeView, message);
                break;
            case CHAT_GROUP_TO_TEXT:
                setUser(textHolder, message);
                setContent(textHolder.contentView, message);
                break;
            case CHAT_GROUP_FROM_TEXT:
                setUser(textHolder, message);
                setContent(textHolder.contentView, message);
                break;
            case CHAT_GROUP_TO_AUDIO:
                setUser(audioHolder, message);
                // The last argument becomes VoiceModel.from: 1 for the user's own voice messages
                // and 0 for received ones.
                setAudio(audioHolder, message, position, 1);
                break;
            case CHAT_GROUP_FROM_AUDIO:
                setUser(audioFromHolder, message);
                setFromAudio(audioFromHolder, message, position, 0);
                break;
            case CHAT_GROUP_TO_IMAGE:
                setUser(imageViewHolder, message);
                setImage(imageViewHolder.picView, message);
                break;
            case CHAT_GROUP_FROM_IMAGE:
                setUser(imageViewHolder, message);
                setImage(imageViewHolder.picView, message);
                break;
            case CHAT_GROUP_TO_SHARE:
                setUser(shareViewHolder, message);
                share(shareViewHolder, message);
                break;
            case CHAT_GROUP_FROM_SHARE:
                setUser(shareViewHolder, message);
                share(shareViewHolder, message);
                break;
            default:
                break;

        }
        return convertView;
    }

    /**
     * 处理分享布局
     *
     * @param shareViewHolder
     * @param msg
     */
    private void share(ShareViewHolder shareViewHolder, PussGroupMsg msg) {
        // Types 101 and 102 are parsed only after isGoogObjectJson accepts the content. Both
        // types use share.type 0 and 1 to choose the target.
        if (msg.getMsgtype() == 101) {
            if (UrlUtils.isGoogObjectJson(msg.getMsgexcontent())) {
                final GroupShare share = (GroupShare) JSON.parseObject(msg.getMsgexcontent(), GroupShare.class);
                if (share != null) {
                    // Msgtype 101 always shows the same heading text, and the parsed title and
                    // image fill the card.
                    shareViewHolder.shareTitle.setText("分享了一个福利");
                    shareViewHolder.shareContent.setText(share.title);
                    imageLoader.displayImage(share.img, shareViewHolder.shareIcon, DisplayOptions.getSquareHeadOptions());
                    shareViewHolder.toClick.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Share types 0 and 1 open the same detail screen, passing share.type
                            // and share.id. Any other type leaves the click without effect.
                            if (share.type == 0) {
                                activity.startActivity(EventsDetailActivity.newIntent(
                                        activity, share.type, share.id));
                            } else if (share.type == 1) {
                                activity.startActivity(EventsDetailActivity.newIntent(
                                        activity, share.type, share.id));
                            }
                        }
                    });
                }
            }
        } else if (msg.getMsgtype() == 102) {
            // For msgtype 102, share stays null when the content fails the JSON check, and then
            // the card is left unset.
            final GroupShare share = UrlUtils.isGoogObjectJson(msg.getMsgexcontent())
                    ? JSON.parseObject(msg.getMsgexcontent(), GroupShare.class) : null;
            if (share != null) {
                shareViewHolder.shareContent.setText(share.title);
                imageLoader.displayImage(share.img, shareViewHolder.shareIcon, DisplayOptions.getSquareHeadOptions());
                // The heading text differs by share.type, 0 and 1 each having their own; any other
                // type leaves the previous heading in place.
                if (share.type == 0) {
                    shareViewHolder.shareTitle.setText("分享了一个帖子");
                } else if (share.type == 1) {
                    shareViewHolder.shareTitle.setText("分享了一个日记");
                }

                // The click target follows the same split as the heading: type 0 opens the topic
                // screen and type 1 opens the diary screen, each with share.id.
                shareViewHolder.toClick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (share.type == 0) {
                            GroupTopicInfoActivity.startTopicInfoActivity(activity,share.id);
                        } else if (share.type == 1) {
                            GroupDiaryActivity.startGroupDiaryActivity(activity, share.id);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置用户信息
     *
     * @param holder
     * @param msg
     */
    private void setUser(final ViewHolder holder, final PussGroupMsg msg) {
        // Avatar, nickname and the avatar click are set only when user data is attached; until the
        // member lookup fills it, these views keep whatever they held before.
        final PussUser user = msg.getPussUser();
        if (user != null) {
            // Tapping the avatar opens that sender's home screen by user id.
            imageLoader.displayImage(user.getUsericon(), holder.headView, DisplayOptions.getCircleHeadOptions());
            holder.nickView.setText(user.getUsernick());

            //点击用户头像
            holder.headView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomeActivity.startMyHomeActivity(activity, user.getUserid());
                }
            });
        }

        // A sendflag of 3 marks a failed send: the failure flag is shown, and the time text is
        // replaced by the other field only when that field is non-empty.
        if (msg.getSendflag() == 3) {
            holder.flagFail.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(msg.getOther())){
                holder.timeView.setText(msg.getOther());
            }
        } else {
            // Any other sendflag shows the formatted msgct timestamp and hides the failure flag.
            holder.timeView.setText(MessageUtils.formatTimeStampString(
                    activity, msg.getMsgct()));
            holder.flagFail.setVisibility(View.GONE);
        }
        // The listener is attached on every bind, but it only responds while the flag is visible.
        holder.flagFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.flagFail.setVisibility(View.GONE);
                // The failed record is deleted by its msgct before the event is posted, so the
                // store no longer holds it when listeners receive the event.
                DbQunMsg.deleteFailMsg(msg.getMsgct());
                // The event carries the whole message in pushmsg, so a subscriber to code 87 can
                // act on the original content.
                GroupEvent e = new GroupEvent(87);
                e.pushmsg = msg;
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * 设置消息
     *
     * @param contentView
     * @param message
     */
    private void setContent(TextView contentView, PussGroupMsg message) {
        // Html.fromHtml turns the content's markup into styled text, so tags render as formatting
        // and entities are decoded.
        contentView.setText(Html.fromHtml(message.getMsgcontent()));
    }

    /**
     * 显示图片
     *
     * @param picView
     * @param message
     */
    private void setImage(ImageView picView, PussGroupMsg message) {
        // The image is parsed and bound only when the extra content passes the JSON check.
        if (UrlUtils.isGoogObjectJson(message.getMsgexcontent())) {
            final SubImage image = (SubImage) JSON.parseObject(message.getMsgexcontent(), SubImage.class);
            // The small image fills the row, and the click passes the big image URL under the
            // extra key "a_image_url" to the photo viewer.
            imageLoader.displayImage(image.imageSmall, picView, DisplayOptions.getSquareHeadOptions());
            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PhotoViewerActivity.class);
                    intent.putExtra("a_image_url", image.imageBig);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 设置语音消息
     *
     * @param audioHolder
     * @param message
     */
    private void setAudio(final AudioViewHolder audioHolder, final PussGroupMsg message, final int position, final int status) {
        PussLog.pLog(this.getClass().getSimpleName(), message.toString());
        if (UrlUtils.isGoogObjectJson(message.getMsgexcontent())) {
            final VoiceModel audioDataInfo = (VoiceModel) JSON.parseObject(message.getMsgexcontent(), VoiceModel.class);
            // The model gets a fresh mid, the current time, on each bind, so rebinding the same
            // row gives it a new value.
            audioDataInfo.mid = System.currentTimeMillis();
            audioDataInfo.from = status;
            // The binder keeps this model against the row position and refreshes the duration,
            // wave and progress views through the holder.
            audioViewBinder.handleViewDataMap(audioHolder.audioHolder, position, audioDataInfo);
            audioHolder.audioHolder.stopImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioViewBinder.play(audioDataInfo);
                }
            });
        }

    }

    /**
     * 设置朋友语音消息
     *
     * @param audioHolder
     * @param message
     */
    private void setFromAudio(final AudioFromHolder audioHolder, final PussGroupMsg message, final int position, final int status) {
        // Msgstatus 0 marks an unheard voice message and shows the unread dot; any other status
        // hides it.
        if (message.getMsgstatus() == 0) {
            audioHolder.readPoint.setVisibility(View.VISIBLE);
        } else {
            audioHolder.readPoint.setVisibility(View.GONE);
        }
        PussLog.pLog(this.getClass().getSimpleName(), message.toString());
        if (UrlUtils.isGoogObjectJson(message.getMsgexcontent())) {
            final VoiceModel audioDataInfo = (VoiceModel) JSON.parseObject(message.getMsgexcontent(), VoiceModel.class);
            audioDataInfo.mid = System.currentTimeMillis();
            audioDataInfo.from = status;
            audioViewBinder.handleViewDataMap(audioHolder.audioHolder, position, audioDataInfo);
            audioHolder.audioHolder.stopImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioHolder.readPoint.setVisibility(View.GONE);
                    // The message is marked heard (status 1) and written back through
                    // insertOrReplaceServerMsg before playback starts, so the dot stays hidden
                    // when the row is rebound.
                    message.setMsgstatus(1);
                    DbQunMsg.insertOrReplaceServerMsg(message);
                    audioViewBinder.play(audioDataInfo);
                }
            });
        }
    }

    /**
     * Notice rows hold only the text view; they have no avatar, nickname, time or failure flag.
     */
    class SystemViewHolder {
        TextView noticeView;

        public void initView(View view) {
            noticeView = (TextView) view.findViewById(R.id.notice);
        }
    }

    /**
     * Holds the header views shared by every non-notice row; setUser takes this base type, so one
     * method serves all of them.
     */
    class ViewHolder {
        ImageView headView;
        ImageView flagFail;
        TextView nickView;
        TextView timeView;

        void initView(View view) {
            headView = (ImageView) view.findViewById(R.id.imageHead);
            nickView = (TextView) view.findViewById(R.id.nick);
            timeView = (TextView) view.findViewById(R.id.time);
            flagFail = (ImageView) view.findViewById(R.id.flagFail);
        }
    }

    /**
     * The content view is an EmoticonsTextView, which setContent fills with the parsed HTML text.
     */
    class TextViewHolder extends ViewHolder {
        EmoticonsTextView contentView;

        void initView(View view) {
            super.initView(view);
            contentView = (EmoticonsTextView) view.findViewById(R.id.content);
        }
    }

    class AudioViewHolder extends ViewHolder {
        ChatAudioViewBinder.AudioHolder audioHolder;

        /**
         * The AudioHolder must exist before initView(view) runs, because that method writes
         * straight into its fields.
         */
        void initView(View view, int position) {
            audioHolder = new ChatAudioViewBinder.AudioHolder();
            initView(view);

        }

        /**
         * Fills both the shared header views and the voice views that ChatAudioViewBinder drives
         * through audioHolder.
         */
        void initView(View view) {
            super.initView(view);
            audioHolder.timeTxt = (TextView) view.findViewById(R.id.voice_timelength_tv);
            audioHolder.stopImg = view.findViewById(R.id.voice_content_rl);
            audioHolder.waveView = (ImageView) view.findViewById(R.id.voice_playing_wave_iv);
            audioHolder.progressbar = (ProgressBar) view.findViewById(R.id.loading_pb);
        }
    }

    /**
     * Adds only the unread dot; AudioFromHolder does not override initView(View), so the call
     * through super still fills the header and voice views.
     */
    class AudioFromHolder extends AudioViewHolder {
        ImageView readPoint;

        void initView(View view, int position) {
            super.initView(view, position);
            readPoint = (ImageView) view.findViewById(R.id.noReadPoint);
        }
    }

    class ImageViewHolder extends ViewHolder {
        ImageView picView;

        void initView(View view) {
            super.initView(view);
            picView = (ImageView) view.findViewById(R.id.picContent);
        }
    }

    /**
     * The share binder sets its click on toClick, and both share layouts must define every id
     * looked up here.
     */
    class ShareViewHolder extends ViewHolder {
        EmoticonsTextView shareTitle;
        TextView shareContent;
        ImageView shareIcon;
        RelativeLayout shareClick;
        LinearLayout toClick;

        void initView(View view) {
            super.initView(view);
            shareTitle = (EmoticonsTextView) view.findViewById(R.id.shareTitle);
            shareContent = (TextView) view.findViewById(R.id.shareContent);
            shareIcon = (ImageView) view.findViewById(R.id.shareIcon);
            shareClick = (RelativeLayout) view.findViewById(R.id.shareClick);
            toClick = (LinearLayout) view.findViewById(R.id.toClick);
        }
    }

    /**
     * Appends one message to the end of the list, the newest-at-bottom side; a null message is
     * ignored and leaves the view unchanged.
     */
    public void insertData(PussGroupMsg data) {
        if (data != null) {
            if (list == null) list = new LinkedList<PussGroupMsg>();
            list.addLast(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Type 1 prepends older history and any other type appends at the end. The list is created if
     * no insert has happened yet.
     */
    public void insertMoreData(List<PussGroupMsg> data, int type) {
        if (list == null) list = new LinkedList<PussGroupMsg>();
        if (type == 1) {
            for (PussGroupMsg temp : data) {
                // Each item goes to the front in turn, so the batch ends up reversed. For example,
                // inserting [a, b, c] before x gives c, b, a, x.
                list.addFirst(temp);
            }
        } else {
            for (PussGroupMsg temp : data) {
                list.addLast(temp);
            }
        }
        // A single notification covers the whole batch, so the list redraws once however many
        // messages were added.
        notifyDataSetChanged();
    }

    public void updateData(PussGroupMsg data) {

    }

    /**
     * Reads the head of the list, or returns 0 when it is empty; getLastMsid reads the tail the
     * same way.
     */
    public long getFirstMsid() {
        return getCount() > 0 ? getItem(0).getMsid() : 0;
    }

    public long getLastMsid() {
        return getCount() > 0 ? getItem(getCount() - 1).getMsid() : 0;
    }

    /**
     * Same pattern for msgid: the first message's msgid, or 0 when the list is empty.
     */
    public long getFirstMsgid() {
        return getCount() > 0 ? getItem(0).getMsgid() : 0;
    }

    public long getLastMsgid() {
        return getCount() > 0 ? getItem(getCount() - 1).getMsgid() : 0;
    }

    /**
     * Hands out the live map, not a copy, so a caller that removes a uid lets the next getView
     * start another lookup for that sender.
     */
    public HashMap<Long, PussGroupMsg> getUserMap() {
        return userMap;
    }

    /**
     * When at least one message exists, the newest message is written to the conversation list
     * store and a PushEvent with code 5 is posted after the write. An empty list changes nothing.
     */
    public long updateLastGroup(long lastmid, long lastgid) {
        long msgid = -1;
        if (getCount() > 0) {
            DbListMsg.updateGroup(getItem(getCount() - 1),false);
            EventBus.getDefault().post(new PushEvent(5));
        }
        return msgid;
    }

    /**
     * Picks the msgid to report as read up to, based on whether the last two messages have
     * consecutive msids.
     */
    public long breakPoint() {
        long msgid = -1;
        if (getCount() >= 2) {
            PussGroupMsg m1 = getItem(getCount() - 1);
            PussGroupMsg m2 = getItem(getCount() - 2);
            // A gap means some messages between them were not loaded. For example, msids 7 and 10
            // differ by 3, so the earlier message's msgid is returned; msids 9 and 10 differ by 1,
            // so the last message's msgid is returned.
            if ((m1.getMsid() - m2.getMsid()) > 1) {
                PussLog.pLog(this.getClass().getSimpleName(), "最后两条消息之间存在未读取的消息");
                msgid = m2.getMsgid();
            } else {
                PussLog.pLog(this.getClass().getSimpleName(), "最后两条消息之间不存在未读取的消息");
                msgid = m1.getMsgid();
            }
        } else {
            // With fewer than two messages, the result is the only message's msgid, or 0 for an
            // empty list through getLastMsgid.
            PussLog.pLog(this.getClass().getSimpleName(), "最后两条消息之间不存在未读取的消息");
            msgid = getLastMsgid();
        }
        return msgid;
    }

}
