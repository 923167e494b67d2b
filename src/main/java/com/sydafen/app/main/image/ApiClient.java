/*
 * Client for the school server's HTTP API, one method per endpoint. Each method builds a path and,
 * for writes, a JSON body with fastjson, then hands the request builder to send. request prefixes
 * the base URL and attaches the stored login token. send runs the call asynchronously on OkHttp
 * and posts the outcome to the main thread, so callers can touch views directly. One shared
 * instance comes from getInstance.
 */
package com.sydafen.app.main.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.sydafen.app.main.session.TokenManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务端接口：所有请求都发往同一个地址（设置项 sydafen.api.baseUrl），带上登录令牌。
 * 回调在主线程里执行。
 */
public class ApiClient {

    /** 设置项：服务端地址 */
    public static final String BASE_URL_SETTING = "sydafen.api.baseUrl";
    /**
     * Used when the system property named by BASE_URL_SETTING is unset.
     */
    private static final String DEFAULT_BASE_URL = "https://school-api.example";
    /**
     * Media type of the JSON bodies; postForm sends a form body instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created lazily in getInstance and shared by all callers.
     */
    private static ApiClient instance;

    /**
     * One OkHttp client for all requests, so its connection pool and dispatcher are shared.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Raw-body callback: onResponse gets the body of a 2xx reply; onFailure gets either the
     * exception message or the status code followed by the body.
     */
    public interface ResponseCallback {
        void onResponse(String body);

        void onFailure(String error);
    }

    /**
     * Callback for postForm, which parses the body into a fastjson object first.
     */
    public interface JsonCallback {
        void onSuccess(JSONObject result);

        void onError(String msg);
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 服务端地址，例如 https://school-api.example（末尾不带 /）
     */
    public static String getBaseUrl() {
        // Read on every request, so changing the property redirects later calls without recreating
        // the client.
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }

    /**
     * 获取上传文件用的临时凭证（STS）
     */
    public void init(Context context, ResponseCallback callback) {
        send(request("/api/sts").get(), callback);
    }

    /**
     * 获取当前用户在该学校的身份（园长、老师、家长）
     */
    public void createSchoolToken(Context context, int kindergartenId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("kindergartenId", kindergartenId);
        // fastjson serialises the map, e.g. id 7 gives {"kindergartenId":7}.
        send(request("/api/school-tokens").post(RequestBody.create(JSON, json.toString())), callback);
    }

    /**
     * 园所首页的轮播大图
     */
    public void getMarquees(Context context, int schoolId, ResponseCallback callback) {
        send(request("/api/marquees?schoolId=" + schoolId).get(), callback);
    }

    public void createMarquee(int schoolId, String firstImg, String centerImg, String lastImg, ResponseCallback callback) {
        send(request("/api/marquees").post(marquee(schoolId, firstImg, centerImg, lastImg)), callback);
    }

    public void updateMarquee(int marqueeId, int schoolId, String firstImg, String centerImg, String lastImg, ResponseCallback callback) {
        send(request("/api/marquees/" + marqueeId).put(marquee(schoolId, firstImg, centerImg, lastImg)), callback);
    }

    /**
     * Shared by create and update, so both send the same four fields.
     */
    private RequestBody marquee(int schoolId, String firstImg, String centerImg, String lastImg) {
        JSONObject json = new JSONObject();
        json.put("schoolId", schoolId);
        json.put("firstImg", firstImg);
        json.put("centerImg", centerImg);
        json.put("lastImg", lastImg);
        return RequestBody.create(JSON, json.toString());
    }

    /**
     * 学校的班级
     */
    public void getKlasses(Context context, ResponseCallback callback) {
        send(request("/management/klasses").get(), callback);
    }

    public void createKlass(Context context, String name, int classTypeId, String graduateDate, ResponseCallback callback) {
        send(request("/management/klasses").post(klass(name, classTypeId, graduateDate)), callback);
    }

    public void updateKlass(Context context, int klassId, String name, int classTypeId, String graduateDate, ResponseCallback callback) {
        send(request("/management/klasses/" + klassId).put(klass(name, classTypeId, graduateDate)), callback);
    }

    public void deleteKlass(Context context, int klassId, ResponseCallback callback) {
        send(request("/management/klasses/" + klassId).delete(), callback);
    }

    /**
     * Shared by createKlass and updateKlass; graduateDate is sent as the given string,
     * unconverted.
     */
    private RequestBody klass(String name, int classTypeId, String graduateDate) {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("classTypeId", classTypeId);
        json.put("graduateDate", graduateDate);
        return RequestBody.create(JSON, json.toString());
    }

    /**
     * 学校的所有老师
     */
    public void getTeachers(Context context, int kindergartenId, ResponseCallback callback) {
        send(request("/management/teachers?kindergartenId=" + kindergartenId).get(), callback);
    }

    /**
     * 学校的任课安排（哪位老师在哪个班担任什么课）
     */
    public void getTeachings(Context context, int kindergartenId, ResponseCallback callback) {
        send(request("/management/teachings?kindergartenId=" + kindergartenId).get(), callback);
    }

