/*
 * Drives a chat screen's input bar: it looks up its views in the host activity, registers itself
 * as click, text and touch listener, and switches between the soft keyboard, an emoticon panel
 * (mInputView), a plugin panel (imLayout) and a hold-to-record voice button. The visibility of
 * these views is the shared state; most handlers hide the others before showing one, and report
 * the panel opening or closing through OnLayoutChangeListener. Text edits toggle the send button
 * against the voice switch and are forwarded to ChatSendListener, which also receives send taps. A
 * PluginTask built during setup fills the plugin pager and calls back through toActivityListener
 * to toggle the emoticon panel.
 */
package com.obvinor.puss.input;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.ui.emoji.EmoteInputView;
import com.obvinor.puss.ui.emoji.EmoticonsEditText;
import com.obvinor.puss.widget.viewpagerindicator.CirclePageIndicator;

public class InputWidget implements  View.OnClickListener, TextWatcher, View.OnTouchListener {

    /**
     * Tags stored on the voice-mode switch; the current tag decides which mode the next tap
     * enters.
     */
    private static final String TAG_KEYBOARD = "keyboard";
    private static final String TAG_VOICE = "voice";
    public static final int SENDTYPE_TEXT = 0;
    public static final int SENDTYPE_PIC = 1;
    public static final int SENDTYPE_VOICE = 2;
    /**
     * Length above which the editor shows an error; longer text is flagged but not cut.
     */
    private static final int PRI_MEG_LENGTH = 140;

    /**
     * Modes accepted by setChatModel.
     */
    private static int CHAT_MODEL_INPUTTEXT = 0;
    private static  int CHAT_MODEL_VOICE = 1;


    private LinearLayout imLayout;
    private Activity activity;
    private  InputInfo inputInfo;
    private ChatSendListener sendListener;
    private OnLayoutChangeListener layoutChangeListener;
    private ListView listView;
    /**
     * Starts at -1, which matches neither mode, so the first setChatModel call always applies its
     * branch.
     */
    private int currModel = -1;

