/*
 * Runs the app's home-screen and profile HTTP calls and turns each reply into a HomeEvent posted
 * on the default EventBus, so screens receive results by subscribing instead of through return
 * values. Callers reach it through getInstance. Each job method writes its keys into the one
 * requestParams object owned by that instance and hands it to PussClient with an OkHttp Callback.
 * On a reply the callback reads the body, passes it to checkIsTokenInvalid, logs it, parses it,
 * and posts an event; the field that is filled (model, main, levelModel or err) shows which call
 * answered.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.HomeList;
import com.obvinor.puss.common.model.MainList;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.UserLevel;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HomeJob {

    /**
     * The sole instance, created lazily and assigned only inside the synchronized block in
     * getInstance.
     */
    private static HomeJob _Job;

    /**
     * Shared by every job method on this instance: each call puts its keys here and then passes
     * this same object to PussClient.
     */
    private RequestParams requestParams = new RequestParams();

    private HomeJob() {
    }

    /**
     * Uses the exception message when there is one and falls back to toString(), so err is never
     * null; for example, an IOException built without a message gives its class name,
     * java.io.IOException.
     */
    private static void postFailure(IOException ex) {
        HomeEvent e = new HomeEvent();
        e.err = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        EventBus.getDefault().post(e);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static HomeJob getInstance() {
        if (_Job == null) {
            synchronized (HomeJob.class) {
                if (_Job == null)
                    _Job = new HomeJob();
            }
        }
        return _Job;
    }

    /**
     * The uid argument is sent as touid, and the logged-in user from PussApplication is sent as
     * uid. Each page asks for 25 entries from start, and start is copied onto the event so a
     * subscriber can tell a first page (for example start 0) from a later one.
     */
    public void jobHome(long uid, final int start) {
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        requestParams.put("touid", String.valueOf(uid));
        requestParams.put("start", String.valueOf(start));
        requestParams.put("size", "25");

        PussClient.getNCAsync(UrlUtils.BASE_URL + "/home/home.json", requestParams, new Callback() {
            // Network failures post a HomeEvent carrying only err, so subscribers still get a
            // reply.
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // body().string() reads the whole body in one pass; the single string is then
                // reused for the token check, the log and the parse.
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                HomeEvent e = new HomeEvent();
                e.start = start;
                // The page goes into e.model, the same field that jobMyInfo, jobEditInfo and
                // jobMyHome fill.
                e.model = HomeList.getHomeList(json);
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Pages like jobHome (size 25, start echoed on the event), but here uid is the argument
     * itself. The reply is parsed with MainList into e.main instead of e.model, so subscribers can
     * tell the two replies apart by the field that is set.
     */
    public void jobMain(long uid, final int start) {
        requestParams.put("uid", String.valueOf(uid));
        requestParams.put("start", String.valueOf(start));
        requestParams.put("size", "25");
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/apphome/apphome.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                HomeEvent e = new HomeEvent();
                e.main = MainList.getMainList(json);
                e.start = start;
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Sends only uid and parses the reply with the same HomeList parser as jobHome. start is left
     * unset on this event.
     */
    public void jobMyInfo(long uid) {
        requestParams.put("uid", String.valueOf(uid));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/user/getMyUserInfo.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                HomeEvent e = new HomeEvent();
                e.model = HomeList.getHomeList(json);
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Unlike the fetches, this uses postAsync, so the edited fields go in a POST. The mid argument
     * is sent under the key head. The server's reply is parsed as a HomeList and posted in
     * e.model.
     */
    public void jobEditInfo(long uid, String mid, String city, String nick, String birthday) {
        requestParams.put("uid", String.valueOf(uid));
        requestParams.put("head", mid);
        requestParams.put("city", city);
        requestParams.put("nick", nick);
        requestParams.put("birthday", birthday);

        PussClient.postAsync(UrlUtils.BASE_URL + "/user/updateUserInfo.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                HomeEvent e = new HomeEvent();
                e.model = HomeList.getHomeList(json);
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Uses the same 25-item paging as jobMain against the plate list endpoint, and the result is
     * also parsed into e.main.
     */
    public void jobMorePlate(long uid, final int start) {
        requestParams.put("uid", String.valueOf(uid));
        requestParams.put("start", String.valueOf(start));
        requestParams.put("size", "25");
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/plate/otherlist", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                HomeEvent e = new HomeEvent();
                e.main = MainList.getMainList(json);
                e.start = start;
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Loads the logged-in user's own home, taking uid from PussApplication instead of from a
     * parameter.
     */
    public void jobMyHome() {
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/home/myhome.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                HomeEvent e = new HomeEvent();
                e.model = HomeList.getHomeList(json);
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Sends the logged-in user as uid and the argument as touid. Subscribers receive only the
     * server's message text, not a parsed model.
     */
    public void jobBlack(long touid) {
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        requestParams.put("touid", String.valueOf(touid));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/append/addBlack.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                PussModel<Object> model = PussModel.getMessage(json);
                // The message goes out in err whatever the returned status, so for this call err
                // carries the server's reply text and not only network errors.
                if (model != null) {
                    HomeEvent e = new HomeEvent();
                    e.err = model.message;
                    EventBus.getDefault().post(e);
                }
            }
        });
    }

    /**
     * POSTs mid for the logged-in user. The reply is only token-checked and logged, and no
     * HomeEvent is posted.
     */
    public void jobBack(String mid) {
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        requestParams.put("mid", mid);
        PussClient.postAsync(UrlUtils.BASE_URL + "/home/setHomeBackImg.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
            }
        });
    }

    public void jobLevel() {
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/user/levelInfo.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                // The body is parsed only when isGoogObjectJson accepts it; otherwise nothing is
                // posted. The TypeReference keeps the generic type, so attachment is built as
                // UserLevel instead of a generic JSON object.
                if (UrlUtils.isGoogObjectJson(json)) {
                    PussModel<UserLevel> model = JSON.parseObject(json, new TypeReference<PussModel<UserLevel>>() {
                    });
                    HomeEvent e = new HomeEvent();
                    e.levelModel = model;
                    EventBus.getDefault().post(e);
                }
            }
        });
    }
}
