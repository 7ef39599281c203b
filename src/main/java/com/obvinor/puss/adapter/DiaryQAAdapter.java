/*
 * Binds a diary's question-and-answer entries into rows where the current account is shown as the
 * answerer, next to the quoted question, the answer time and any pictures. The account comes from
 * the application's account manager at construction and can be replaced by setAccount, which also
 * stores it as a user record. Delete taps go to the IQAOpeate set through setIqaOpeate. Pictures
 * arrive as a JSON list in excontent and are shown through a new PostImageAdapter on each bind.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.common.model.DiaryQA;
import com.obvinor.puss.common.model.Pic;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.ui.view.LimitListView;
import com.obvinor.puss.widget.RelativeTimeTextView;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiaryQAAdapter extends PussBaseAdapter<DiaryQA> {

    private LayoutInflater inflater;
    private ImageLoader loader;
    private int type;
    /**
     * These values are the reverse of DiaryAdapter's TYPE_ constants.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_MY = 2;
    /**
     * Supplies the avatar and nick shown on every row.
     */
    private PussAccount account;

    public DiaryQAAdapter(Context context, List<DiaryQA> list, int type) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
        this.type = type;
        account = PussApplication.getInstance().getAccountManager().getAccount();
    }

    /**
     * Copies uid, nick, head, gender and level into a PussUser and writes it with
     * DbUser.insertOrUpdate, so account must be non-null. Rows already shown keep the old account
     * until they are bound again.
     */
    public void setAccount(PussAccount account) {
        this.account = account;

        PussUser tempUser = new PussUser();
        tempUser.setUserid(account.uid);
        tempUser.setUsernick(account.nick);
        tempUser.setUsericon(account.head);
        tempUser.setUsergender(account.gender);
        tempUser.setUserLevel(account.level);

        DbUser.insertOrUpdate(tempUser);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_topic_diary_qa, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.diary_qer_avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.diary_aer_nick);
            holder.time = (RelativeTimeTextView) convertView.findViewById(R.id.diary_aer_answer_time);
            holder.answer = (EmoticonsTextView) convertView.findViewById(R.id.diary_aer_answer);
            holder.question = (EmoticonsTextView) convertView.findViewById(R.id.diary_qer_question);
            holder.diaryQARl = (RelativeLayout) convertView.findViewById(R.id.diary_qa_operate_rl);
            holder.deleteDiaryQABtn = (LinearLayout) convertView.findViewById(R.id.btn_delete_diary_qa);
            holder.bottomSpaceBlock = convertView.findViewById(R.id.bottom_space_block);
            holder.limitListView = (LimitListView) convertView.findViewById(R.id.imageList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // TYPE_MY shows the delete bar; other types leave it unchanged here.
        if(type == TYPE_MY){
            holder.diaryQARl.setVisibility(View.VISIBLE);
            holder.bottomSpaceBlock.setVisibility(View.GONE);
        }
        final DiaryQA diaryQA = this.list.get(position);

        // Every row uses the account's head and nick, not a per-entry author.
        loader.displayImage(account.head, holder.avatar, DisplayOptions.getSquareHeadOptions());
        holder.nick.setText(account.nick);
        // ct is the reference time that the relative-time view counts from.
        holder.time.setReferenceTime(diaryQA.ct);
        holder.answer.setText(diaryQA.content);

        // Passes the asked user's nick twice, so the question reads nick:tocontent with the nick
        // and colon colored. touser and its nick must be non-null.
        holder.question.setText(cookFancyText(diaryQA.touser.nick, diaryQA.touser.nick, diaryQA.tocontent));
        holder.deleteDiaryQABtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iqaOpeate != null){
                    iqaOpeate.delete(diaryQA, position);
                }
            }
        });

        // Only the last row hides the bottom space; for example, with 3 entries, position 2 hides
        // it while 0 and 1 show it. This runs after the TYPE_MY step, so it sets the final state.
        if(position+1 == this.list.size()){
            holder.bottomSpaceBlock.setVisibility(View.GONE);
        }else{
            holder.bottomSpaceBlock.setVisibility(View.VISIBLE);
        }

        //显示q图片
        holder.limitListView.setVisibility(View.GONE);
        // The picture list is hidden first, so a recycled row shows no pictures when this entry
        // has no excontent or it parses to null.
        if(!TextUtils.isEmpty(diaryQA.excontent)){
            List<Pic> pics = JSON.parseObject(diaryQA.excontent, new TypeReference<List<Pic>>() { });
            if (pics != null) {
                // context must be a FragmentActivity here or the cast throws ClassCastException; a
                // new adapter is built on every bind.
                PostImageAdapter adapter = new PostImageAdapter((FragmentActivity)context, pics);
                holder.limitListView.setAdapter(adapter);
                holder.limitListView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout diaryQARl;
        public CircleImageView avatar;
        public TextView nick;
        public RelativeTimeTextView time;
        public EmoticonsTextView answer;
        public EmoticonsTextView question;
        LinearLayout deleteDiaryQABtn;
        View bottomSpaceBlock;//底部的大块空白区域
        LimitListView limitListView;
    }

    /**
     * Works like DiaryAdapter's version but with a different color. For example, nick Bo with
     * content ok gives Bo:ok, with characters 0 to 3 colored.
     */
    private SpannableString cookFancyText(String nick, String tonick, String content) {


        StringBuilder commentSB = new StringBuilder();
        if (nick.equals(tonick)) {
            commentSB.append(nick + ":" + content);
        } else {
            commentSB.append(nick + " 回复 " + tonick + ":" + content);
        }
        String comment = commentSB.toString();
        SpannableString ss = new SpannableString(comment);

        // 查找特定字符串的位置
        if (nick.equals(tonick)) {
            //nick color
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, (nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            //nick color
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, (nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //touser nick color
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), comment.indexOf(tonick), (comment.indexOf(tonick) + tonick.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * The delete callback; while it is null, delete taps are ignored.
     */
    private IQAOpeate iqaOpeate;

    public void setIqaOpeate(IQAOpeate iqaOpeate) {
        this.iqaOpeate = iqaOpeate;
    }

    /**
     * Receives the entry and the position captured when its row was bound.
     */
    public interface IQAOpeate {
        void delete(DiaryQA diary, int position);
    }
}
