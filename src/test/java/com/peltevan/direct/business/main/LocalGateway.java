package com.peltevan.direct.business.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peltevan.direct.library.librarybase.util.PageRouter;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local gateway for the screens' tests (the thor.host setting points at it): each API whose name
 * a request path contains answers its given result, any other a success without data. Pages are
 * opened by their names, as the program does.
 */
public class LocalGateway extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> answers = new ConcurrentHashMap<>();

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String result = "{}";
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (request.getPath().contains(answer.getKey())) {
                        result = answer.getValue();
                    }
                }
                return new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":" + result + "}");
            }
        });
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        // answers still on their way reach this test's main looper, not the next test's
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("thor.host", "http://localhost:9");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the page by its name and starts the activity the router asked for. */
    public static <T extends Activity> T open(String page, Class<T> type, android.os.Bundle extras) {
        PageRouter.open(app(), page, extras);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The class name of the next activity started, or null. */
    public static String nextStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
