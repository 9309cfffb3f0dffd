/*
 * Starts a DispatchServer on the port given by the "port" system property (8089 when unset) with
 * two devices, points both the saved settings and NDSoapUtil at it, builds LoginActivity under
 * Robolectric and prints the view tree of its content to standard output. The server is stopped
 * after the print, so the launch only shows the first screen as it stood after setup.
 */
package com.minetix.server;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dispatch.DispatchServer;

/**
 * The README's start command (not part of the test run): starts the dispatch stand-in on this
 * machine, points the server setting at it, launches LoginActivity under Robolectric and prints
 * what the first screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads a JVM system property, so a run with -Dport=9000 moves the
        // server; each device entry is id, name and a trailing flag.
        DispatchServer server = new DispatchServer(Integer.getInteger("port", 8089), 1, "", "",
                "860000000000001:一号机:1", "860000000000002:二号机:0");
        server.start();
        // The same host and port go into the saved settings and into NDSoapUtil's static fields,
        // and both are set before the activity is built.
        SPUtils.getInstance().put("site", "127.0.0.1");
        SPUtils.getInstance().put("port", "" + server.getPort());
        NDSoapUtil.domain = "127.0.0.1";
        NDSoapUtil.port = "" + server.getPort();
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("== " + login.getClass().getSimpleName() + ", server " + NDSoapUtil.domain + ":" + NDSoapUtil.port);
        print(login.findViewById(android.R.id.content), "");
        server.stop();
    }

    /**
     * Prints one line per view, depth first, with two more spaces per level: class simple name,
     * the resource entry name when the view has an id, and for any TextView (EditText and Button
     * included) its text and, when set, its hint.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\"");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