    public void createTeaching(Context context, int courseId, int classId, int teacherId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("courseId", courseId);
        // The class id goes out under the key klassId.
        json.put("klassId", classId);
        json.put("teacherId", teacherId);
        send(request("/management/teachings").post(RequestBody.create(JSON, json.toString())), callback);
    }

    /**
     * 邀请班级老师：服务端发短信邀请码，对方凭码注册
     */
    public void inviteClassTeacher(Context context, int kindergartenId, String userName, long mobile, long joinTime, ResponseCallback callback) {
        send(request("/management/teacher-invitations").post(invitation(kindergartenId, userName, mobile, joinTime)), callback);
    }

    /**
     * 邀请其他职工（保健医、主任、副园长）
     */
    public void inviteStaff(Context context, int kindergartenId, String userName, long mobile, long joinTime, ResponseCallback callback) {
        send(request("/management/staff-invitations").post(invitation(kindergartenId, userName, mobile, joinTime)), callback);
    }

    /**
     * Shared by both invitation kinds, which differ only in endpoint.
     */
    private RequestBody invitation(int kindergartenId, String userName, long mobile, long joinTime) {
        JSONObject json = new JSONObject();
        json.put("kindergartenId", kindergartenId);
        json.put("username", userName);
        // mobile is sent as a decimal string, e.g. 13800000000 becomes "13800000000", while
        // joinTime stays a number.
        json.put("mobile", String.valueOf(mobile));
        json.put("joinTime", joinTime);
        return RequestBody.create(JSON, json.toString());
    }

    /**
     * 幼儿的监护人（家长）
     */
    public void getGuardians(Context context, int kindergartenId, int kidId, ResponseCallback callback) {
        send(request("/management/guardians?studentId=" + kidId).get(), callback);
    }

    public void deleteGuardian(Context context, int guardianId, ResponseCallback callback) {
        send(request("/management/guardians/" + guardianId).delete(), callback);
    }

    /**
     * 邀请监护人：服务端发短信邀请码，对方凭码注册
     */
    public void inviteGuardian(Context context, int kidId, String userName, long mobile, String relation, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("studentId", kidId);
        json.put("username", userName);
        json.put("mobile", String.valueOf(mobile));
        json.put("relationType", relation);
        send(request("/management/guardians").post(RequestBody.create(JSON, json.toString())), callback);
    }

    /**
     * 班级计划（WEEK、MONTH）：fromDate 为上次同步到的事件号，返回其后的增删改
     */
    public void getKlassPlans(Context context, int classId, String planType, long fromDate, ResponseCallback callback) {
        // Builds e.g. /api/klass-plans?planType=WEEK&klassId=3&fromDate=120 for class 3 after
        // event 120.
        send(request("/api/klass-plans?planType=" + planType + "&klassId=" + classId + "&fromDate=" + fromDate).get(), callback);
    }

    public void createKlassPlan(int classId, String planType, String title, String content, ResponseCallback callback) {
        send(request("/api/klass-plans").post(plan(classId, planType, title, content)), callback);
    }

    public void updateKlassPlan(int classId, int planId, String planType, String title, String content, ResponseCallback callback) {
        send(request("/api/klass-plans/" + planId).put(plan(classId, planType, title, content)), callback);
    }

    public void deleteKlassPlan(Context context, int classId, int planId, int position, ResponseCallback callback) {
        send(request("/management/klass-plans/" + planId).delete(), callback);
    }

    /**
     * The class id travels in the body as klassId, so an update sends it even though the plan id
     * is in the path.
     */
    private RequestBody plan(int classId, String planType, String title, String content) {
        JSONObject json = new JSONObject();
        json.put("type", planType);
        json.put("title", title);
        json.put("content", content);
        json.put("klassId", classId);
        return RequestBody.create(JSON, json.toString());
    }

    /**
     * 学校的营养食谱
     */
    public void getCookbooks(Context context, int schoolId, ResponseCallback callback) {
        send(request("/api/cookbooks?schoolId=" + schoolId).get(), callback);
    }

    public void createCookbook(int schoolId, String title, String content, ResponseCallback callback) {
        send(request("/api/cookbooks").post(cookbook(schoolId, title, content)), callback);
    }

    public void updateCookbook(int schoolId, int cookbookId, String title, String content, ResponseCallback callback) {
        send(request("/api/cookbooks/" + cookbookId).put(cookbook(schoolId, title, content)), callback);
    }

    private RequestBody cookbook(int schoolId, String title, String content) {
        JSONObject json = new JSONObject();
        json.put("schoolId", schoolId);
        json.put("title", title);
        json.put("content", content);
        return RequestBody.create(JSON, json.toString());
    }

    /**
     * 签到（或补录签到）：time 为签到时间（秒），photo 为签到照片的地址，可为空
     */
    public void checkIn(Context context, int klassId, int studentId, String photo, long time, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("klassId", klassId);
        json.put("studentId", studentId);
        json.put("photo", photo);
        json.put("time", time);
        send(request("/api/attendances").post(RequestBody.create(JSON, json.toString())), callback);
    }

