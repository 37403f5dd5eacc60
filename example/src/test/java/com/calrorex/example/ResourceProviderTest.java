/*
 * Exercises the example app's resource provider through ContentResolver.call, as another app
 * would. The method argument names the operation, the type argument names the resource type, and
 * the extras carry the uri plus, for writes, a Resource holding a StringValue. Answers come back
 * as Bundles holding retCode, retContent and, on failure, retMessage. One test walks a resource
 * through create, list, read, replace, patch and delete; the other checks the -11 answers.
 */
package com.calrorex.example;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.calrorex.parcelable.StringValue;
import com.calrorex.resource.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The resource provider the example app declares, through the app's ContentResolver as another app
 * uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceProviderTest {

    /**
     * The provider's content uri; every call below is sent to it.
     */
    private static final Uri PROVIDER = Uri.parse("content://com.calrorex.example.resources");
    /**
     * Resource uris used as keys: the not-found message names both the type and the uri of the
     * resource looked up.
     */
    private static final Uri WALTZ = Uri.parse("dance://waltz");
    private static final Uri TANGO = Uri.parse("dance://tango");

    @Before
    public void setUp() {
        ExampleHost.startServices(ExampleHost.boot());
    }

    /**
     * Calls the provider from a worker thread: call() waits for the module, which is created on
     * the main looper.
     */
    private static Bundle call(final String method, final String type, final Bundle extras)
            throws Exception {
        return Run.offMain(new Callable<Bundle>() {
            @Override
            public Bundle call() {
                return RuntimeEnvironment.getApplication().getContentResolver()
                        .call(PROVIDER, method, type, extras);
            }
        });
    }

    /**
     * Extras for calls that only name a resource, such as GET and DELETE.
     */
    private static Bundle uri(Uri uri) {
        Bundle extras = new Bundle();
        extras.putParcelable("uri", uri);
        return extras;
    }

    /**
     * Extras for writes: the uri under "uri", and under "resource" a Resource with the same uri
     * and the given text.
     */
    private static Bundle resource(Uri uri, String content) {
        Bundle extras = uri(uri);
        extras.putParcelable("resource",
                new Resource.Builder<>(uri, new StringValue(content)).build());
        return extras;
    }

    @SuppressWarnings("unchecked")
    private static String content(Bundle answer) {
        assertEquals(0, answer.getInt("retCode"));
        return ((Resource<StringValue>) answer.getParcelable("retContent")).getContent().get();
    }

    @Test
    public void resourcesArePostedListedGotPutPatchedAndDeleted() throws Exception {
        // Each write answers with the stored resource, so its content echoes the text that was
        // sent.
        assertEquals("waltz", content(call("POST", "dance", resource(WALTZ, "waltz"))));
        assertEquals("tango", content(call("POST", "dance", resource(TANGO, "tango"))));

        Bundle listed = call("GET_LIST", "dance", null);
        assertEquals(0, listed.getInt("retCode"));
        // The list keeps posting order: waltz first, then tango.
        List<Parcelable> list = listed.getParcelableArrayList("retContent");
        assertEquals(2, list.size());
        assertEquals(WALTZ, ((Resource<?>) list.get(0)).getUri());
        assertEquals(TANGO, ((Resource<?>) list.get(1)).getUri());

        assertEquals("tango", content(call("GET", "dance", uri(TANGO))));
        assertEquals("tango 2", content(call("PUT", "dance", resource(TANGO, "tango 2"))));
        assertEquals("tango 3", content(call("PATCH", "dance", resource(TANGO, "tango 3"))));
        assertEquals("tango 3", content(call("GET", "dance", uri(TANGO))));
        // DELETE answers with the removed resource, so its last content, "tango 3", comes back
        // once more.
        assertEquals("tango 3", content(call("DELETE", "dance", uri(TANGO))));

        // Once deleted, a GET answers -11 with a message naming the type and the uri.
        Bundle gone = call("GET", "dance", uri(TANGO));
        assertEquals(-11, gone.getInt("retCode"));
        assertEquals("Resource not found. type=dance, uri=dance://tango", gone.getString("retMessage"));
    }

    @Test
    public void anEmptyTypeOrAnUnknownMethodAnswersMinus11() throws Exception {
        // An empty type answers -11 even for GET_LIST, and the message shows nothing after
        // "type=".
        Bundle noType = call("GET_LIST", "", null);
        assertEquals(-11, noType.getInt("retCode"));
        assertEquals("Unsupported type. type=", noType.getString("retMessage"));

        assertEquals(-11, call("COPY", "dance", uri(WALTZ)).getInt("retCode"));
    }

}
