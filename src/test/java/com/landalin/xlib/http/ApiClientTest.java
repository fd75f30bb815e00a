/*
 * Tests ApiClient's service creation and request pipeline against one MockWebServer for the whole
 * class, with the default base URL reset to it before each test. It checks that a BaseUrl
 * annotation overrides the default, that services are reused per interface, that applySchedulers
 * subscribes off the main thread and delivers on it, and that ResponseObserver turns an ok=false
 * body into ServerException and an HTTP error into retrofit's HttpException.
 */
package com.landalin.xlib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.rensatro.tklive.model.BaseResult;
import com.sdyjjj.yjys.Await;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    // ApiClient keeps each service it made, with its base URL, for the life of the process
    private static final MockWebServer platform = new MockWebServer();

    interface PlatformApi {
        @POST("app/user/info")
        Observable<BaseResult> info();
    }

    /**
     * The test only reads this URL back; no request is sent to it.
     */
    @BaseUrl("http://127.0.0.1:1/unused/")
    interface AnnotatedApi {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        platform.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        platform.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        while (platform.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) != null) ;
        ApiClient.getInstance().setBaseUrl(platform.url("/platform/api/").toString());
    }

    @Test
    public void baseUrlComesFromTheAnnotationElseTheDefault() {
        ApiClient client = ApiClient.getInstance();
        assertEquals("http://127.0.0.1:1/unused/", client.getBaseUrl(AnnotatedApi.class));
        assertEquals(platform.url("/platform/api/").toString(), client.getBaseUrl(PlatformApi.class));
        // With no interface given, the default base URL is returned.
        assertEquals(client.getDefaultBaseUrl(), client.getBaseUrl(null));
        // Repeated calls return the same instance, because services are cached per interface.
        assertSame(client.createService(PlatformApi.class), client.createService(PlatformApi.class));
    }

    @Test
    public void serviceCallsTheDefaultHostAndDeliversOnTheMainThread() throws Exception {
        platform.enqueue(new MockResponse().setBody("{\"ok\":true,\"servertime\":5}"));
        AtomicReference<Thread> subscribedOn = new AtomicReference<>();
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        AtomicReference<BaseResult> result = new AtomicReference<>();
        ApiClient.getInstance().createService(PlatformApi.class).info()
                .doOnSubscribe(d -> subscribedOn.set(Thread.currentThread()))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResult r) {
                        deliveredOn.set(Thread.currentThread());
                        result.set(r);
                    }

                    @Override
                    protected void onFailure(@NonNull Exception e) {
                        throw new AssertionError(e);
                    }
                });
        Await.until(() -> result.get() != null);
        assertEquals(5, result.get().getServertime());
        assertEquals("/platform/api/app/user/info", platform.takeRequest().getPath());
        // The result must arrive on the main looper's thread while the subscription ran on
        // another.
        assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
        assertNotSame(Looper.getMainLooper().getThread(), subscribedOn.get());
    }

    @Test
    public void okFalseBecomesServerExceptionAndHttpErrorsReachOnFailure() {
        platform.enqueue(new MockResponse().setBody("{\"ok\":false,\"errorid\":10002,\"error\":\"登录已失效\"}"));
        platform.enqueue(new MockResponse().setResponseCode(500));
        AtomicReference<Exception> first = new AtomicReference<>();
        AtomicReference<Exception> second = new AtomicReference<>();
        AtomicReference<BaseResult> success = new AtomicReference<>();
        for (AtomicReference<Exception> failure : java.util.Arrays.asList(first, second)) {
            // Without applySchedulers the test expects each call to finish before subscribe
            // returns, which is why the assertions below need no waiting.
            ApiClient.getInstance().createService(PlatformApi.class).info().subscribe(new ResponseObserver<BaseResult>() {
                @Override
                protected void onSuccess(@NonNull BaseResult r) {
                    success.set(r);
                }

                @Override
                protected void onFailure(@NonNull Exception e) {
                    failure.set(e);
                }
            });
        }
        assertNull(success.get());
        // The body's errorid and error text become the exception's code and message.
        assertTrue(first.get() instanceof ServerException);
        assertEquals(10002, ((ServerException) first.get()).getCode());
        assertEquals("登录已失效", first.get().getMessage());
        assertTrue(second.get() instanceof retrofit2.HttpException);
    }
}
