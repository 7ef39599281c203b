/*
 * Renders a private conversation held in a linked list of messages. Each message is mapped to a
 * view type from whether the current user sent it and from its message type; rows are inflated
 * once per type and then recycled through holders kept in view tags. While binding, it starts a
 * member request once per sender whose message has no user attached, parses the extra JSON content
 * of image, voice and assistant messages, and wires clicks to the profile page, photo viewer,
 * audio playback, failed-message removal and assistant links. Callers add messages with insertData
 * and insertMoreData, read the boundary ids, and persist the last message through
 * updateLastLetter.
 */
package com.obvinor.puss.chat.whisper.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.audio.ChatAudioViewBinder;
import com.obvinor.puss.audio.VoiceModel;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.SubImage;
import com.obvinor.puss.chat.whisper.model.LetterAssistant;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.chat.whisper.model.LetterParams;
import com.obvinor.puss.common.model.Advertisement;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.push.PushEvent;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.PhotoViewerActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.ui.view.LimitListView;
import com.obvinor.puss.ui.view.layoutingroup.TopHeadLineLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Description:
 * 私信内容适配器
 */
public class PrivateLetterAdapter extends LetterBaseAdapter {

    //系统通知
    public static final int CHAT_LETTER_SYSTEM = 0;
    //自己发送的文本信息
    public static final int CHAT_LETTER_TO_TEXT = 1;
    //别人发送的文本信息
    public static final int CHAT_LETTER_FROM_TEXT = 2;
    //自己发送的语音信息
    public static final int CHAT_LETTER_TO_AUDIO = 3;
    //别人给我发送的语音信息
    public static final int CHAT_LETTER_FROM_AUDIO = 4;
    //我发送的图片消息
    public static final int CHAT_LETTER_TO_IMAGE = 5;
    //别人发送的图片消息
    public static final int CHAT_LETTER_FROM_IMAGE = 6;
    //信息助手消息
    public static final int CHAT_LETTER_ASSISTANT = 7;
    //一共的类型
    public static final int CHAT_LETTER_SIZE = 8;
    //数据源
    private LinkedList<PussPriMsg> letterList;
    //音频模式
    private ChatAudioViewBinder audioViewBinder;
    //已请求用户信息的发送者uid
    private HashMap<Long, PussPriMsg> userMap = new HashMap<>();
    //私信参数
    private LetterParams letterParams;


    /**
     * Creates one audio binder per adapter, shared by all voice rows; the message list stays null
     * until the first insert, so getCount returns 0 until then.
     */
    public PrivateLetterAdapter(FragmentActivity activity, LetterParams params) {

        super(activity);
        audioViewBinder = new ChatAudioViewBinder(activity);
        letterParams = params;
    }

    @Override
    public int getViewTypeCount() {

        // Covers all eight constants 0 to 7, so every value getItemViewType can return has its own
        // recycle pool.
        return CHAT_LETTER_SIZE;
    }

