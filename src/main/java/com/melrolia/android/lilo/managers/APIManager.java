/*
 * Sends the app's HTTP requests to BASE_URL and turns each reply into an event on the bus. Each
 * public request method runs on a background thread, most of them first check connectivity, and
 * then it builds an OkHttp request and enqueues it. The OkHttp callback maps a transport failure,
 * a non-2xx reply or a parsed 2xx body onto the arguments of a matching @UiThread send method, and
 * that method posts an EventsManager event. Results never come back as return values, so callers
 * must subscribe to those events. One OkHttpClient and its persistent cookie jar serve every call
 * of this singleton, so a cookie set by one response goes out with the next, until logout clears
 * the jar.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.melrolia.android.lilo.application.LiloApp;
import com.melrolia.android.lilo.deserializers.NotificationDeserializer;
import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceConfig;
import com.melrolia.android.lilo.models.DeviceOwner;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.models.Notification;
import com.melrolia.android.lilo.models.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class APIManager {

    /**
     * Tag for android.util.Log output. Because Log already names that class here, the app's own
     * Log model is written fully qualified further down.
     */
    private static final String TAG = "APIManager";

    /**
     * Ends in '/', so every path below is appended without a leading slash. The system property
     * lilo.api.root points the app at another server (the API replacement in stubs/).
     */
    private static final String BASE_URL = System.getProperty("lilo.api.root",
            "https://api.tracker-service.example/");

    /**
     * Content types for request bodies: JSON for parameter objects and raw JSON strings, IMAGE for
     * the image byte uploads, and VOICE for the audio file that sendVoice posts.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType IMAGE = MediaType.parse("image/png; charset=utf-8");
    public static final MediaType VOICE = MediaType.parse("audio/amr; charset=utf-8");

    /**
     * AndroidAnnotations injects this field once the instance exists, so nothing in the
     * constructor can rely on it.
     */
    @RootContext
    Context context;
    /**
     * Queried at the start of most request methods. Methods that skip the check go straight to
     * OkHttp and learn of a missing network only through onFailure.
     */
    @Bean
    NetworkManager networkManager;
    @Bean
    OttoBus bus;
    private ObjectMapper mapper;
    /**
     * Shared by every request. Because the bean is a singleton, all calls share its connection
     * pool, its timeouts and its cookie jar.
     */
    private OkHttpClient client;
    /**
     * Kept as a field so that logout can clear it; the client holds this same instance.
     */
    private ClearableCookieJar cookieJar;

    /**
     * Field injection happens only after the constructor returns, so the cookie persistor is built
     * from the static LiloApp.context rather than from the injected context. LiloApp.context must
     * already be set when the singleton is first created.
     */
    public APIManager() {
        mapper = createObjectMapper();
        // SetCookieCache holds cookies in memory and SharedPrefsCookiePersistor writes them to
        // SharedPreferences, so cookies survive a process restart until they are cleared.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor
                (LiloApp.context));
        // The logging interceptor is installed at level NONE, so it writes nothing. Raising the
        // level here turns on logging for every call without changing any method.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(cookieJar);
        // Connect and read timeouts of 70 seconds each. A call that stalls longer ends in
        // onFailure with the timeout as its IOException, and each method maps that to its own
        // failure code.
        builder.connectTimeout(70, TimeUnit.SECONDS);
        builder.readTimeout(70, TimeUnit.SECONDS);
        builder.addInterceptor(logging);
        client = builder.build();
    }

    /**
     * Posts the credentials object to login and reports only the status code, as a LoginEvent; the
     * response body is not read. When offline it reports STATUS_CODE_SERVER_ERROR without sending
     * a request. Any cookie the server sets lands in the shared jar and is sent with later calls.
     */
    @Background
    public void login(JSONObject params) {
        // @Background runs this check and the request building off the main thread. enqueue then
        // hands the call to OkHttp's own dispatcher, so the method returns before any reply
        // arrives.
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendLoginResult(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }
        // BASE_URL ends in '/', so 'login' becomes the last path segment. BASE_URL must parse as
        // an http or https URL, because HttpUrl.parse returns null otherwise.
        HttpUrl url = HttpUrl.parse(BASE_URL + "login").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        // Callbacks run on an OkHttp worker thread, not on the main thread. The send methods they
        // call are @UiThread, which moves the bus post onto the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendLoginResult(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers 200 through 299. For a 401 reply, this branch posts
                // LoginEvent(401) first and only then throws, so the listener hears of the error
                // whatever the dispatcher does with the exception.
                if (!response.isSuccessful()) {
                    sendLoginResult(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    // A 2xx reply reports its own code, and the body is left unread.
                    sendLoginResult(response.code());
                }
            }
        });
    }

    /**
     * The status is either the HTTP code or STATUS_CODE_SERVER_ERROR, which is used both for
     * offline and for transport failure, so a listener cannot tell those two apart by the code
     * alone.
     */
    @UiThread
    void sendLoginResult(int statusCode) {
        bus.post(new EventsManager.LoginEvent(statusCode));
    }

    /**
     * Sends the access token to login with a GET, as the access_token query parameter, and reports
     * only the status, as a LoginWithFacebookEvent. The token is concatenated into the URL as it
     * is, so it must not contain characters such as '&' or '#' that would change how the URL
     * parses.
     */
    @Background
    public void loginWithFacebook(String accessToken) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendLoginWithFacebookResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "login?access_token=" + accessToken).newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendLoginWithFacebookResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same pattern as login: the event with the real status goes out before the throw.
                if (!response.isSuccessful()) {
                    sendLoginWithFacebookResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendLoginWithFacebookResponse(response.code());
                }
            }
        });
    }

    @UiThread
    void sendLoginWithFacebookResponse(int statusCode) {
        bus.post(new EventsManager.LoginWithFacebookEvent(statusCode));
    }

    /**
     * Posts the registration object to register. A STATUS_CODE_CREATED reply is parsed for its
     * userId. Any other 2xx reply, or any non-2xx reply, forwards the raw body text as the event
     * message with an empty userId, so listeners can show the server's text.
     */
    @Background
    public void createAccount(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendCreateAccountResult(Constants.STATUS_CODE_SERVER_ERROR, null);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "register").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendCreateAccountResult(Constants.STATUS_CODE_SERVER_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the throw because a response body can be consumed only
                // once, and its text must reach the event first.
                if (!response.isSuccessful()) {
                    String responseStr = response.body().string();
                    sendCreateAccountResult(response.code(), "", responseStr);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    // Only the created code yields a userId. root.get returns null when the field
                    // is absent, so this branch relies on the created reply carrying userId.
                    if (response.code() == Constants.STATUS_CODE_CREATED) {
                        String responseStr = response.body().string();
                        // The mapper from createObjectMapper ignores unknown fields, so extra
                        // fields in the reply do not stop the read of userId.
                        ObjectMapper mapper = createObjectMapper();
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        String userId = root.get("userId").asText();
                        sendCreateAccountResult(response.code(), userId);
                    } else {
                        String responseStr = response.body().string();
                        sendCreateAccountResult(response.code(), "", responseStr);
                    }
                }
            }
        });
    }

    /**
     * message is a varargs parameter so that callers can leave it out. With no extra argument the
     * event carries a null message; otherwise only the first one is used. For example,
     * sendCreateAccountResult(400, "", text) posts text as the message, while
     * sendCreateAccountResult(201, id) posts a null message.
     */
    @UiThread
    void sendCreateAccountResult(int statusCode, String userId, String... message) {
        if (message.length < 1) {
            bus.post(new EventsManager.CreateAccountEvent(statusCode, userId, null));
        } else {
            bus.post(new EventsManager.CreateAccountEvent(statusCode, userId, message[0]));
        }
    }

    /**
     * Fetches every device and posts a GetDevicesEvent. The null deviceId selects the list path of
     * getDevices(String).
     */
    public void getDevices() {
        getDevices(null);
    }

    /**
     * Fetches the whole devices list. sendDevice then picks the matching entry and posts it as a
     * GetDeviceEvent.
     */
    public void getDevice(String deviceId) {
        getDevices(deviceId);
    }

    /**
     * Fetches devices/sync. Results go out as a SyncDevicesEvent, with a null list for a failure
     * or any status other than 200.
     */
    @Background
    public void syncDevices() {
        // When offline, syncDevices returns without posting anything, so a listener waiting for
        // SyncDevicesEvent is never notified.
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/sync").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendSyncedDevices(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendSyncedDevices(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    // Both STATUS_CODE_SUCCESS and any other 2xx code pass through here, and only
                    // STATUS_CODE_SUCCESS carries a list.
                    Log.d(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        // path returns a missing node instead of null when 'devices' is absent, so
                        // the lookup itself cannot throw. The list is then bound from that node's
                        // token stream.
                        JsonNode devicesNode = root.path("devices");
                        // Jackson builds a List target as an ArrayList, which lets the result be
                        // assigned to ArrayList<Device>.
                        ArrayList<Device> devices = mapper.readValue(devicesNode.traverse(), new TypeReference<List<Device>>
                                () {
                        });
                        sendSyncedDevices(devices);
                    } else {
                        sendSyncedDevices(null);
                    }
                }
            }
        });
    }

    /**
     * Shared by getDevices() and getDevice. A null deviceId posts the whole list with its status
     * as a GetDevicesEvent; a non-null one posts a single GetDeviceEvent. When offline it returns
     * without posting either event.
     */
    @Background
    public void getDevices(final String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "devices").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the list path reports status 0, a value that no HTTP
                // reply uses. The single-device path sends an empty list instead, so sendDevice
                // posts a null device.
                if (deviceId != null) {
                    sendDevice(new ArrayList<Device>(), deviceId);
                } else {
                    sendDevices(null, 0);
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Unlike syncDevices, error paths here pass the real status so listeners can
                    // tell 401, 404 and the like apart. A single-device request gets a null device.
                    if (deviceId != null) {
                        sendDevice(new ArrayList<Device>(), deviceId);
                    } else {
                        sendDevices(null, response.code());
                    }
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    // A 2xx reply other than STATUS_CODE_SUCCESS is handled like an error: a null
                    // list with the code, or a null device for a single-device request.
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        JsonNode devicesNode = root.path("devices");
                        ArrayList<Device> devices = mapper.readValue(devicesNode.traverse(), new TypeReference<List<Device>>
                                () {
                        });
                        // For example, with devices [A, B] and deviceId equal to B's id, the event
                        // carries B. An id that matches neither posts GetDeviceEvent(null).
                        if (deviceId != null) {
                            sendDevice(devices, deviceId);
                        } else {
                            sendDevices(devices, response.code());
                        }
                    } else if (deviceId != null) {
                        sendDevice(new ArrayList<Device>(), deviceId);
                    } else {
                        sendDevices(null, response.code());
                    }
                }
            }
        });
    }

    /**
     * devices is null on every failure path. statusCode is the HTTP code, or 0 for a transport
     * failure.
     */
    @UiThread
    void sendDevices(ArrayList<Device> devices, int statusCode) {
        bus.post(new EventsManager.GetDevicesEvent(devices, statusCode));
    }

    /**
     * Null means a failure of any kind, and this event carries no status code.
     */
    @UiThread
    void sendSyncedDevices(ArrayList<Device> devices) {
        bus.post(new EventsManager.SyncDevicesEvent(devices));
    }

    /**
     * Searches the list in order and posts the first device whose id equals deviceId. deviceId
     * must be non-null, and the callers ensure this by checking it first. An empty list, as the
     * error paths pass, falls straight through to a null device.
     */
    @UiThread
    void sendDevice(ArrayList<Device> devices, String deviceId) {
        for (Device device : devices) {
            if (deviceId.equals(device.getDeviceId())) {
                bus.post(new EventsManager.GetDeviceEvent(device));
                return;
            }
        }
        bus.post(new EventsManager.GetDeviceEvent(null));
    }

    /**
     * GETs register/confirm/ followed by the token and reports only the status. The token is
     * appended as raw path text, so a '/' in it adds a path segment and a '?' starts a query. When
     * offline it reports STATUS_CODE_INVALID_REQUEST, not the server-error code that most other
     * methods use.
     */
    @Background
    public void confirmAccount(String token) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendAccountConfirmationStatus(Constants.STATUS_CODE_INVALID_REQUEST);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "register/confirm/" + token).newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The transport failure is also recorded in Crashlytics as a non-fatal exception
                // before the event goes out.
                Crashlytics.logException(e);
                e.printStackTrace();
                // STATUS_CODE_GENERIC_ERROR is outside the range of HTTP status codes, so listeners
                // can tell a transport failure from any server reply.
                sendAccountConfirmationStatus(Constants.STATUS_CODE_GENERIC_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendAccountConfirmationStatus(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    sendAccountConfirmationStatus(response.code());
                }
            }
        });
    }

    /**
     * Receives the HTTP code, STATUS_CODE_INVALID_REQUEST when offline, or
     * STATUS_CODE_GENERIC_ERROR for a transport failure.
     */
    @UiThread
    void sendAccountConfirmationStatus(int status) {
        bus.post(new EventsManager.OnConfirmAccountEvent(status));
    }

    /**
     * Reads notifications, optionally narrowed to one device and bounded by a timestamp, and posts
     * them with the status. Each element is built by NotificationDeserializer rather than by
     * default bean binding.
     */
    @Background
    public void getNotifications(String deviceId, long fromTimestamp) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendNotifications(null, Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }
        HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "notifications").newBuilder();
        // addQueryParameter percent-encodes its value, unlike the path concatenation used
        // elsewhere in this class. A null deviceId leaves the parameter out.
        if (deviceId != null) {
            builder.addQueryParameter("deviceId", deviceId);
        }
        // The timestamp is sent as the 'to' parameter, and only when it is positive; 0 or a
        // negative value sends no bound. For example, 1500 adds to=1500.
        if (fromTimestamp > 0) {
            builder.addQueryParameter("to", Long.toString(fromTimestamp));
        }
        HttpUrl url = builder.build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendNotifications(null, Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The real status goes out with a null list, so a listener can tell a 401 from
                    // a transport failure, which reports STATUS_CODE_SERVER_ERROR.
                    sendNotifications(null, response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        ArrayList<Notification> notifications = new ArrayList<>();
                        String responseStr = response.body().string();
                        // Registering a module changes the mapper it is registered on. Doing it on
                        // this per-call instance keeps the custom deserializer out of every other
                        // parse.
                        ObjectMapper mapper = createObjectMapper();
                        SimpleModule module = new SimpleModule();
                        module.addDeserializer(Notification.class, new NotificationDeserializer());
                        mapper.registerModule(module);
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        Log.i(TAG, "root Node: " + root.toString());
                        // If 'notifications' is missing, path gives a missing node whose iterator
                        // yields nothing, so an empty list is posted with the success status.
                        JsonNode notificationsNode = root.path("notifications");
                        Log.i(TAG, "notifications Node: " + notificationsNode.toString());
                        Iterator<JsonNode> notificationIterator = notificationsNode.iterator();
                        while (notificationIterator.hasNext()) {
                            JsonNode notificationNode = notificationIterator.next();
                            if (notificationNode != null) {
                                // treeToValue passes each element node to NotificationDeserializer
                                // through the registered module. Notifications are added in the
                                // order the reply lists them.
                                Notification notification = mapper.treeToValue(notificationNode, Notification
                                        .class);
                                notifications.add(notification);
                                Log.i(TAG, "notification Node: " + notificationNode.toString());
                            }
                        }
                        sendNotifications(notifications, response.code());
                    } else {
                        sendNotifications(null, response.code());
                    }
                }
            }
        });
    }

    /**
     * The list is null on every failure path and may be empty on success; the status travels with
     * it in the same event.
     */
    @UiThread
    void sendNotifications(ArrayList<Notification> notifications, int statusCode) {
        bus.post(new EventsManager.NotificationSpinnerClickEvent(notifications, statusCode));
    }

    /**
     * POSTs to devices/<id>/monitor with an empty JSON body, because OkHttp's post needs a
     * non-null body. A non-2xx reply forwards the server's body text as the message, and success
     * sends a null message. Offline and transport failure both report STATUS_CODE_INVALID_REQUEST.
     */
    @Background
    public void monitorDevice(String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendMonitorDeviceResponse(Constants.STATUS_CODE_INVALID_REQUEST, null);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/monitor").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, "");
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendMonitorDeviceResponse(Constants.STATUS_CODE_INVALID_REQUEST, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is read before the throw so that the server's text reaches the
                    // event.
                    String responseStr = response.body().string();
                    sendMonitorDeviceResponse(response.code(), responseStr);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendMonitorDeviceResponse(response.code(), null);
                }

            }
        });
    }

    @UiThread
    void sendMonitorDeviceResponse(int statusCode, String message) {
        bus.post(new EventsManager.MonitorDeviceEvent(statusCode, message));
    }

    /**
     * GETs user and binds the whole body to a User. The event carries the user only for
     * STATUS_CODE_SUCCESS; otherwise it carries a null user with the code.
     */
    @Background
    public void getUser() {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendUser(null, Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "user").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // STATUS_CODE_GENERIC_ERROR marks a transport failure, distinct from any HTTP
                // status.
                sendUser(null, Constants.STATUS_CODE_GENERIC_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendUser(null, response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        // The reply maps straight onto User with unknown properties ignored, so
                        // fields the model lacks are skipped rather than rejected.
                        User user = mapper.readValue(responseStr, User.class);
                        sendUser(user, response.code());
                    } else {
                        sendUser(null, response.code());
                    }
                }
            }
        });
    }

    @UiThread
    public void sendUser(User user, int statusCode) {
        bus.post(new EventsManager.GetUserEvent(statusCode, user));
    }

    /**
     * POSTs the device object to devices. A STATUS_CODE_CREATED reply forwards the response text
     * through the two-argument sendConfirmation. Every other outcome uses the one-argument form,
     * which posts an empty string.
     */
    @Background
    public void addDevice(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            // Offline reports STATUS_CODE_SERVER_ERROR through the one-argument overload, so the
            // event's output text is empty.
            sendConfirmation(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "devices").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendConfirmation(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendConfirmation(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    // Only the created code carries the reply text onward; any other 2xx code goes
                    // to the one-argument form with empty text.
                    if (response.code() == Constants.STATUS_CODE_CREATED) {
                        String responseStr = response.body().string();
                        // The delimiter pattern matches only at the very start of the input, so
                        // the scanner's single token is the whole string. A body of abc comes back
                        // as abc, and an empty body has no token and yields an empty string.
                        Scanner s = new Scanner(responseStr).useDelimiter("\\A");
                        String outputStr = s.hasNext() ? s.next() : "";
                        sendConfirmation(response.code(), outputStr);
                    } else {
                        sendConfirmation(response.code());
                    }

                }
            }
        });
    }

    /**
     * Both overloads post an AddDeviceEvent. This one passes an empty string, so listeners never
     * receive a null output text.
     */
    @UiThread
    public void sendConfirmation(int response) {
        bus.post(new EventsManager.AddDeviceEvent(response, ""));
    }

    @UiThread
    public void sendConfirmation(int response, String outputStr) {
        bus.post(new EventsManager.AddDeviceEvent(response, outputStr));
    }

    /**
     * PUTs the object to devices/<id> and reports the status as a SetDeviceMobileNumberEvent. When
     * offline it returns without posting any event; a transport failure reports
     * STATUS_CODE_GENERIC_ERROR.
     */
    @Background
    public void setDeviceMobileNumber(JSONObject params, String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            return;
        }

        // The device id becomes the last path segment as raw text, so it must be safe to place in
        // a path, as in every per-device URL built below.
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId).newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendMobileNumberStatus(Constants.STATUS_CODE_GENERIC_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendMobileNumberStatus(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendMobileNumberStatus(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendMobileNumberStatus(int status) {
        bus.post(new EventsManager.SetDeviceMobileNumberEvent(status));
    }

    /**
     * PUTs the raw image bytes to user/image with no connectivity check, so when offline the call
     * reaches onFailure and reports STATUS_CODE_GENERIC_ERROR. On STATUS_CODE_SUCCESS, the reply's
     * 'image' field supplies the URL posted in UploadUserPhotoEvent; every other outcome posts an
     * empty URL.
     */
    @Background
    public void uploadUserImage(byte[] imageByteArray) {
        HttpUrl url = HttpUrl.parse(BASE_URL + "user/image").newBuilder().build();
        // The byte array is wrapped as it is, so an empty array sends an empty PUT body.
        RequestBody body = RequestBody.create(IMAGE, imageByteArray);
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendImageLink(Constants.STATUS_CODE_GENERIC_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendImageLink(response.code(), "");
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        // textValue returns null when 'image' is not a string, so a listener can
                        // receive a null URL together with a success code.
                        String imageUrl = root.get("image").textValue();
                        sendImageLink(response.code(), imageUrl);
                    } else {
                        sendImageLink(response.code(), "");
                    }
                }
            }
        });
    }

    /**
     * The argument order differs from the event's: the status comes first here, and the URL comes
     * first in UploadUserPhotoEvent.
     */
    @UiThread
    public void sendImageLink(int response, String photoUrl) {
        bus.post(new EventsManager.UploadUserPhotoEvent(photoUrl, response));
    }

    /**
     * PUTs the profile object to user and reports only the status, as an EditProfileEvent. Offline
     * and transport failure both yield STATUS_CODE_SERVER_ERROR.
     */
    @Background
    public void editProfile(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendEditProfileResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "user").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendEditProfileResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendEditProfileResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendEditProfileResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendEditProfileResponse(int response) {
        bus.post(new EventsManager.EditProfileEvent(response));
    }

    /**
     * Same shape as editProfile, sent to user/email and reported as an UpdateEmailEvent.
     */
    @Background
    public void updateEmail(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendUpdateEmailResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "user/email").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendUpdateEmailResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendUpdateEmailResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendUpdateEmailResponse(response.code());

                }
            }
        });
    }

    @UiThread
    public void sendUpdateEmailResponse(int response) {
        bus.post(new EventsManager.UpdateEmailEvent(response));
    }

    /**
     * Same shape as editProfile, sent to user/mobile and reported as an UpdateMobileEvent.
     */
    @Background
    public void updateMobile(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendUpdateMobileResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "user/mobile").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendUpdateMobileResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendUpdateMobileResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendUpdateMobileResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendUpdateMobileResponse(int response) {
        bus.post(new EventsManager.UpdateMobileEvent(response));
    }

    /**
     * Same shape as editProfile, sent to user/password and reported as an UpdatePasswordEvent. The
     * body is the JSON text of the params object.
     */
    @Background
    public void updatePassword(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendUpdatePasswordResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "user/password").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendUpdatePasswordResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendUpdatePasswordResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendUpdatePasswordResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendUpdatePasswordResponse(int response) {
        bus.post(new EventsManager.UpdatePasswordEvent(response));
    }

    /**
     * Device version of uploadUserImage, sent to devices/<id>/image and reported as an
     * UploadDevicePhotoEvent. Unlike the user upload it checks connectivity, and when offline it
     * returns without posting any event.
     */
    @Background
    public void uploadDeviceImage(byte[] imageByteArray, String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/image").newBuilder().build();
        RequestBody body = RequestBody.create(IMAGE, imageByteArray);
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeviceImageLink(Constants.STATUS_CODE_GENERIC_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeviceImageLink(response.code(), "");
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        // Same 'image' lookup as the user upload, so a value that is not a string
                        // gives a null URL.
                        String imageUrl = root.get("image").textValue();
                        sendDeviceImageLink(response.code(), imageUrl);
                    } else {
                        sendDeviceImageLink(response.code(), "");
                    }
                }
            }
        });
    }

    @UiThread
    public void sendDeviceImageLink(int response, String photoUrl) {
        bus.post(new EventsManager.UploadDevicePhotoEvent(photoUrl, response));
    }

    /**
     * Uses the same register/confirm/ path as confirmAccount, with the code as the last segment,
     * but reports a ConfirmMobileEvent. It uses STATUS_CODE_SERVER_ERROR for offline and for
     * transport failure, where confirmAccount uses other codes.
     */
    @Background
    public void confirmMobile(String code) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendConfirmMobileResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "register/confirm/" + code).newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendConfirmMobileResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendConfirmMobileResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendConfirmMobileResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendConfirmMobileResponse(int response) {
        bus.post(new EventsManager.ConfirmMobileEvent(response));
    }

    /**
     * POSTs params to register/resend and echoes the params' 'type' value back in a
     * ResendCodeEvent, so the listener knows which kind of code was resent. params is final
     * because the callbacks read it after this method returns.
     */
    @Background
    public void resendCode(final JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            // getString throws when 'type' is missing, so each path that uses it catches
            // JSONException and sends a null type instead.
            try {
                sendResendCodeResponse(Constants.STATUS_CODE_SERVER_ERROR, params.getString("type"));
            } catch (JSONException e) {
                sendResendCodeResponse(Constants.STATUS_CODE_SERVER_ERROR, null);
            }
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "register/resend").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // optString with a null fallback gives the same result as the try/catch used on
                // the other paths: the 'type' value, or null.
                sendResendCodeResponse(Constants.STATUS_CODE_SERVER_ERROR, params.optString("type", null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    try {
                        sendResendCodeResponse(response.code(), params.getString("type"));
                    } catch (JSONException e) {
                        sendResendCodeResponse(response.code(), null);
                    }
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    try {
                        sendResendCodeResponse(response.code(), params.getString("type"));
                    } catch (JSONException e) {
                        sendResendCodeResponse(response.code(), null);
                    }
                }
            }
        });
    }

    @UiThread
    public void sendResendCodeResponse(int response, String type) {
        bus.post(new EventsManager.ResendCodeEvent(response, type));
    }

    /**
     * Sends a DELETE to devices with the params as body. On STATUS_CODE_SUCCESS it posts the
     * 'devices' list from the reply. A parse error is caught here and reported as
     * STATUS_CODE_SERVER_ERROR with a null list.
     */
    @Background
    public void deleteDevice(final JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            deleteDeviceResponse(null, Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices").newBuilder().build();
        // OkHttp's delete accepts a body, and that is how the params reach the server on this
        // DELETE.
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .delete(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                deleteDeviceResponse(null, Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    deleteDeviceResponse(null, response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        // Parsing is wrapped in a try, so a malformed reply still produces an
                        // event instead of the IOException leaving the callback.
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode devicesNode = root.path("devices");
                            ArrayList<Device> devices = mapper.readValue(devicesNode.traverse(), new TypeReference<List<Device>>
                                    () {
                            });

                            deleteDeviceResponse(devices, response.code());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A parse failure after a 2xx reply reports STATUS_CODE_SERVER_ERROR,
                            // the same code used for offline and for transport failure.
                            deleteDeviceResponse(null, Constants.STATUS_CODE_SERVER_ERROR);
                        }
                    } else {
                        deleteDeviceResponse(null, response.code());
                    }
                }
            }
        });
    }

    @UiThread
    public void deleteDeviceResponse(ArrayList<Device> devices, int code) {
        bus.post(new EventsManager.DeleteDeviceEvent(devices, code));
    }

    /**
     * POSTs the text object to devices/<id>/text without a connectivity check. A transport
     * failure, including being offline, reports STATUS_CODE_GENERIC_ERROR.
     */
    @Background
    public void sendText(JSONObject params, String deviceId) {
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/text").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendTextResponse(Constants.STATUS_CODE_GENERIC_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendTextResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendTextResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendTextResponse(int code) {
        bus.post(new EventsManager.SendTextEvent(code));
    }

    /**
     * POSTs the audio file as audio/amr to devices/<id>/voices. OkHttp reads the file when it
     * writes the request on its dispatcher thread, after this method has returned, so the file
     * must stay in place until SendVoiceEvent arrives.
     */
    @Background
    public void sendVoice(File file, String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendVoiceResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/voices").newBuilder().build();
        RequestBody body = RequestBody.create(VOICE, file);
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendVoiceResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendVoiceResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendVoiceResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendVoiceResponse(int code) {
        bus.post(new EventsManager.SendVoiceEvent(code));
    }

    /**
     * GETs notifications/unread without a connectivity check and posts the 'unread' count with the
     * status. Every failure path posts a count of 0.
     */
    @Background
    public void getNotificationCount() {
        HttpUrl url = HttpUrl.parse(BASE_URL + "notifications/unread").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A transport failure posts a count of 0 with STATUS_CODE_GENERIC_ERROR.
                sendNotificationCountResponse(0, Constants.STATUS_CODE_GENERIC_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendNotificationCountResponse(0, response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    // A 2xx reply other than STATUS_CODE_SUCCESS, and any error reply, posts 0
                    // with the real code, so listeners must check the code before trusting a zero.
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                        // intValue yields 0 for a node that is not numeric, so an 'unread' sent as
                        // a string arrives as 0 with a success code.
                        int unread = root.get("unread").intValue();
                        sendNotificationCountResponse(unread, response.code());
                    } else {
                        sendNotificationCountResponse(0, response.code());
                    }
                }
            }
        });
    }

    @UiThread
    public void sendNotificationCountResponse(int unread, int code) {
        bus.post(new EventsManager.NotificationCountReceivedEvent(unread, code));
    }

    /**
     * POSTs to reset to start a password reset. resetPassword uses PUT on the same path, and the
     * two report separate events.
     */
    @Background
    public void sendResetPasswordRequest(JSONObject params) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendPasswordResetResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "reset").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendPasswordResetResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendPasswordResetResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendPasswordResetResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendPasswordResetResponse(int code) {
        bus.post(new EventsManager.ResetPasswordRequestEvent(code));
    }

    /**
     * PUTs to reset with no connectivity check. It reports STATUS_CODE_GENERIC_ERROR on transport
     * failure and the HTTP code otherwise, as a ResetPasswordEvent.
     */
    @Background
    public void resetPassword(JSONObject params) {
        HttpUrl url = HttpUrl.parse(BASE_URL + "reset").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, params.toString());
        final Request request = new Request.Builder()
                .url(url.toString())
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendResetPasswordResponse(Constants.STATUS_CODE_GENERIC_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendResetPasswordResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendResetPasswordResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendResetPasswordResponse(int code) {
        bus.post(new EventsManager.ResetPasswordEvent(code));
    }

    /**
     * GETs devices/geofences, whose body is an object of named arrays, and posts a map from each
     * top-level field name to its geofences. There is no connectivity check, and every failure
     * posts a null map.
     */
    @Background
    public void getGeofences() {
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/geofences").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendGeofences(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendGeofences(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        // The map is filled field by field and posted only after the whole body
                        // parses. A failure on any geofence drops the partial map and posts null
                        // instead.
                        HashMap<String, List<Geofence>> hashMap = new HashMap<>();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            // For example, a body with field a holding two geofences and field b
                            // holding an empty array yields {a=[g1, g2], b=[]}. A field whose
                            // value is a scalar adds an empty list.
                            Iterator<Map.Entry<String, JsonNode>> fieldsIterator = root.fields();
                            while (fieldsIterator.hasNext()) {
                                ArrayList<Geofence> geofences = new ArrayList<>();
                                Map.Entry<String, JsonNode> field = fieldsIterator.next();
                                String name = field.getKey();
                                JsonNode valueNode = field.getValue();
                                Iterator<JsonNode> geofenceIterator = valueNode.iterator();
                                while (geofenceIterator.hasNext()) {
                                    JsonNode geofenceNode = geofenceIterator.next();
                                    Geofence geofence = mapper.readValue(geofenceNode.traverse(), Geofence.class);
                                    // setActivated overrides whatever activation value the parse
                                    // produced, so every geofence posted reads as activated.
                                    geofence.setActivated(true);
                                    geofences.add(geofence);
                                }
                                // Field names are unique within a parsed object, so each put adds
                                // a new key. The map's iteration order is unrelated to the order
                                // in the reply.
                                hashMap.put(name, geofences);
                            }
                            sendGeofences(hashMap);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendGeofences(null);
                        }
                    } else {
                        sendGeofences(null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendGeofences(HashMap<String, List<Geofence>> hashMap) {
        bus.post(new EventsManager.GetGeofencesEvent(hashMap));
    }

    /**
     * GETs devices/<id>/geofences and posts the 'geofence' list with each entry marked activated.
     * A binding that produces no list is posted as an empty list, so null in the event means a
     * failure, while an empty list means no geofences.
     */
    @Background
    public void getGeofence(String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendGeofence(null);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/geofences").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendGeofence(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendGeofence(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode geofenceNode = root.path("geofence");
                            ArrayList<Geofence> geofenceArrayList = mapper.readValue(geofenceNode.traverse(), new TypeReference<List<Geofence>>
                                    () {
                            });
                            // The null check covers a binding that yields no list, and the loop
                            // skips null entries before marking the rest activated.
                            if (geofenceArrayList != null) {
                                for (Geofence geofence : geofenceArrayList) {
                                    if (geofence != null) {
                                        geofence.setActivated(true);
                                    }
                                }
                                sendGeofence(geofenceArrayList);
                            } else {
                                sendGeofence(new ArrayList<Geofence>());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendGeofence(null);
                        }
                    } else {
                        sendGeofence(null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendGeofence(ArrayList<Geofence> geofenceArrayList) {
        bus.post(new EventsManager.GetGeofenceEvent(geofenceArrayList));
    }

    /**
     * POSTs the caller's JSON array text to devices/<id>/geofences and posts back the 'geofence'
     * list from the reply. Null stands for offline, transport failure, a non-success status or a
     * parse error alike. Unlike getGeofence, these entries are not marked activated.
     */
    @Background
    public void addGeofences(String deviceId, String geofenceArrayStr) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendAddGeofenceResponse(null);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/geofences").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, geofenceArrayStr);
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendAddGeofenceResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendAddGeofenceResponse(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    // Only STATUS_CODE_SUCCESS yields a list. Any other 2xx code posts null just
                    // like an error, because this event has no status field.
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode geofenceNode = root.path("geofence");
                            ArrayList<Geofence> geofenceArrayList = mapper.readValue(geofenceNode.traverse(), new TypeReference<List<Geofence>>
                                    () {
                            });
                            sendAddGeofenceResponse(geofenceArrayList);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendAddGeofenceResponse(null);
                        }
                    } else {
                        sendAddGeofenceResponse(null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendAddGeofenceResponse(ArrayList<Geofence> geofenceArrayList) {
        bus.post(new EventsManager.AddGeofenceEvent(geofenceArrayList));
    }

    /**
     * GETs devices/<id>/contacts and posts the 'contacts' list, or null for any failure. The event
     * carries no status code.
     */
    @Background
    public void getDeviceContacts(String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendDeviceContacts(null);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/contacts").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeviceContacts(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeviceContacts(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode contactsNode = root.path("contacts");
                            ArrayList<Contact> contacts = mapper.readValue(contactsNode.traverse(), new TypeReference<List<Contact>>
                                    () {
                            });
                            sendDeviceContacts(contacts);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendDeviceContacts(null);
                        }
                    } else {
                        sendDeviceContacts(null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendDeviceContacts(ArrayList<Contact> contacts) {
        bus.post(new EventsManager.GetDeviceContactsEvent(contacts));
    }

    /**
     * POSTs the caller's contact JSON text with no connectivity check, then posts the status with
     * the reply's 'contacts' list. A parse error reports STATUS_CODE_GENERIC_ERROR, the same code
     * as a transport failure.
     */
    @Background
    public void addDeviceContact(String deviceId, String contactArrayStr) {
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/contacts").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, contactArrayStr);
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendAddDeviceContact(Constants.STATUS_CODE_GENERIC_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendAddDeviceContact(response.code(), null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode contactsNode = root.path("contacts");
                            ArrayList<Contact> contactArrayList = mapper.readValue(contactsNode.traverse(), new TypeReference<List<Contact>>
                                    () {
                            });
                            sendAddDeviceContact(response.code(), contactArrayList);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendAddDeviceContact(Constants.STATUS_CODE_GENERIC_ERROR, null);
                        }
                    } else {
                        sendAddDeviceContact(response.code(), null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendAddDeviceContact(int code, ArrayList<Contact> contactArrayList) {
        bus.post(new EventsManager.AddDeviceContactEvent(code, contactArrayList));
    }

    /**
     * Sends a DELETE with the JSON text as body to the same contacts path, then posts the status
     * with the reply's 'contacts' list. Offline, transport failure and parse errors all report
     * STATUS_CODE_SERVER_ERROR with a null list.
     */
    @Background
    public void deleteDeviceContact(String deviceId, String json) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendDeleteDeviceContact(Constants.STATUS_CODE_SERVER_ERROR, null);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/contacts").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, json);
        final Request request = new Request.Builder()
                .url(url.toString())
                .delete(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeleteDeviceContact(Constants.STATUS_CODE_SERVER_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeleteDeviceContact(response.code(), null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode contactsNode = root.path("contacts");
                            ArrayList<Contact> contacts = mapper.readValue(contactsNode.traverse(), new TypeReference<List<Contact>>
                                    () {
                            });
                            sendDeleteDeviceContact(response.code(), contacts);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendDeleteDeviceContact(Constants.STATUS_CODE_SERVER_ERROR, null);
                        }
                    } else {
                        sendDeleteDeviceContact(response.code(), null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendDeleteDeviceContact(int code, ArrayList<Contact> contacts) {
        bus.post(new EventsManager.DeleteDeviceContactEvent(code, contacts));
    }

    /**
     * GETs devices/<id>/locations and binds the reply's 'logs' array to the app's Log model. When
     * a date is given it is added as the 'from' query parameter; a null date sends no parameter.
     */
    @Background
    public void getDeviceLogs(String deviceId, String date) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendDeviceLogs(null);
            return;
        }
        // Query values go through addQueryParameter and are encoded, but the device id in the path
        // is not.
        HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/locations").newBuilder();
        if (date != null) {
            builder.addQueryParameter("from", date);
        }

        HttpUrl url = builder.build();

        final Request request = new Request.Builder()
                .url(url.toString())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeviceLogs(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeviceLogs(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            // The list is read from the 'logs' field, not from a field named after
                            // the 'locations' path.
                            JsonNode locationsNode = root.path("logs");
                            ArrayList<com.melrolia.android.lilo.models.Log> locations = mapper.readValue(locationsNode.traverse(), new TypeReference<List<com.melrolia.android.lilo.models.Log>>
                                    () {
                            });
                            sendDeviceLogs(locations);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendDeviceLogs(null);
                        }
                    } else {
                        sendDeviceLogs(null);
                    }
                }
            }
        });
    }

    @UiThread
    void sendDeviceLogs(ArrayList<com.melrolia.android.lilo.models.Log> deviceLogs) {
        bus.post(new EventsManager.GetDeviceLogsEvent(deviceLogs));
    }

    /**
     * GETs devices/<id>/config and binds the whole body to a DeviceConfig. Null stands for every
     * failure, and the event carries no status code.
     */
    @Background
    public void getDeviceConfig(String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendDeviceConfig(null);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/config").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeviceConfig(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeviceConfig(null);
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        ObjectMapper mapper = createObjectMapper();
                        DeviceConfig deviceConfig = mapper.readValue(responseStr, DeviceConfig.class);
                        sendDeviceConfig(deviceConfig);
                    } else {
                        sendDeviceConfig(null);

                    }
                }
            }
        });
    }

    @UiThread
    void sendDeviceConfig(DeviceConfig deviceConfig) {
        bus.post(new EventsManager.GetDeviceConfigEvent(deviceConfig));
    }

    /**
     * POSTs the caller's JSON text to the same config path that getDeviceConfig reads, and reports
     * only the status, as a SetDeviceConfigEvent.
     */
    @Background
    public void setDeviceConfig(String deviceId, String jsonStr) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendSetDeviceConfig(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/config").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, jsonStr);
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendSetDeviceConfig(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendSetDeviceConfig(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendSetDeviceConfig(response.code());
                }
            }
        });
    }

    @UiThread
    void sendSetDeviceConfig(int code) {
        bus.post(new EventsManager.SetDeviceConfigEvent(code));
    }

    /**
     * POSTs the token string to push as the body, declared as JSON, so the caller must pass JSON
     * text. The status goes to sendPushNotificationTokenResponse.
     */
    @Background
    public void registerPushNotificationToken(String token) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendPushNotificationTokenResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "push").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, token);
        final Request request = new Request.Builder()
                .url(url.toString())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendPushNotificationTokenResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendPushNotificationTokenResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendPushNotificationTokenResponse(response.code());
                }
            }
        });
    }

    /**
     * The body is empty, so the registration result is not posted to the bus.
     */
    @UiThread
    public void sendPushNotificationTokenResponse(int code) {

    }

    /**
     * Sends a DELETE to push with the token string as body. It mirrors registration, but its
     * result is posted as an UnregisterTokenEvent.
     */
    @Background
    public void unregisterPushNotificationToken(String token) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendDeletePushNotificationTokenResponse(Constants.STATUS_CODE_SERVER_ERROR);
            return;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL + "push").newBuilder().build();
        RequestBody body = RequestBody.create(JSON, token);
        final Request request = new Request.Builder()
                .url(url.toString())
                .delete(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeletePushNotificationTokenResponse(Constants.STATUS_CODE_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeletePushNotificationTokenResponse(response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    sendDeletePushNotificationTokenResponse(response.code());
                }
            }
        });
    }

    @UiThread
    public void sendDeletePushNotificationTokenResponse(int code) {
        bus.post(new EventsManager.UnregisterTokenEvent(code));
    }

    /**
     * GETs devices/<id>/owners and posts the 'owners' list with the status. Offline, transport
     * failure and parse errors all report STATUS_CODE_NOT_FOUND with a null list, so that code
     * does not always come from the server.
     */
    @Background
    public void getDeviceOwners(String deviceId) {
        if (!networkManager.hasInternetConnection()) {
            showNoConnectionMessage();
            sendDeviceOwners(null, Constants.STATUS_CODE_NOT_FOUND);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "devices/" + deviceId + "/owners").newBuilder().build();
        final Request request = new Request.Builder()
                .url(url.toString())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendDeviceOwners(null, Constants.STATUS_CODE_NOT_FOUND);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    sendDeviceOwners(null, response.code());
                    throw new IOException("Unexpected code " + response);
                } else {
                    Log.i(TAG, response.toString());
                    if (response.code() == Constants.STATUS_CODE_SUCCESS) {
                        String responseStr = response.body().string();
                        try {
                            ObjectMapper mapper = createObjectMapper();
                            JsonNode root = mapper.readValue(responseStr, JsonNode.class);
                            JsonNode ownersNode = root.path("owners");
                            ArrayList<DeviceOwner> owners = mapper.readValue(ownersNode.traverse(), new TypeReference<List<DeviceOwner>>
                                    () {
                            });
                            // A binding that produces no list still posts the success code, with a
                            // null owners list.
                            if (owners != null) {
                                sendDeviceOwners(owners, response.code());
                            } else {
                                sendDeviceOwners(null, response.code());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendDeviceOwners(null, Constants.STATUS_CODE_NOT_FOUND);
                        }
                    } else {
                        sendDeviceOwners(null, response.code());
                    }
                }
            }
        });
    }

    @UiThread
    void sendDeviceOwners(ArrayList<DeviceOwner> owners, int code) {
        bus.post(new EventsManager.GetDeviceOwnersEvent(owners, code));
    }

    @UiThread
    void showNoConnectionMessage() {
    }

    /**
     * Each response parse builds its own mapper through this method. Turning
     * FAIL_ON_UNKNOWN_PROPERTIES off lets replies carry fields the models lack. A separate
     * instance per parse also lets getNotifications add its deserializer module without affecting
     * any other parse.
     */
    private ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Clears the cookie jar both in memory and in its SharedPreferences store, so the next request
     * carries no cookies. No request is sent to the server.
     */
    public void logout() {
        cookieJar.clear();

    }

}
