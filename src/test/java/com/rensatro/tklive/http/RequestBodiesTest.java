/*
 * Tests how outgoing request bodies are built and sent against a local MockWebServer. A File body
 * on a @MethodMarker method becomes a multipart image form, and other bodies fall through to Gson.
 * TypedParamRequest uses the URL set after it was created when posted through the EventBus.
 * ProgressRequestBody reports completion once, and the signing ParamInterceptor leaves a JSON
 * array body unchanged. Each test makes exactly one request, matching the single response queued
 * in setUp.
 */
package com.rensatro.tklive.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.download.MethodMarker;
import com.landalin.xlib.download.ProgressRequestBody;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http.ParamInterceptor;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.ListModel;
import com.sdyjjj.yjys.Await;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class RequestBodiesTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    // as Api.uploadFile, with the converters OkHttpConfigurator installs
    interface UploadApi {
        @POST("file/upload")
        @MethodMarker
        Call<BaseResult> uploadFile(@Body File imageFile);

        @POST("live/setting")
        Call<BaseResult> save(@Body Map<String, String> setting);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UploadApi api() {
        // Retrofit asks converter factories in the order they were added, so the multipart factory
        // sees each body first and Gson handles whatever it declines.
        return new Retrofit.Builder().baseUrl(server.url("/platform/api/"))
                .addConverterFactory(MultipartConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UploadApi.class);
    }

    @Test
    public void markedUploadSendsTheFileAsAMultipartImageForm() throws Exception {
        File cover = folder.newFile("cover.png");
        // Four bytes, so the file part below must report Content-Length 4.
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        assertTrue(api().uploadFile(cover).execute().body().isSuccess());
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = request.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        // Each text field carries its own length: "images" is 6 bytes and "file" is 4. The file
        // part keeps the file's name and is sent as image/png.
        assertTrue(body, body.contains("name=\"type\"\r\nContent-Length: 6\r\n\r\nimages\r\n"));
        assertTrue(body, body.contains("name=\"name\"\r\nContent-Length: 4\r\n\r\nfile\r\n"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"cover.png\"\r\nContent-Type: image/png\r\n"
                + "Content-Length: 4\r\n\r\n\u0089PNG\r\n"));
    }

    @Test
    public void unmarkedBodiesAreLeftToTheNextConverter() throws Exception {
        // A Map body on an unmarked method goes through Gson as JSON.
        api().save(Collections.singletonMap("title", "周末直播")).execute();
        RecordedRequest request = server.takeRequest();
        assertEquals("application/json; charset=UTF-8", request.getHeader("Content-Type"));
        assertEquals("{\"title\":\"周末直播\"}", request.getBody().readUtf8());
    }

    @Test
    public void typedParamRequestPostsToTheUrlSetAfterCreation() throws Exception {
        ApiClient.getInstance().setBaseUrl(server.url("/platform/api/").toString());
        // Created with one path and then redirected, so the request must use the later path under
        // the ApiClient base URL.
        TypedParamRequest request = new TypedParamRequest("live/pk-anchorList", new TypeToken<ListModel<BaseResult>>() {}.getType());
        request.setUrl("live/acc-anchorList");
        List<Object> received = new ArrayList<>();
        // The request is attached to the "anchors" channel before the receiver registers; posting
        // sends it, and the test waits for one delivered result.
        EventBus.registrar("anchors").setRequest(request);
        EventBus.registrar("anchors").register((EventReceiver) received::add);
        EventSender sender = EventBus.sender("anchors");
        sender.setValues(ProgressTag.EMPTY);
        sender.post();
        Await.until(() -> received.size() == 1);
        assertEquals("/platform/api/live/acc-anchorList", server.takeRequest().getPath());
    }

    // as OkHttpConfigurator joins it: the common parameters go into each POST
    private void post(RequestBody body) throws Exception {
        // Each call builds a client with only the signing interceptor, and the response is closed
        // so the connection is released.
        new OkHttpClient.Builder().addInterceptor(new ParamInterceptor(new ApiRequestSigner())).build()
                .newCall(new Request.Builder().url(server.url("/platform/api/file/upload")).post(body).build()).execute().close();
    }

    @Test
    public void anUploadWithAProgressListenerIsToldWhenAllIsSent() throws Exception {
        ProgressRequestBody body = new ProgressRequestBody();
        // 4096 zero bytes, so the one finished report and the server's body size must both equal
        // 4096.
        body.setRequestBody(RequestBody.create(MediaType.parse("image/png"), new byte[4096]));
        List<Long> done = new ArrayList<>();
        body.setListener((written, total, finished) -> {
            // Only the report flagged as finished is kept, so the list shows how many completion
            // reports came and with what byte count.
            if (finished) done.add(written);
        });
        post(body);
        assertEquals(List.of(4096L), done);
        assertEquals(4096, server.takeRequest().getBodySize());
    }

    @Test
    public void aBodyThatIsNoFlatJsonObjectIsSentAsItIs() throws Exception {
        // The array is not a flat JSON object, so it reaches the server byte for byte, without
        // common parameters merged in.
        post(RequestBody.create(MediaType.parse("application/json"), "[{\"title\":\"周末直播\"}]"));
        assertEquals("[{\"title\":\"周末直播\"}]", server.takeRequest().getBody().readUtf8());
    }
}