    public void setLayoutChangeListener(OnLayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

    /**
     * capturePicUtils must be assigned before init(), because initHtml5View hands it to the
     * PluginTask it builds.
     */
    public InputWidget(Activity activity, InputInfo inputInfo, ListView listView, CapturePicUtils
            capturePicUtils, ChatSendListener sendListener) {
        this.activity = activity;
        this.inputInfo = inputInfo;
        this.sendListener = sendListener;
        this.listView = listView;
        this.capturePicUtils = capturePicUtils;
        init();
    }

    /**
     * Leaves capturePicUtils null, and that null is what the PluginTask receives.
     */
    public InputWidget(Activity activity, InputInfo inputInfo, ListView listView, ChatSendListener sendListener) {
        this.activity = activity;
        this.inputInfo = inputInfo;
        this.sendListener = sendListener;
        this.listView = listView;
        init();
    }

    /**
     * initView must come first, because initEvent attaches listeners to the views that it looks
     * up.
     */
    private void init() {
        initView();
        initEvent();
    }

    public PluginTask getPluginTask() {
        return pluginTask;
    }

    private PluginTask pluginTask;


    public EmoticonsEditText getmEetTextDitorEditer() {
        return mEetTextDitorEditer;
    }

    public Button getVoice_record_btn() {
        return voice_record_btn;
    }

    public RecordVoiceLayout getVoice_record_layout() {
        return voice_record_layout;
    }

    private ImageButton voiveModeSwitchBtn;
    private Button chatting_send;
    private ImageButton chatting_mode_pic;
    private ImageButton chatting_mode_keyboard_voice;

    private EmoticonsEditText mEetTextDitorEditer;
    private RecordVoiceLayout voice_record_layout;
    private Button voice_record_btn;
    private LinearLayout input_txet_ll;
    private ViewPager pluginViewPager;
    private CirclePageIndicator indicator;
    private CapturePicUtils capturePicUtils;
    private EmoteInputView mInputView;
    /**
     * Every view comes from the activity's content. The switch starts tagged TAG_VOICE, so its
     * first tap enters voice mode, and the editor is bound to the emoticon panel before the panel
     * is hidden.
     */
    private void initView() {
        voiveModeSwitchBtn = (ImageButton) activity.findViewById(R.id.chatting_voice_mode);
        voiveModeSwitchBtn.setTag(TAG_VOICE);
        voiveModeSwitchBtn.setOnClickListener(this);
        chatting_send = (Button) activity.findViewById(R.id.chatting_send);
        chatting_mode_pic = (ImageButton) activity.findViewById(R.id.chatting_mode_pic);
        chatting_mode_keyboard_voice = (ImageButton) activity.findViewById(R.id.chatting_mode_keyboard_voice);
        chatting_mode_keyboard_voice.setImageResource(R.drawable.open_new_emoij_btn);
        voice_record_layout = (RecordVoiceLayout) activity.findViewById(R.id.chat_voice_record_layout);
        voice_record_btn = (Button) activity.findViewById(R.id.voice_record_btn);
        input_txet_ll = (LinearLayout) activity.findViewById(R.id.input_txet_ll);
        mEetTextDitorEditer = (EmoticonsEditText) activity.findViewById(R.id.editText);
        mInputView = (EmoteInputView) activity.findViewById(R.id.chat_eiv_inputview);
        mInputView.setEditText(mEetTextDitorEditer);

        mInputView.setVisibility(View.GONE);
        imLayout = (LinearLayout) activity.findViewById(R.id.cameraAndPhoto);
        initHtml5View();
    }


    /**
     * Called by PluginTask when a plugin entry asks for emoticons; it toggles the emoticon panel,
     * closes the plugin panel and hides the keyboard in both branches so the two never overlap.
     */
    private BaseTask.IToActivityListener toActivityListener = new BaseTask.IToActivityListener() {
        @Override
        public void success(Object object) {
            mEetTextDitorEditer.requestFocus();
            if (imLayout.isShown()) {
                imLayout.setVisibility(View.GONE);
            }
            if (mInputView.isShown()) {
                hideKeyBoard();
                mInputView.setVisibility(View.GONE);
            } else {
                hideKeyBoard();
                mInputView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void failed() {

        }
    };

    /**
     * Ends in text mode: currModel is -1 here, so setChatModel(0) runs its text branch, showing
     * input_txet_ll and hiding the record button and record layout.
     */
    private void initHtml5View() {
        pluginViewPager = (ViewPager) activity.findViewById(R.id.pluginViewPager);
        indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        pluginTask = new PluginTask(activity, capturePicUtils, toActivityListener,pluginViewPager, indicator);
        pluginTask.setInputInfo(inputInfo);
        setChatModel(CHAT_MODEL_INPUTTEXT);
    }

    private void initEvent() {
        chatting_send.setOnClickListener(this);
        chatting_mode_pic.setOnClickListener(this);
        chatting_mode_keyboard_voice.setOnClickListener(this);
        mEetTextDitorEditer.addTextChangedListener(this);
        mEetTextDitorEditer.setOnTouchListener(this);
        listView.setOnTouchListener(this);
    }


    /**
     * Closes both panels first so the keyboard never stacks with them, then focuses the editor,
     * since showSoftInput acts on the focused view.
     */
    private void showKeyBoard() {
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        if (imLayout.isShown()) {
            imLayout.setVisibility(View.GONE);
        }

        if(sendListener!=null)
            sendListener.editRequestFocus();
        mEetTextDitorEditer.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 means the keyboard is not forced open, so the HIDE_NOT_ALWAYS request in
        // hideKeyBoard can still close it.
        imm.showSoftInput(mEetTextDitorEditer, 0);
    }

    /**
     * Toggles the plugin panel. It hides the keyboard and emoticon panel first; closing the panel
     * falls back to the keyboard. Entering from voice mode also restores the editor.
     */
    public void showAdd(){
        hideKeyBoard();
        setChatModel(CHAT_MODEL_INPUTTEXT);
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        // Checks isShown() again after the emoticon panel was hidden, so only the plugin panel's
        // own state decides which way the toggle goes.
        if (imLayout.isShown()) {
            imLayout.setVisibility(View.GONE);
            showKeyBoard();
            if(layoutChangeListener!=null)
                layoutChangeListener.hide();
        } else {
            imLayout.setVisibility(View.VISIBLE);
            if(layoutChangeListener!=null)
                layoutChangeListener.show();
        }

        if (voice_record_btn.isShown()) {
            mEetTextDitorEditer.setVisibility(View.VISIBLE);
            voice_record_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_mode_pic:
                showAdd();
                break;
            // Toggles between the emoticon panel and the keyboard, closing the plugin panel on the
            // way, and reports each change to layoutChangeListener.
            case R.id.chatting_mode_keyboard_voice:
                mEetTextDitorEditer.requestFocus();
                if (imLayout.isShown()) {
                    imLayout.setVisibility(View.GONE);
                    if (layoutChangeListener != null)
                        layoutChangeListener.hide();
                }
                // If the panel is open, showKeyBoard already hides it, so the next line repeats
                // that before the listener is told.
                if (mInputView.isShown()) {
                    showKeyBoard();
                    mInputView.setVisibility(View.GONE);
                    if (layoutChangeListener != null)
                        layoutChangeListener.hide();
                } else {
                    hideKeyBoard();
                    mInputView.setVisibility(View.VISIBLE);
                    if (layoutChangeListener != null)
                        layoutChangeListener.show();
                }

                if (voice_record_btn.isShown()) {
                    voice_record_btn.setVisibility(View.GONE);
                }
                // Coming from voice mode the editor is hidden; it is shown again, and the keyboard
                // opens only if the emoticon panel did not just open.
                if (!mEetTextDitorEditer.isShown()) {
                    mEetTextDitorEditer.setVisibility(View.VISIBLE);
                    mEetTextDitorEditer.requestFocus();
                    if (mInputView.getVisibility() != View.VISIBLE)
                        showKeyBoard();
                }

                break;
            case R.id.chatting_send:
                sendListener.sendText();
                break;
            // The switch alternates: TAG_VOICE shows the record button and hides the editor,
            // keyboard and emoticon panel; TAG_KEYBOARD swaps back and opens the keyboard. The
            // icon is changed with the tag so it shows the mode the next tap enters.
            case R.id.chatting_voice_mode:
                if (voiveModeSwitchBtn.getTag() == TAG_VOICE) {
                    voiveModeSwitchBtn.setTag(TAG_KEYBOARD);
                    voiveModeSwitchBtn.setImageResource(R.drawable.chatting_keyboard_icon_btn);
                    mEetTextDitorEditer.setVisibility(View.GONE);
                    voice_record_btn.setVisibility(View.VISIBLE);
                    hideKeyBoard();
                    if (mInputView.isShown()) {
                        mInputView.setVisibility(View.GONE);
                    }
                } else if (voiveModeSwitchBtn.getTag() == TAG_KEYBOARD) {
                    voiveModeSwitchBtn.setTag(TAG_VOICE);
                    voiveModeSwitchBtn.setImageResource(R.drawable.chatting_voice_icon_btn);
                    mEetTextDitorEditer.setVisibility(View.VISIBLE);
                    voice_record_btn.setVisibility(View.GONE);
                    showKeyBoard();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > PRI_MEG_LENGTH) {
            mEetTextDitorEditer.setError(activity.getResources().getString(R.string
                    .textLengthError, PRI_MEG_LENGTH));
        }

        if(sendListener!=null)
            sendListener.sendHintText(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Send button and voice switch share a slot: any text shows send, and clearing the text back
     * to length 0 restores the voice switch.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            chatting_send.setVisibility(View.VISIBLE);
            voiveModeSwitchBtn.setVisibility(View.GONE);
        } else {
            chatting_send.setVisibility(View.GONE);
            voiveModeSwitchBtn.setVisibility(View.VISIBLE);
        }
        if(sendListener!=null)
           sendListener.textChanged();
    }

    /**
     * Collapses the plugin panel, the emoticon panel and the keyboard in one call, without
     * notifying layoutChangeListener.
     */
    public  void hideInputWidget(){
        if (imLayout.isShown()) {
            imLayout.setVisibility(View.GONE);
        }
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        hideKeyBoard();
    }


    /**
     * A touch on the editor swaps the emoticon panel for the keyboard; a press on the list closes
     * the whole input area. The list check uses only ACTION_DOWN, so each gesture triggers it
     * once.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId()==R.id.editText){
            mInputView.setVisibility(View.GONE);
            showKeyBoard();
        }

        else if(v.getId()==listView.getId()&&event.getAction()== MotionEvent.ACTION_DOWN){
            hideInputWidget();

        }


        // Returning false leaves the event unconsumed, so the editor still places its cursor and
        // the list still scrolls.
        return false;
    }
    /**
     * Told when the input bar opens (show) or closes (hide) a panel below it.
     */
    public interface OnLayoutChangeListener {
        public void show();

        public void hide();
    }

    /**
     * Uses the token of whichever view holds focus, and returns quietly when there is no activity,
     * no focused view or no window token.
     */
    private void hideKeyBoard() {
        if (activity == null || activity.getCurrentFocus() == null
                || activity.getCurrentFocus().getWindowToken() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager
                .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Does nothing when the mode is unchanged. Each branch tests isShown(), which is true only if
     * the view and all its ancestors are visible, before it changes visibility. The voice branch
     * also hides both panels, the record layout and the keyboard.
     */
    private void setChatModel(int chatModel) {
        if (currModel != chatModel) {
            currModel = chatModel;
            if (currModel == CHAT_MODEL_VOICE) {
                chatting_mode_keyboard_voice.setImageResource(R.drawable.open_new_emoij_btn);
                if (input_txet_ll.isShown()) {
                    input_txet_ll.setVisibility(View.GONE);
                }
                if (!voice_record_btn.isShown()) {
                    voice_record_btn.setVisibility(View.VISIBLE);
                }
                if (imLayout.isShown()) {
                    imLayout.setVisibility(View.GONE);
                }
                if (mInputView.isShown()) {
                    mInputView.setVisibility(View.GONE);
                }
                if (voice_record_layout.isShown()) {
                    voice_record_layout.setVisibility(View.GONE);
                }
                voice_record_btn.setText("按住 说话");
                hideKeyBoard();
            } else {
                chatting_mode_keyboard_voice.setImageResource(R.drawable.open_new_emoij_btn);
                if (!input_txet_ll.isShown()) {
                    input_txet_ll.setVisibility(View.VISIBLE);
                }
                if (voice_record_btn.isShown()) {
                    voice_record_btn.setVisibility(View.GONE);
                }
                if (voice_record_layout.isShown()) {
                    voice_record_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
