/*
 * Sends a "live/startLive" POST to a local mock server and checks the toast a failure shows and
 * what the caller gets back. It covers two paths: Retrofit services made by ApiClient, with
 * ApiResultCallback and ToastErrorObserver, and EventBus requests handled by
 * `DensityUtils.handleResult`. The server runs once for the whole class, and the base URL is
 * pointed at it before each test. Each test queues one response per request.
 */
package com.rensatro.tklive.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http.ServerException;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.model.BaseResult;
import com.sdyjjj.yjys.Await;
import com.sdyjjj.yjys.Toasts;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.http.POST;

/** How failed requests reach the user: the server's message, or "网络连接错误" for a bad request. */
@RunWith(RobolectricTestRunner.class)
public class ErrorToastTest {
    /**
     * A refused request: "ok" is false, "errorid" 40003 must come back as the ServerException
     * code, and "error" is the text expected in the toast.
     */
    private static final String REFUSED = "{\"ok\":false,\"errorid\":40003,\"error\":\"直播间已被封禁\"}";
    /**
     * Each `post` takes the next code from here, so every event request uses a code no earlier
     * call in the process registered.
     */
    private static int nextCode = 3000;
    // ApiClient keeps each service it made, with its base URL, for the life of the process
    private static final MockWebServer server = new MockWebServer();

    /**
     * The relative path resolves against the base URL to "/platform/api/live/startLive".
     */
    interface LiveApi {
        @POST("live/startLive")
        Observable<BaseResult> start();
    }

    /**
     * Keeps each `onResult` call as {success, result, exception}, in order.
     */
    static class Recorder extends ApiResultCallback<BaseResult> {
        final List<Object[]> results = new ArrayList<>();

        @Override
        protected void onResult(boolean success, @Nullable BaseResult result, @Nullable Exception e) {
            results.add(new Object[]{success, result, e});
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void setUp() {
        // Runs before every test so the services point at this class's server.
        ApiClient.getInstance().setBaseUrl(server.url("/platform/api/").toString());
    }

    private Recorder call() {
        Recorder recorder = new Recorder();
        ApiClient.getInstance().createService(LiveApi.class).start().subscribe(recorder);
        return recorder;
    }

    @Test
    public void apiResultCallbackToastsTheServerMessageAndReportsTheFailure() {
        server.enqueue(new MockResponse().setBody(REFUSED));
        Recorder recorder = call();
        // The server's "error" text is what the user sees.
        assertEquals("直播间已被封禁", Toasts.latest());
        Object[] result = recorder.results.get(0);
        assertEquals(false, result[0]);
        // A refused request gives no result, and its exception carries the "errorid" as its code.
        assertNull(result[1]);
        assertEquals(40003, ((ServerException) result[2]).getCode());
    }

    @Test
    public void apiResultCallbackToastsABadRequestAsANetworkError() {
        // A 400 has no server message to show, so the generic network text is used and the
        // HttpException is passed on.
        server.enqueue(new MockResponse().setResponseCode(400));
        Recorder recorder = call();
        assertEquals("网络连接错误", Toasts.latest());
        assertTrue(recorder.results.get(0)[2] instanceof retrofit2.HttpException);
    }

    @Test
    public void apiResultCallbackPassesASuccessOnWithoutAToast() {
        // A successful body with "servertime" 9, which must reach the callback as the parsed
        // result.
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"servertime\":9}"));
        Recorder recorder = call();
        // A success shows no toast.
        assertNull(Toasts.latest());
        assertEquals(true, recorder.results.get(0)[0]);
        assertEquals(9, ((BaseResult) recorder.results.get(0)[1]).getServertime());
    }

    @Test
    public void toastErrorObserverToastsTheServerMessage() {
        server.enqueue(new MockResponse().setBody(REFUSED));
        List<BaseResult> successes = new ArrayList<>();
        ApiClient.getInstance().createService(LiveApi.class).start().subscribe(new ToastErrorObserver<BaseResult>() {
            @Override
            protected void onSuccess(@NonNull BaseResult result) {
                successes.add(result);
            }
        });
        assertEquals("直播间已被封禁", Toasts.latest());
        // On a refused request, `onSuccess` is never called.
        assertEquals(0, successes.size());
    }

    private EventMessage post(MockResponse response) {
        server.enqueue(response);
        int code = nextCode++;
        List<EventMessage> received = new ArrayList<>();
        // Binding a PostRequest to the code makes `post` send the HTTP request and deliver the
        // response as an EventMessage to the receivers of that code.
        EventBus.registrar(code).setRequest(new PostRequest("live/startLive", BaseResult.class));
        EventBus.registrar(code).register((EventReceiver) received::add);
        EventSender sender = EventBus.sender(code);
        sender.setValues(ProgressTag.EMPTY);
        sender.post();
        // Delivery is asynchronous, so this waits for exactly one message.
        Await.until(() -> received.size() == 1);
        return received.get(0);
    }

    @Test
    public void eventResultsToastTheServerMessageOrTheRequestError() {
        int[] done = {0};
        // Counts how often `handleResult` runs the success block.
        Function0<Unit> block = () -> {
            done[0]++;
            return Unit.INSTANCE;
        };
        DensityUtils.handleResult(post(new MockResponse().setBody(REFUSED)), block);
        assertEquals("直播间已被封禁", Toasts.latest());
        DensityUtils.handleResult(post(new MockResponse().setResponseCode(400)), block);
        assertEquals("网络连接错误", Toasts.latest());
        // A 503 with a custom reason phrase has no JSON body, and the toast shows the phrase after
        // the status code.
        DensityUtils.handleResult(post(new MockResponse().setResponseCode(503).setStatus("HTTP/1.1 503 维护中")), block);
        assertEquals("维护中", Toasts.latest());
        // None of the three failures ran the block.
        assertEquals(0, done[0]);
    }

    @Test
    public void eventResultWithoutAServerMessageShowsNoToastAndSuccessRunsTheBlock() {
        int[] done = {0};
        Function0<Unit> block = () -> {
            done[0]++;
            return Unit.INSTANCE;
        };
        // A refusal with an empty "error" shows no toast, and the block does not run, since the
        // count is 1 after the success that follows.
        DensityUtils.handleResult(post(new MockResponse().setBody("{\"ok\":false,\"error\":\"\"}")), block);
        assertNull(Toasts.latest());
        DensityUtils.handleResult(post(new MockResponse().setBody("{\"ok\":true}")), block);
        assertEquals(1, done[0]);
    }
}
