/*
 * Sends the requests that bind a phone number, fetch a verification code and check a code, and
 * reports each outcome by posting one of the two event objects held by the job. Each public method
 * builds uid and mobile parameters, fires the request through PussClient, and its callback either
 * posts successEvent for a status of 200 or fills failureEvent.errorMsg and posts failureEvent.
 * The same two instances serve every call, so one failure's errorMsg is overwritten by the next.
 * Which event types a job posts is fixed by what its constructor received, for example the nested
 * bind or get-code subclasses.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class BindPhoneNumberJob {

    /**
     * Both events must be non-null, because every failure path writes failureEvent.errorMsg and
     * every path ends by posting one of them.
     */
    public BindPhoneNumberJob(SuccessEvent successEvent, FailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    public void startBind(String phone, String code) {
        // The form carries uid, mobile and code, and uid is turned into text with String.valueOf,
        // so a uid of 1024 is sent as "1024".
        String botLoginUrl = UrlUtils.BIND_PHONE_NUMBER;
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        builder.add("mobile", phone);
        builder.add("code", code);
        PussClient.postNCAsync(botLoginUrl, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures end here with a fixed network-error text, because there is no
                // server reply to take a message from.
                failureEvent.errorMsg = "网络错误,请重试!";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body and closes it, so the body is read once and
                // strJson serves every later step.
                String strJson = response.body().string();
                // The token check runs first, so it sees every body, including bodies that fail
                // the JSON check below.
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                // Only bodies that pass this check are parsed; any other body goes to the else
                // branch and is reported as a server data error.
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    // The anonymous TypeReference subclass keeps the generic type
                    // PussModel<Object> at runtime so fastjson can build the wrapper; the
                    // attachment is parsed but not used here.
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    if (result != null) {
                        // 200 is the only success status; for example, a reply with status 400 and
                        // a message posts failureEvent carrying that server message.
                        if (result.status == 200) {
                            //成功
                            EventBus.post(successEvent);
                        } else {
                            failureEvent.errorMsg = result.message;
                            EventBus.post(failureEvent);
                        }
                    } else {
                        // A null parse result gets a fixed key rather than a user-facing sentence,
                        // so listeners can tell it apart from server messages.
                        failureEvent.errorMsg = "result_null_error";
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

    public void startGetCode(String phone) {
        // Asks for a code with type 1 as a GET with query parameters, unlike the type 2 request
        // below, which is a form POST; the callback handles the reply the same way as in
        // startBind.
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        requestParams.put("mobile", phone);
        requestParams.put("type", "1");
        String getCodeUrl = UrlUtils.GET_VERFICATION_CODE;
        PussClient.getNCAsync(getCodeUrl, requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误,请重试!";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    if (result != null) {
                        if (result.status == 200) {
                            //成功
                            EventBus.post(successEvent);
                        } else {
                            failureEvent.errorMsg = result.message;
                            EventBus.post(failureEvent);
                        }
                    } else {
                        failureEvent.errorMsg = "result_null_error";
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

    /**
     * 获取验证码（type 2）
     * @param phone 手机号
     */
    public void startGetCodeForVerification(String phone){
        // Sends the same uid and mobile as startGetCode, but with type 2 and an extra test field,
        // as a form POST.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        builder.add("mobile", phone);
        builder.add("type", "2");
        builder.add("test","1");
        String getCodeUrl = UrlUtils.GET_VERFICATION_CODE;
        // Success and failure go out on the same event objects as the other three requests, so the
        // event type alone does not show which request finished.
        PussClient.postNCAsync(getCodeUrl, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误,请重试!";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    if (result != null) {
                        if (result.status == 200) {
                            //成功
                            EventBus.post(successEvent);
                        } else {
                            failureEvent.errorMsg = result.message;
                            EventBus.post(failureEvent);
                        }
                    } else {
                        failureEvent.errorMsg = "result_null_error";
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

    /**
     * 验证验证码
     * @param phone 手机号
     * @param code 验证码
     */
    public void startVerification(String phone,String code) {
        // Sends the same uid, mobile and code fields as startBind, but to the verification URL, so
        // only the endpoint differs between the two calls.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        builder.add("mobile", phone);
        builder.add("code", code);
        String botLoginUrl = UrlUtils.VERFICATION_PHONE_NUMBER;
        PussClient.postNCAsync(botLoginUrl, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误,请重试!";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    if (result != null) {
                        if (result.status == 200) {
                            //成功
                            EventBus.post(successEvent);
                        } else {
                            failureEvent.errorMsg = result.message;
                            EventBus.post(failureEvent);
                        }
                    } else {
                        failureEvent.errorMsg = "result_null_error";
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

    /**
     * These fields are public and mutable, and the callbacks read them when they run, so
     * reassigning one also changes what requests still in flight will post.
     */
    public SuccessEvent successEvent;
    public FailureEvent failureEvent;

    /**
     * An abstract marker with no fields; the concrete subclasses below only give distinct types
     * for success.
     */
    public static abstract class SuccessEvent {
    }

    /**
     * errorMsg holds a fixed network or data-error text, the key result_null_error, or the
     * server's message, depending on which branch failed.
     */
    public static abstract class FailureEvent {
        public String errorMsg;
    }

    public static class BindSuccessEvent extends SuccessEvent {
    }

    public static class BindFailureEvent extends FailureEvent {
    }

    /**
     * 自定义发送验证码事件
     */
    public static class GetCodeSuccessEvent extends SuccessEvent {}
    public static class GetCodeFailureEvent extends FailureEvent {}
}
