/*
 * Checks that PussClient sends the app's package name as the pname parameter on each kind of call:
 * asynchronous GET, asynchronous POST with a callback, and the POST that returns its Response. A
 * stub route records each call's pname under the way value the call carries, and the test waits
 * for three entries before comparing each one to PussConstants.PACKAGE_NAME.
 */
package com.obvinor.puss.common.util;

import com.obvinor.puss.AppHarness;
import com.obvinor.puss.common.model.RequestParams;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** Every call names the app to the server by its package name (pname), whichever way it is sent. */
@RunWith(RobolectricTestRunner.class)
public class PussClientTest {

    @Test
    public void getsAndPostsCarryThePackageName() throws IOException {
        StubServer server = AppHarness.server();
        // The stub route writes this map while the test thread polls its size, so it has to allow
        // concurrent access.
        Map<String, String> seen = new ConcurrentHashMap<>();
        server.route("/probe/pname.json", (call, store) -> {
            seen.put(call.get("way"), call.get("pname"));
            return StubServer.ok(null);
        });
        String url = UrlUtils.BASE_URL + "/probe/pname.json";
        // Failures are dropped here; a call that never arrives shows up as the wait below timing
        // out.
        Callback ignore = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        };
        PussClient.getNCAsync(url, params("get async"), ignore);
        PussClient.postAsync(url, params("post async"), ignore);
        // This overload hands back the Response itself; closing its body releases the connection.
        PussClient.postAsync(url, params("post")).body().close();
        AppHarness.waitUntil("three calls", () -> seen.size() == 3);
        assertFalse(PussConstants.PACKAGE_NAME.isEmpty());
        for (String pname : seen.values()) {
            assertEquals(seen.toString(), PussConstants.PACKAGE_NAME, pname);
        }
    }

    private static RequestParams params(String way) {
        RequestParams params = new RequestParams();
        params.put("way", way);
        return params;
    }
}