    @Override
    public int getItemViewType(int position) {

        // The initial TO_TEXT value is what the sender's own messages keep when their msgtype is
        // not 1, 2, 3 or 5, because the first switch has no default; received messages fall back
        // to FROM_TEXT through their default case.
        int type = CHAT_LETTER_TO_TEXT;
        PussPriMsg priMsg = getItem(position);
        // Comparing the current user id with the sender id picks the TO or FROM layouts; msgtype
        // 1, 2 and 3 then select text, image and audio, and 5 selects the assistant layout on both
        // sides. A received message with msgtype 3 yields CHAT_LETTER_FROM_AUDIO (4).
        if(PussApplication.getInstance().getMuid() == priMsg.getFromuid()) {
            switch(priMsg.getMsgtype()) {
                case 1:
                    type = CHAT_LETTER_TO_TEXT;
                    break;
                case 2:
                    type = CHAT_LETTER_TO_IMAGE;
                    break;
                case 3:
                    type = CHAT_LETTER_TO_AUDIO;
                    break;
                case 5:
                    type = CHAT_LETTER_ASSISTANT;
                    break;
            }
        }
        else {
            switch(priMsg.getMsgtype()) {
                case 1:
                    type = CHAT_LETTER_FROM_TEXT;
                    break;
                case 2:
                    type = CHAT_LETTER_FROM_IMAGE;
                    break;
                case 3:
                    type = CHAT_LETTER_FROM_AUDIO;
                    break;
                case 5:
                    type = CHAT_LETTER_ASSISTANT;
                    break;
                default:
                    type = CHAT_LETTER_FROM_TEXT;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getCount() {

        // A null list counts as empty until insertData or insertMoreData creates it.
        return letterList != null ? letterList.size() : 0;
    }

    @Override
    public PussPriMsg getItem(int position) {

        // Indexed access on a LinkedList walks from the nearer end, so each call costs time
        // proportional to the distance from that end.
        return letterList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so every row's id shifts when insertMoreData adds messages at
        // the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SystemViewHolder systemViewHolder = null;
        TextViewHolder textToViewHolder = null;
        TextViewHolder textFromViewHolder = null;
        AudioViewHolder audioToViewHolder = null;
        AudioFromHolder audioFromViewHolder = null;
        ImageViewHolder imageToViewHolder = null;
        ImageViewHolder imageFromViewHolder = null;
        AssistantViewHolder assistantViewHolder = null;
        // The type is computed once and reused for inflation, holder lookup and binding, so all
        // three agree on the layout.
        int viewType = getItemViewType(position);
        // Each branch inflates the layout for its type and stores a matching holder in the tag;
        // the audio holders use the two-argument initView so their inner audio holder exists
        // before it is filled.
        if(convertView == null) {
            switch(viewType) {
                case CHAT_LETTER_SYSTEM:
                    systemViewHolder = new SystemViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_system, parent, false);
                    systemViewHolder.initView(convertView);
                    convertView.setTag(systemViewHolder);
                    break;
                case CHAT_LETTER_TO_TEXT:
                    textToViewHolder = new TextViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_to_text, parent, false);
                    textToViewHolder.initView(convertView);
                    convertView.setTag(textToViewHolder);
                    break;
                case CHAT_LETTER_FROM_TEXT:
                    textFromViewHolder = new TextViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_from_text, parent, false);
                    textFromViewHolder.initView(convertView);
                    convertView.setTag(textFromViewHolder);
                    break;
                case CHAT_LETTER_TO_AUDIO:
                    audioToViewHolder = new AudioViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_to_audio, parent, false);
                    audioToViewHolder.initView(convertView, position);
                    convertView.setTag(audioToViewHolder);
                    break;
                case CHAT_LETTER_FROM_AUDIO:
                    audioFromViewHolder = new AudioFromHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_from_audio, parent, false);
                    audioFromViewHolder.initView(convertView, position);
                    convertView.setTag(audioFromViewHolder);
                    break;
                case CHAT_LETTER_TO_IMAGE:
                    imageToViewHolder = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_to_image, parent, false);
                    imageToViewHolder.initView(convertView);
                    convertView.setTag(imageToViewHolder);
                    break;
                case CHAT_LETTER_FROM_IMAGE:
                    imageFromViewHolder = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_from_image, parent, false);
                    imageFromViewHolder.initView(convertView);
                    convertView.setTag(imageFromViewHolder);
                    break;
                case CHAT_LETTER_ASSISTANT:
                    assistantViewHolder = new AssistantViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_group_assistant, parent, false);
                    assistantViewHolder.initView(convertView);
                    convertView.setTag(assistantViewHolder);
                    break;
            }
        }
        else {
            // Casting the tag to the holder class for this type works because the list view only
            // recycles views of the same type.
            switch(viewType) {
                case CHAT_LETTER_SYSTEM:
                    systemViewHolder = (SystemViewHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_TO_TEXT:
                    textToViewHolder = (TextViewHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_FROM_TEXT:
                    textFromViewHolder = (TextViewHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_TO_AUDIO:
                    audioToViewHolder = (AudioViewHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_FROM_AUDIO:
                    audioFromViewHolder = (AudioFromHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_TO_IMAGE:
                    imageToViewHolder = (ImageViewHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_FROM_IMAGE:
                    imageFromViewHolder = (ImageViewHolder)convertView.getTag();
                    break;
                case CHAT_LETTER_ASSISTANT:
                    assistantViewHolder = (AssistantViewHolder)convertView.getTag();
                    break;
            }
        }

        PussPriMsg priMsg = getItem(position);
        // For a message with no user attached, the sender id is recorded in userMap and a member
        // request is started only if that id is not there yet, so scrolling past many messages
        // from one sender requests it once.
        if(priMsg.getPussUser() == null) {
            if(!userMap.containsKey(priMsg.getFromuid())) {
                userMap.put(priMsg.getFromuid(), priMsg);
                //请求
                new MemberJob(priMsg.getFromuid()).jobGetCMembers(0);
            }
        }
        // Every type except system and assistant first binds the sender's head, nick, time and
        // failure flag through setUser, then fills its own content.
        switch(viewType) {
            case CHAT_LETTER_SYSTEM:
                setContent(systemViewHolder.noticeView, priMsg);
                break;
            case CHAT_LETTER_TO_TEXT:
                setUser(textToViewHolder, priMsg);
                setContent(textToViewHolder.contentView, priMsg);
                break;
            case CHAT_LETTER_FROM_TEXT:
                setUser(textFromViewHolder, priMsg);
                setContent(textFromViewHolder.contentView, priMsg);
                break;
            case CHAT_LETTER_TO_AUDIO:
                setUser(audioToViewHolder, priMsg);
                // The last argument is stored in the voice model's from field: 1 for own voice
                // messages here, 0 for received ones below.
                setAudio(audioToViewHolder, priMsg, position, 1);
                break;
            case CHAT_LETTER_FROM_AUDIO:
                setUser(audioFromViewHolder, priMsg);
                setFromAudio(audioFromViewHolder, priMsg, position, 0);
                break;
            case CHAT_LETTER_TO_IMAGE:
                setUser(imageToViewHolder, priMsg);
                setImage(imageToViewHolder.picView, priMsg);
                break;
            case CHAT_LETTER_FROM_IMAGE:
                setUser(imageFromViewHolder, priMsg);
                setImage(imageFromViewHolder.picView, priMsg);
                break;
            case CHAT_LETTER_ASSISTANT:
                setAssistant(assistantViewHolder, priMsg);
                break;
        }
        return convertView;
    }

    /**
     * The extra content is parsed as a JSON array of assistant entries and, when non-empty, a new
     * nested adapter is set on the limited list view on every bind. A click builds an
     * Advertisement from the entry's type and content and hands it to TopHeadLineLayout.goOther.
     */
    private void setAssistant(AssistantViewHolder assistantViewHolder, PussPriMsg priMsg) {

        if(!TextUtils.isEmpty(priMsg.getMsgexcontent())) {
            List<LetterAssistant> assistants = JSON.parseObject(priMsg.getMsgexcontent(),
                    new TypeReference<List<LetterAssistant>>() {});
            if(assistants != null && !assistants.isEmpty()) {
                LetterAssistantAdapter adapter = new LetterAssistantAdapter(activity, assistants);
                assistantViewHolder.limitListView.setAdapter(adapter);
                assistantViewHolder.limitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The entry is read from the adapter the clicked list view holds, which is
                        // the nested adapter set just above.
                        LetterAssistant assistant = (LetterAssistant)parent.getAdapter().getItem(position);
                        if(assistant != null) {
                            Advertisement ad = new Advertisement(assistant.type, assistant.content);
                            TopHeadLineLayout.goOther(activity, ad);
                        }
                    }
                });
            }
        }
        // The time is set whether or not the content parsed, using the message's creation
        // timestamp.
        assistantViewHolder.timeView.setText(MessageUtils.formatTimeStampString(activity,
                priMsg.getMsgct()));
    }

    //添加数据
    public void insertData(PussPriMsg data) {

        // A null message is ignored; otherwise the list is created on first use, the message goes
        // to the tail, and the list view refreshes.
        if(null != data) {
            if(null == letterList) {
                letterList = new LinkedList<>();
            }
            letterList.addLast(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Direction 1 adds each message at the head one at a time, so the batch lands reversed: adding
     * [a, b, c] to [x] gives [c, b, a, x]. Any other direction appends in order, giving [x, a, b,
     * c]. One refresh follows the whole batch.
     */
    public void insertMoreData(List<PussPriMsg> list, int direction) {

        if(null == letterList) {
            letterList = new LinkedList<>();
        }
        if(direction == 1) {
            for(PussPriMsg msg : list) {
                letterList.addFirst(msg);
            }
        }
        else {
            for(PussPriMsg msg : list) {
                letterList.addLast(msg);
            }
        }
        notifyDataSetChanged();
    }

    //获得数据列表的第一个FirstId
    public long getFirstId() {

        // Returns the head message's id, or 0 when the list is empty or null.
        return getCount() > 0 ? getItem(0).getMsgid() : 0;
    }

    //获得数据列表的最后一个LastId
    public long getLastId() {

        // Returns the tail message's id, or 0 when the list is empty or null.
        return getCount() > 0 ? getItem(getCount() - 1).getMsgid() : 0;
    }

    /**
     * Only when there are messages, it resets the unread count stored for this uid and group name,
     * writes the tail message through DbListMsg.updateLetter, and posts PushEvent(5). It returns
     * -1 for an empty list, otherwise the id that updateLetter returns.
     */
    public long updateLastLetter(long uid, String groupName) {

        long id = -1;
        if(getCount() > 0) {
            //更新未读为0
            DbListMsg.setRead2ZeroByGroup(uid, groupName);
            //更新最新信息
            id = DbListMsg.updateLetter(getItem(getCount() - 1), false);
            //发送事件
            EventBus.getDefault().post(new PushEvent(5));
        }
        return id;
    }

    /**
     * Returns the adapter's own map, so callers see and change the same entries getView records.
     */
    public HashMap<Long, PussPriMsg> getUserMap() {

        return userMap;
    }

    /**
     * Head image and nick are set only once the message carries a user; a head click opens that
     * user's home page.
     */
    private void setUser(final ViewHolder holder, final PussPriMsg msg) {

        final PussUser user = msg.getPussUser();
        if(user != null) {
            imageLoader.displayImage(user.getUsericon(), holder.headView, DisplayOptions
                    .getCircleHeadOptions());
            holder.nickView.setText(user.getUsernick());
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyHomeActivity.startMyHomeActivity(activity, user.getUserid());
                }
            });
        }
        // For sendflag 3 the time view shows the message's other text when it is non-empty, and
        // the failure flag is shown; any other sendflag shows the formatted creation time and
        // hides the flag.
        if(msg.getSendflag() == 3) {
            if(!TextUtils.isEmpty(msg.getOther())) {
                holder.timeView.setText(msg.getOther());
            }
            holder.flagFail.setVisibility(View.VISIBLE);
        }
        else {
            holder.timeView.setText(MessageUtils.formatTimeStampString(activity, msg.getMsgct()));
            holder.flagFail.setVisibility(View.GONE);
        }
        // The listener is set on every bind so a recycled row acts on its current message. A click
        // hides the flag, deletes the failed message stored under its creation time, and posts
        // LetterEvent(8) carrying the message.
        holder.flagFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.flagFail.setVisibility(View.GONE);
                DbPriMsg.deleteFailMsg(msg.getMsgct());
                LetterEvent event = new LetterEvent(8);
                event.setPriMsg(msg);
                EventBus.getDefault().post(event);
            }
        });
    }

    private void setContent(TextView textView, PussPriMsg msg) {

        textView.setText(msg.getMsgcontent());
    }

    /**
     * The extra content is parsed as a SubImage: the small image is displayed in the row, and a
     * click opens PhotoViewerActivity with the big image URL under the "a_image_url" extra.
     */
    private void setImage(ImageView picView, PussPriMsg msg) {

        final SubImage image = JSON.parseObject(msg.getMsgexcontent(), SubImage.class);
        imageLoader.displayImage(image.imageSmall, picView);
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, PhotoViewerActivity.class);
                intent.putExtra("a_image_url", image.imageBig);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The extra content is parsed as a VoiceModel whose mid is set to the current time in
     * milliseconds on each bind, and whose from is set from the argument. The binder then ties the
     * model to the row's audio views for this position, and a click on the voice area plays it.
     */
    private void setAudio(AudioViewHolder holder, PussPriMsg msg, int pos, int from) {

        final VoiceModel audio = JSON.parseObject(msg.getMsgexcontent(), VoiceModel.class);
        audio.mid = System.currentTimeMillis();
        audio.from = from;
        audioViewBinder.handleViewDataMap(holder.audioHolder, pos, audio);
        holder.audioHolder.stopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audioViewBinder.play(audio);
            }
        });
    }

    private void setFromAudio(final AudioFromHolder holder, final PussPriMsg msg, int pos, int from) {

        // A message status of 0 shows the unread dot; any other status hides it.
        if(msg.getMsgstatus() == 0L) {
            holder.readPoint.setVisibility(View.VISIBLE);
        }
        else {
            holder.readPoint.setVisibility(View.GONE);
        }
        PussLog.pLog(getClass().getSimpleName(), msg.toString());
        // The voice views are bound only when the extra content passes UrlUtils.isGoogObjectJson;
        // otherwise the row keeps whatever audio state and listener it already had.
        if(UrlUtils.isGoogObjectJson(msg.getMsgexcontent())) {
            final VoiceModel audio = JSON.parseObject(msg.getMsgexcontent(), VoiceModel.class);
            audio.mid = System.currentTimeMillis();
            audio.from = from;
            audioViewBinder.handleViewDataMap(holder.audioHolder, pos, audio);
            // On click the dot is hidden, the status becomes 1 and is saved through the message
            // DAO before playback, so the dot stays hidden on later binds and after reload.
            holder.audioHolder.stopImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.readPoint.setVisibility(View.GONE);
                    msg.setMsgstatus(1L);
                    DbPriMsg.getPriMsgDao().update(msg);
                    audioViewBinder.play(audio);
                }
            });
        }
    }

    class SystemViewHolder {

        TextView noticeView;

        public void initView(View convertView) {

            noticeView = (TextView)convertView.findViewById(R.id.notice);
        }
    }

    /**
     * Shared holder for the rows that show a sender: head image, nick, time and failure flag.
     */
    class ViewHolder {

        ImageView headView;

        TextView nickView;

        TextView timeView;

        ImageView flagFail;

        void initView(View convertView) {

            headView = (ImageView)convertView.findViewById(R.id.imageHead);
            nickView = (TextView)convertView.findViewById(R.id.nick);
            timeView = (TextView)convertView.findViewById(R.id.time);
            flagFail = (ImageView)convertView.findViewById(R.id.flagFail);
        }
    }

    /**
     * Adds the picture view to the shared sender views for both image layouts.
     */
    class ImageViewHolder extends ViewHolder {

        ImageView picView;

        @Override
        void initView(View convertView) {

            super.initView(convertView);
            picView = (ImageView)convertView.findViewById(R.id.picContent);
        }
    }

    /**
     * Adds the emoticon-capable content view to the shared sender views for both text layouts.
     */
    class TextViewHolder extends ViewHolder {

        EmoticonsTextView contentView;

        @Override
        void initView(View convertView) {

            super.initView(convertView);
            contentView = (EmoticonsTextView)convertView.findViewById(R.id.content);
        }
    }

    class AudioViewHolder extends ViewHolder {

        ChatAudioViewBinder.AudioHolder audioHolder;

        /**
         * The audioHolder is created before the one-argument initView runs, because that override
         * writes into its fields; calling only the one-argument form would leave it null.
         */
        void initView(View convertView, int position) {

            audioHolder = new ChatAudioViewBinder.AudioHolder();
            initView(convertView);
        }

        @Override
        void initView(View convertView) {

            super.initView(convertView);
            audioHolder.timeTxt = (TextView)convertView.findViewById(R.id.voice_timelength_tv);
            audioHolder.stopImg = convertView.findViewById(R.id.voice_content_rl);
            audioHolder.waveView = (ImageView)convertView.findViewById(R.id.voice_playing_wave_iv);
            audioHolder.progressbar = (ProgressBar)convertView.findViewById(R.id.loading_pb);
        }
    }

    class AudioFromHolder extends AudioViewHolder {

        ImageView readPoint;

        /**
         * Overrides the two-argument form that getView calls for received voice rows, so the
         * unread dot is looked up after the inherited views.
         */
        @Override
        void initView(View convertView, int position) {

            super.initView(convertView, position);
            readPoint = (ImageView)convertView.findViewById(R.id.noReadPoint);
        }
    }

    /**
     * Holder for assistant rows: the time label and the limited list view that hosts the nested
     * assistant adapter.
     */
    class AssistantViewHolder {

        TextView timeView;

        LimitListView limitListView;

        public void initView(View convertView) {

            timeView = (TextView)convertView.findViewById(R.id.time);
            limitListView = (LimitListView)convertView.findViewById(R.id.assistantList);
        }
    }
}
