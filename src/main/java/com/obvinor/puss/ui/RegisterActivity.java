/*
 * Runs the sign-up screen in one of two modes chosen by the launching intent: a normal
 * email-and-password form, or a nickname-and-birthday form for a user arriving from a third-party
 * login. Both register paths need a visitor record from AccountManager first. A tap made before
 * that record exists is parked in registerPending and replayed by pullVisitorSuccess when the pull
 * succeeds. Requests run asynchronously on OkHttp, and their outcomes come back only as bus events
 * handled by the @Subscribe methods. On success the screen opens LoginActivity and closes itself.
 * A picked avatar is shown at once and queued as an upload task, whose result arrives as a
 * GroupEvent.
 */
package com.obvinor.puss.ui;

import com.obvinor.puss.common.util.UrlUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.common.model.PussAccountWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.ThirdLogin;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.social.SocialApi;
import com.obvinor.puss.social.SocialAuth;
import com.obvinor.puss.upload.StartUploadTask;
import com.obvinor.puss.widget.datepicker.DatePickDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RegisterActivity extends PussRootActivity implements View.OnClickListener {
    public static final String INTENT_TYPE_PARAM = "type";
    public static final String INTENT_THIRD_PARAM = "thirdLogin";

    /**
     * These values are compared against ThirdLogin.type in doThirdRegister. 1 sends Weibo
     * credentials, 3 sends a QQ token, and 4 sends the access_token, openid and refresh_token
     * carried in thirdLogin itself.
     */
    public static final int TYPE_SINA     = 1;
    public static final int TYPE_QQ       = 3;
    public static final int TYPE_WECHAT   = 4;

    private ThirdLogin thirdLogin;

    /**
     * These are the screen modes read from the intent, and TYPE_NORMAL is also the fallback when
     * the extra is absent. They are compared with the type field, not with ThirdLogin.type.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_THIRD_LOGIN = 2;

    private int type = TYPE_NORMAL;

    /**
     * Set when a register tap arrives before the visitor pull has succeeded. pullVisitorSuccess
     * checks it, clears it and replays the tap.
     */
    private boolean registerPending;

    private AccountManager accountManager;

    private LinearLayout emailLL;
    private LinearLayout userNameLL;
    private LinearLayout passwordLL;
    private LinearLayout passwordConfirmLL;
    private LinearLayout birthDateLL;

    private EditText emailEt;
    private EditText userNameEt;
    private EditText passwordEt;
    private EditText passwordConfirmEt;
    private TextView birthEt;

    private ImageLoader loader;

    private ImageView avatar;
    private Button    chooseAvatarBtn;
    private Button    registerBtn;


    /**
     * thirdLogin may be null in normal mode. onCreate reads it back as a Parcelable extra.
     */
    public static Intent newIntent(Context context, int type, ThirdLogin thirdLogin) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(INTENT_TYPE_PARAM, type);
        intent.putExtra(INTENT_THIRD_PARAM, thirdLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Without an intent, both fields keep their defaults: normal mode and no third-party data.
        if (getIntent() != null) {
            type = getIntent().getIntExtra(INTENT_TYPE_PARAM, TYPE_NORMAL);
            thirdLogin  = getIntent().getParcelableExtra(INTENT_THIRD_PARAM);
        }
        accountManager = PussApplication.getInstance().getAccountManager();
        // A visitor record must be pulled before either register call can go out. Its success
        // event replays a pending register tap through pullVisitorSuccess().
        accountManager.pullVisitorIfNeeded(true);
        loader = ImageLoader.getInstance();

        setUpActionbar();
        setUpViews();
    }

    private void setUpActionbar() {
         initBar();
         actionBar.getTitle().setText("设置昵称和日期");
    }

    private void setUpViews() {
        emailLL = (LinearLayout) findViewById(R.id.email_ll);
        userNameLL = (LinearLayout) findViewById(R.id.user_name_ll);
        passwordLL = (LinearLayout) findViewById(R.id.password_ll);
        passwordConfirmLL = (LinearLayout) findViewById(R.id.password_confirm_ll);
        birthDateLL = (LinearLayout) findViewById(R.id.birth_date_ll);

        emailEt = (EditText)findViewById(R.id.et_user_email);
        userNameEt = (EditText)findViewById(R.id.et_user_name);
        passwordEt = (EditText)findViewById(R.id.et_password);
        passwordConfirmEt = (EditText)findViewById(R.id.et_password_confirm);
        birthEt = (TextView)findViewById(R.id.et_birth_date);
        // The birth field is filled only by the date picker or by third-party data, so a tap on it
        // opens the picker.
        birthEt.setOnClickListener(this);

        avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        chooseAvatarBtn = (Button) findViewById(R.id.btn_upload_avatar);
        chooseAvatarBtn.setOnClickListener(this);

        registerBtn = (Button)findViewById(R.id.btn_register);
        registerBtn.setOnClickListener(this);

        showUIByType(type);
    }

    /**
     * In third-party mode, only the nickname and birth date rows stay visible, prefilled from
     * thirdLogin when it is present. Normal mode leaves the layout as inflated.
     */
    private void showUIByType(int type) {
         if (type == TYPE_THIRD_LOGIN) {
             emailLL.setVisibility(View.GONE);
             passwordLL.setVisibility(View.GONE);
             passwordConfirmLL.setVisibility(View.GONE);
             if (thirdLogin != null) {
                 userNameEt.setText(thirdLogin.nick);
                 birthEt.setText(thirdLogin.birthday);
             }
         }
    }

    @Override
    public void onClick(View v) {
        // The register button dispatches on the screen mode. pullVisitorSuccess also calls this
        // method with registerBtn to replay a parked tap.
        switch (v.getId()) {
            case R.id.btn_register:
                if (type == TYPE_NORMAL) {
                    doRegister();
                } else if (type == TYPE_THIRD_LOGIN) {
                    doThirdRegister();
                }
                break;

            case R.id.et_birth_date:
                 doPickDate();
                 break;

            case R.id.btn_upload_avatar:
                 doChooseAvatar();
                 break;
        }
    }

    private void doChooseAvatar() {
        // onActivityResult matches request code 129 and reads the picked paths from the selectList
        // extra.
        startActivityForResult(LocalAlbumActivity.newIntent(this, 1,new ArrayList<String>()), 129);
    }

    private void doThirdRegister() {
        boolean isNetWorkAvailable = GroupUtils.isNetworkAvailable(this);
        if (!isNetWorkAvailable) {
             Toast.makeText(this, "请连接到网络!", Toast.LENGTH_LONG).show();
        }
        // Without a visitor result, this only requests one and returns. The user's tap is
        // replayed by pullVisitorSuccess() when that pull finishes.
        if (!accountManager.getPullVisitorResult()) {
             registerPending = true;
             accountManager.pullVisitorIfNeeded(true);
        } else {
            // The form starts with the visitor uid from the application, then the nickname and
            // birth date as shown. The type field echoes thirdLogin.type.
            String userName = userNameEt.getText().toString();
            String birth = birthEt.getText().toString();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("uid", "" + PussApplication.getInstance().getMuid());
            builder.add("nick", userName);
            builder.add("birthday", birth);
            builder.add("type", "" + thirdLogin.type);
            // Each branch adds one provider's credentials and posts. A type other than 1, 3 or 4
            // builds the form but sends nothing. The QQ and Weibo values come from the SocialApi
            // auth stored under that provider key, not from thirdLogin.
            if (thirdLogin.type == 3) {
                SocialApi socialApi = SocialApi.ALL.get("qq");
                SocialAuth socialAuth = socialApi.getSocialAuth(this, null);
                builder.add("qqToken", socialAuth.getToken());
                doThirdRegister_(builder);
            } else if (thirdLogin.type == 1) {
                SocialApi socialApi = SocialApi.ALL.get("weibo");
                SocialAuth socialAuth = socialApi.getSocialAuth(this, null);
                builder.add("sinaToken", socialAuth.getToken());
                builder.add("sinaUid", socialAuth.getId());
                builder.add("expirein", socialAuth.expires);
                doThirdRegister_(builder);
            } else if (thirdLogin.type == 4) {
                builder.add("access_token", thirdLogin.access_token);
                builder.add("openid", thirdLogin.openid);
                builder.add("refresh_token", thirdLogin.refresh_token);
                doThirdRegister_(builder);
            }

        }
    }

    /**
     * Posts the form asynchronously. The outcome reaches the screen only through the
     * RegisterStepOne events posted from the callback.
     */
    public void doThirdRegister_(FormEncodingBuilder builder) {
        String url = UrlUtils.THIRD_FIRST_LOGN_REGISTER;
        PussClient.postNCAsync(url, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
               EventBus.post(new RegisterStepOneFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();

                PussModel<PussAccountWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<PussAccountWrap>>() {
                });
                if (result != null) {
                    if (result.status == 200) {
                        // On status 200, the wrapper's token and hassina flag are copied onto the
                        // user before it is stored, so the saved account carries both.
                        result.attachment.user.token = result.attachment.token;
                        result.attachment.user.hassina=result.attachment.hassina;
                        PussApplication.getInstance().getAccountManager().setAccount(result.attachment.user);
                        EventBus.post(new RegisterStepOneSuccessEvent(result.attachment));
                    } else {
                        EventBus.post(new RegisterStepOneFailureEvent(result.message));
                    }
                } else {
                    // A null parse result is reported as a server error, which keeps it apart from
                    // the network-failure message sent by onFailure.
                    EventBus.post(new RegisterStepOneFailureEvent("服务器错误!"));
                }

            }
        });
    }

    /**
     * Parses the yyyy-MM-dd format: "1990-01-01" gives 1 January 1990 at local midnight. Text in
     * any other shape is logged and yields null, which the caller passes on to DatePickDialog as
     * it is.
     */
    private Date parseTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
           e.printStackTrace();
        }
        return date;
    }

    /**
     * user select a date after click birthday
     */
    private void doPickDate() {
        Date date;
        // An empty field starts the picker at 1990-01-01. Otherwise the picker opens at the date
        // already shown, such as a birthday prefilled from thirdLogin.
        if(TextUtils.isEmpty(birthEt.getText().toString())) {
            date = parseTime("1990-01-01");
        } else {
            date = parseTime(birthEt.getText().toString());
        }
        DatePickDialog datePickDialog = new DatePickDialog(this, "请选择出生日期", date);
        datePickDialog.setiDatePicker(new DatePickDialog.IDatePicker() {
            @Override
            public void datePicked(String dateStr, Date date) {
                // The picker's formatted string is shown as is, and the register paths later send
                // it as the birthday field.
                birthEt.setText(dateStr);
            }
        });
        datePickDialog.show();
    }

    private void doRegister() {
         boolean isNetWorkAvailable = GroupUtils.isNetworkAvailable(this);
         if (!isNetWorkAvailable) {
            Toast.makeText(this,"请连接到网络!",Toast.LENGTH_LONG).show();
         }
         // This is the same visitor gate as the third-party path: the tap is parked until
         // pullVisitorSuccess replays it.
         if (!accountManager.getPullVisitorResult()) {
             registerPending = true;
             accountManager.pullVisitorIfNeeded(true);
         } else {
             String   email = emailEt.getText().toString();
             String userName = userNameEt.getText().toString();
             String password = passwordEt.getText().toString();
            // passwordConfirm must match password. The birthday field is the date shown in the
            // birth field.
            String passwordConfirm = passwordConfirmEt.getText().toString();
            String birth = birthEt.getText().toString();
            // On a mismatch, a toast is shown and the method returns before any form is built or
            // request sent.
            if (!password.equals(passwordConfirm)) {
                Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_LONG).show();
                return;
            }

            // Unlike the third-party form, this one carries email, password and a fixed head image
            // URL, and no provider type.
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("uid", ""+PussApplication.getInstance().getMuid());
            builder.add("nick", userName);
            builder.add("birthday", birth);
            builder.add("password", password);
            builder.add("email", email);
            builder.add("head","http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/YOUR_OPENID/100");
             String url = UrlUtils.REGISTER;
             PussClient.postNCAsync(url,builder,new Callback() {
                 @Override
                 public void onFailure(Request request, IOException e) {
                     EventBus.post(new RegisterStepOneFailureEvent("网络错误!"));
                 }

                 @Override
                 public void onResponse(Response response)  throws IOException {
                     String responseStr = response.body().string();

                     PussModel<PussAccountWrap> result = JSON.parseObject(responseStr,new TypeReference<PussModel<PussAccountWrap>>(){});
                     if(result != null) {
                          // Success only posts the wrapper. Unlike doThirdRegister_, no account is
                          // stored here before registerStepOneSuccess sends the user to the login
                          // screen.
                          if(result.status == 200) {
                              EventBus.post(new RegisterStepOneSuccessEvent(result.attachment));
                          } else {
                             EventBus.post(new RegisterStepOneFailureEvent(result.message));
                          }
                     } else {
                         EventBus.post(new RegisterStepOneFailureEvent("服务器错误!"));
                     }
                 }
             });
         }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar picker's request code with result data is handled here. An empty
        // selection leaves the avatar as it was.
        if (requestCode == 129 && data != null) {
              ArrayList<String> list = data.getStringArrayListExtra("selectList");
              for(String filePath :list) {

              }
              if (list.size()>0) {
                  // The first selected path is shown through a file URL and then queued for
                  // upload.
                  loader.displayImage("file:///" + list.get(0), avatar);
                  doUploadAvatar(list.get(0));
              }
        }
    }
    private void doUploadAvatar(String filePath) {
          // The task is stored first, so the id returned by DbUploadTask.insertTask is on it
          // before the media entry is added. StartUploadTask is given only this activity, not the
          // task.
          UploadTask task=new UploadTask(PussApplication.getInstance().getMuid(), 1, 2, filePath);
          task.setId(DbUploadTask.insertTask(task));
          task.addMediaTask(filePath, "jpg");
          new StartUploadTask(this).execute();
    }
    /**
     * Every GroupEvent delivered here shows the first toast. Flags 1, 7 and 8 add a failure, audio
     * or image message, and any other flag adds nothing.
     */
    @Subscribe
    public void avatarUploadResult(GroupEvent e) {
        Toast.makeText(this,"upload result invoked!",Toast.LENGTH_LONG).show();
        switch(e.flag) {
            case 1:
                Toast.makeText(this,"upload  failure!",Toast.LENGTH_LONG).show();
                break;
            case 7:
                Toast.makeText(this,"upload audio ok!",Toast.LENGTH_LONG).show();
                break;
            case 8:
               Toast.makeText(this,"upload image ok!",Toast.LENGTH_LONG).show();
                break;


        }
    }

    @Subscribe
    public void pullVisitorSuccess(PullVisitorSuccessEvent e){
        // Pull successes with no tap waiting, such as the one started in onCreate, are ignored.
        if (!registerPending) {
            return;
        }
        registerPending = false;
        // The flag is cleared before the replay, so a replayed tap that still finds no visitor
        // result parks itself again.
        onClick(registerBtn);
    }

    @Subscribe
    public void pullVisitorFailure(PullVisitorFailureEvent e) {
        // This runs on every pull failure, whether or not a tap is pending. registerPending stays
        // set, so a later success still replays the tap.
        Toast.makeText(this,"注册失败,请重试!",Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void registerStepOneSuccess(RegisterStepOneSuccessEvent e) {
        // Both register paths end here: the screen hands off to LoginActivity and closes itself.
        Toast.makeText(this,"注册成功!",Toast.LENGTH_LONG).show();
        startActivity(LoginActivity.newIntent(this));
        this.finish();
    }

    @Subscribe
    public void registerStepOneFailureEvent(RegisterStepOneFailureEvent e) {
        Toast.makeText(this,"注册失败!" + e.errorMsg,Toast.LENGTH_LONG).show();
    }


    /**
     * These events carry register outcomes from the HTTP callbacks to the subscriber methods
     * above. The failure event holds the text appended to the failure toast.
     */
    public  static class RegisterStepOneSuccessEvent {
         public PussAccountWrap pussAccountWrap;
         public RegisterStepOneSuccessEvent(PussAccountWrap pussAccountWrap) {
             this.pussAccountWrap=pussAccountWrap;
         }
    }
    public static class  RegisterStepOneFailureEvent {
        public String errorMsg;
        public RegisterStepOneFailureEvent(String errorMsg) {
            this.errorMsg=errorMsg;
        }
    }

    /**
     * These are empty marker events: the subscribers act on their arrival, not on any content.
     */
    public static class PullVisitorSuccessEvent {
    }

    public static class PullVisitorFailureEvent {
    }

}
