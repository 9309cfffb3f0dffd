package com.minetix.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.Message;
import com.minetix.server.model.User;
import com.minetix.server.socket.NDSoapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import dispatch.DispatchServer;

/**
 * Shared set-up: a fresh database and login per test, the dispatch stand-in on a free local port,
 * and a wait that runs the main looper until the server's callbacks have landed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DispatchServer server;

    @Before
    public void resetApp() throws Exception {
        // The app keeps the database in a static singleton; each test has a new application.
        Field instance = DatabaseManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NDApplication.openVoice = false;
        login("admin", true);
        // Until a test starts the stand-in, calls go to a closed local port.
        NDSoapUtil.domain = "127.0.0.1";
        NDSoapUtil.port = "1";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void startServer(int apkVersion, String... devices) throws Exception {
        server = new DispatchServer(0, apkVersion, "http://127.0.0.1/server.apk", "修复若干问题", devices);
        server.start();
        NDSoapUtil.domain = "127.0.0.1";
        NDSoapUtil.port = "" + server.getPort();
    }

    protected static void login(String name, boolean isSuper) {
        NDApplication.username = name;
        NDApplication.isSuper = isSuper;
        NDApplication.IMEI = "860000000000009";
    }

    protected static User addUser(String name, String password) {
        User u = new User();
        u.name = name;
        u.password = password;
        DatabaseManager.getInstance().insert(u);
        return u;
    }

    /** A text message to the first two devices of the tests, not stored yet. */
    protected static Message message(int id, String username, String text, String time) {
        Message m = new Message();
        m.id = id;
        m.username = username;
        m.devices = "860000000000001,860000000000002";
        m.devices_name = "一号机,二号机";
        m.msg = text;
        m.type = "txt";
        m.send_time = time;
        m.status = -1;
        return m;
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, as server callbacks come on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Waits, without running the main looper, until the condition holds (10 s at most). */
    protected static void waitOffLooper(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
    }

    /** Waits, without running the main looper, until a server callback has posted to it. */
    protected static void waitForPost() throws Exception {
        waitOffLooper(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
