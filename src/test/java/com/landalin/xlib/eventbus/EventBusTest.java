/*
 * Drives EventBus end to end. A registrar per event code sets an optional request task and its
 * receivers, and a sender posts values under the same code. Each test takes a fresh code from a
 * static counter, so one test's registrations never see another test's posts. ApiClient points at
 * a local MockWebServer so PostRequest tasks reach it. The cases cover routing by code, a request
 * whose parsed answer takes the place of the sent map, HTTP and server failures, the processing
 * flag while a task blocks, and receivers bound to a lifecycle.
 */
package com.landalin.xlib.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.JsonObject;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http.ApiException;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.model.BaseResult;
import com.sdyjjj.yjys.Await;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * Static, so the new instance JUnit makes for each test still advances it; codes start at
     * 1000.
     */
    private static int nextCode = 1000;
    private final MockWebServer server = new MockWebServer();
    private final List<EventMessage> received = new ArrayList<>();
    /**
     * Appends each delivered message in arrival order.
     */
    private final EventReceiver receiver = received::add;
    private final int code = nextCode++;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ApiClient.getInstance().setBaseUrl(server.url("/platform/api/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void postedValuesReachTheReceiverOfThatCodeOnly() {
        EventBus.registrar(code).register(receiver);
        // Registered under a different key and fails the test if any message reaches it.
        EventBus.registrar("other").register((EventReceiver) m -> { throw new AssertionError("wrong event"); });
        EventSender sender = EventBus.sender(code);
        sender.setValues("text", 7);
        sender.post();
        // Delivery is asynchronous, so the test waits until one message has arrived.
        Await.until(() -> received.size() == 1);
        EventMessage message = received.get(0);
        assertTrue(message.isEvent(code));
        assertFalse(message.isEvent(code + 1));
        assertEquals("text", message.getValue(0));
        // Lookup by class finds the Integer among the values, even though it is not first.
        assertEquals(Integer.valueOf(7), message.getValue(Integer.class));
        assertTrue(message.isSuccess());
    }

    @Test
    public void postRequestRunsBeforeTheReceiverSendsTheMapAsAFormAndAnswersInItsPlace() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"servertime\":1700000000,\"can_create\":true}"));
        EventRegistrar registrar = EventBus.registrar(code);
        // The task posts to a path relative to ApiClient's base URL and parses the body as
        // BaseResult.
        registrar.setRequest(new PostRequest("live/liveCan", BaseResult.class));
        registrar.register(receiver);
        Map<String, Object> params = new HashMap<>();
        params.put("wid", "12");
        EventSender sender = EventBus.sender(code);
        // The map sits first. The test expects it to be sent as form fields and replaced by the
        // answer in that same slot.
        sender.setValues(params, ProgressTag.EMPTY);
        sender.post();
        Await.until(() -> received.size() == 1);
        RecordedRequest request = server.takeRequest();
        assertEquals("/platform/api/live/liveCan", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("wid=12"));
        EventMessage message = received.get(0);
        assertTrue(message.isSuccess());
        assertEquals(1700000000, message.getValue(BaseResult.class).getServertime());
        // The raw answer is also offered as a JsonObject, so fields BaseResult lacks, such as
        // can_create, can still be read.
        assertTrue(message.getValue(JsonObject.class).get("can_create").getAsBoolean());
        // the answer stands where the query stood; the other sent values keep their places; the sent values stay
        assertTrue(message.getValue(0) instanceof BaseResult);
        assertSame(ProgressTag.EMPTY, message.getValue(1));
        assertTrue(message.getValue(2) instanceof JsonObject);
        // getParam still returns the values as sent, while getValue shows the answer in their
        // place.
        assertSame(params, message.getParam(0));
        // Processing has already ended by the time the receiver holds the message.
        assertFalse(registrar.isProcessing());
    }

    @Test
    public void failedRequestReachesTheReceiverWithItsException() {
        // Two answers for two posts: first an HTTP 500, then a 200 whose body says ok is false.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"ok\":false,\"errorid\":40003,\"error\":\"banned\"}"));
        EventBus.registrar(code).setRequest(new PostRequest("live/startLive", BaseResult.class));
        EventBus.registrar(code).register(receiver);
        for (int i = 0; i < 2; i++) {
            EventSender sender = EventBus.sender(code);
            sender.setValues(ProgressTag.EMPTY);
            sender.post();
            int count = i + 1;
            Await.until(() -> received.size() == count);
        }
        // The HTTP failure carries an ApiException with status 500. An ok=false body is not an
        // exception but an unsuccessful message whose value holds the server's error id, 40003.
        assertFalse(received.get(0).isSuccess());
        assertEquals(500, ((ApiException) received.get(0).getException()).getCode());
        assertFalse(received.get(1).isSuccess());
        assertNull(received.get(1).getException());
        assertEquals(40003, received.get(1).getValue(BaseResult.class).getErrorid());
    }

    @Test
    public void registrarIsProcessingWhileItsTaskRuns() throws Exception {
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        EventRegistrar registrar = EventBus.registrar(code);
        // The task blocks on the latch, keeping the registrar busy until the test releases it.
        registrar.setRequest(message -> release.await());
        registrar.register(receiver);
        EventBus.sender(code).post();
        // Checked right after post without waiting, so the flag must already be set as part of
        // posting.
        assertTrue(registrar.isProcessing());
        release.countDown();
        Await.until(() -> received.size() == 1);
        assertFalse(registrar.isProcessing());
    }

    /**
     * A lifecycle owner that is also its own receiver and counts the messages it gets.
     */
    static class Owner implements LifecycleOwner, EventReceiver {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        int count;

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public void onEvent(@NonNull EventMessage message) {
            count++;
        }
    }

    @Test
    public void receiverBoundToALifecycleStopsReceivingWhenDestroyed() {
        Owner owner = new Owner();
        // Moved to RESUMED so the bound lifecycle is active before the first post.
        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        EventRegistrar registrar = EventBus.registrar(code);
        registrar.bindLifecycle(owner);
        registrar.register(owner);
        // The plain receiver gets both posts and is what the test waits on; the owner must count
        // only the post sent before its destruction.
        registrar.register(receiver);
        EventBus.sender(code).post();
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        EventBus.sender(code).post();
        Await.until(() -> received.size() == 2);
        assertEquals(1, owner.count);
    }
}
