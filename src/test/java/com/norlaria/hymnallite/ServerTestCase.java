package com.norlaria.hymnallite;

import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import hymnalserver.HymnalServer;

/** Runs the stand-in server on a free port of this machine and points the app's setting at it. */
public abstract class ServerTestCase extends HymnalTestCase {
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    protected HymnalServer server;

    @Before
    public void startServer() throws IOException {
        server = new HymnalServer(0, files.getRoot());
        Constants.URL_SERVER = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
        MainActivity.rewardedVideo = false;
    }
}