    /**
     * 班级的请假记录
     */
    public void getVacations(Context context, int klassId, ResponseCallback callback) {
        send(request("/api/vacations?klassId=" + klassId).get(), callback);
    }

    /**
     * 班级圈：fromDate 为上次同步到的事件号，返回其后新增、删除的动态、评论和点赞
     */
    public void getKlassFeeds(Context context, int classId, long fromDate, ResponseCallback callback) {
        send(request("/api/klass-feeds?klassId=" + classId + "&fromDate=" + fromDate).get(), callback);
    }

    /**
     * 发布班级圈动态；pictures 为不带 http:// 的图片地址
     */
    public void createKlassFeed(Context context, int classId, String content, String[] pictures, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("klassId", classId);
        json.put("content", content);
        // fastjson writes the String array as a JSON array of strings.
        json.put("pictures", pictures);
        send(request("/api/klass-feeds").post(RequestBody.create(JSON, json.toString())), callback);
    }

    public void deleteKlassFeed(Context context, int feedId, int position, ResponseCallback callback) {
        send(request("/api/klass-feeds/" + feedId).delete(), callback);
    }

    /**
     * 评论动态；replyTo 为被回复的用户，0 表示不回复谁
     */
    public void createFeedComment(String content, int feedId, int replyTo, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("replyTo", replyTo);
        send(request("/api/klass-feeds/" + feedId + "/comments").post(RequestBody.create(JSON, json.toString())), callback);
    }

    public void deleteFeedComment(int commentId, int index, ResponseCallback callback) {
        send(request("/api/klass-feed-comments/" + commentId).delete(), callback);
    }

    public void likeFeed(int feedId, ResponseCallback callback) {
        // OkHttp requires a body for POST, so an empty JSON object is sent.
        send(request("/api/klass-feeds/" + feedId + "/likes").post(RequestBody.create(JSON, "{}")), callback);
    }

    public void unlikeFeed(int likeId, int position, ResponseCallback callback) {
        send(request("/api/klass-feed-likes/" + likeId).delete(), callback);
    }

    /**
     * 最新版本号及其安装包地址
     */
    public void getLatestVersion(ResponseCallback callback) {
        send(request("/api/app-versions/latest").get(), callback);
    }

    /**
     * 故事列表：每首的标题、文件名、封面和时长
     */
    public void getStories(ResponseCallback callback) {
        send(request("/api/stories").get(), callback);
    }

    /**
     * 按手机号查找用户（加好友）
     */
    public void searchUser(String mobile, ResponseCallback callback) {
        send(request("/api/users?mobile=" + mobile).get(), callback);
    }

    /**
     * 以表单提交到 path，回答按 JSON 对象交给 callback
     */
    public void postForm(List<FormParam> params, String path, final JsonCallback callback) {
        // Fields are form-encoded in list order.
        FormBody.Builder form = new FormBody.Builder();
        for (FormParam param : params) {
            form.add(param.getName(), param.getValue());
        }
        // path is given without a leading slash, which is added here, e.g. "login" is sent to
        // /login.
        send(request("/" + path).post(form.build()), new ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // Parsing runs on the main thread inside send's posted task; the body is expected
                // to be a JSON object.
                callback.onSuccess(JSONObject.parseObject(body));
            }

            @Override
            public void onFailure(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 修改当前用户的密码
     */
    public void modifyPwd(Context context, String oldPassword, String password, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("oldPassword", oldPassword);
        json.put("password", password);
        send(request("/api/users/me/password").put(RequestBody.create(JSON, json.toString())), callback);
    }

    /**
     * 忘记密码：给手机号发验证码
     */
    public void inviteCodeReq(String mobile, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        send(request("/api/password-codes").post(RequestBody.create(JSON, json.toString())), callback);
    }

    /**
     * 忘记密码：凭验证码设新密码
     */
    public void inviteCodeModifyPwd(String mobile, String code, String password, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        json.put("code", code);
        json.put("password", password);
        send(request("/api/passwords").put(RequestBody.create(JSON, json.toString())), callback);
    }

    private Request.Builder request(String path) {
        Request.Builder builder = new Request.Builder()
                .url(getBaseUrl() + path)
                .header("Content-Type", "application/json");
        // Read per request, so a login or logout takes effect on the next call; with no token the
        // request goes out without an Authorization header.
        String token = TokenManager.getInstance().getToken();
        if (token != null) {
            // The token is the whole header value; no scheme prefix is added here.
            builder.addHeader("Authorization", token);
        }
        return builder;
    }

    private void send(Request.Builder builder, final ResponseCallback callback) {
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("ApiClient", "request failed", e);
                // String.valueOf turns a null message into the text "null", so onFailure never
                // receives null.
                mainHandler.post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, because reading it is blocking
                // I/O, and it is consumed before switching threads.
                final String body = response.body().string();
                mainHandler.post(() -> {
                    // Non-2xx replies go to onFailure with status and body, e.g. a 404 with body
                    // {} arrives as "404 {}".
                    if (response.isSuccessful()) {
                        callback.onResponse(body);
                    } else {
                        callback.onFailure(response.code() + " " + body);
                    }
                });
            }
        });
    }
}
