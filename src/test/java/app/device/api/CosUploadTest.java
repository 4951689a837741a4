/*
 * Uploads a file through the COS TransferManager and checks that the reported access URL leads to
 * the same bytes twice: once as a file in the local object store and once over HTTP. Each test
 * gives the store a new temporary directory through the cos.dir system property. It also starts a
 * cloud server whose address ApiClient2 uses, and restores the old address afterwards.
 */
package app.device.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.cloud.CloudServer;

/** An uploaded avatar or voice is found again, over HTTP from the cloud, under the URL the upload reports. */
@RunWith(RobolectricTestRunner.class)
public class CosUploadTest {
    /**
     * One-element arrays let the anonymous listener write its results back. url is set only on
     * success and failure only on failure, and both start as null in each test.
     */
    private final String[] url = new String[1];
    private final Exception[] failure = new Exception[1];

    private final String defaultServer = ApiClient2.server;
    private CloudServer cloud;

    @Before
    public void useFreshStore() throws Exception {
        // A new temporary directory per test keeps objects from earlier runs out of the store.
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        cloud = CloudServer.start(0);
        ApiClient2.server = cloud.url();
    }

    @After
    public void stopCloud() {
        cloud.stop();
        ApiClient2.server = defaultServer;
    }

    private void upload(CosXmlService service, String src) {
        new TransferManager(service, new TransferConfig.Builder().build())
                .upload("avatars-1250000000", "User/headers/42.jpg", src, null)
                .setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        url[0] = result.accessUrl;
                    }

                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException e, CosXmlServiceException s) {
                        failure[0] = e;
                    }
                });
        // Idling the main looper runs queued work, so the listener has been called before the
        // test's assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadThenFetchGivesTheSameBytes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        CosXmlService service = new CosXmlService(ctx,
                new CosXmlServiceConfig.Builder().setRegion("ap-guangzhou").isHttps(true).builder(), null);
        File src = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, 42};
        Files.write(src.toPath(), bytes);

        upload(service, src.getPath());

        assertNull(failure[0]);
        // The access URL is the base URL followed by the bucket and the key, joined with a slash.
        assertEquals(CosXmlService.baseUrl() + "avatars-1250000000/User/headers/42.jpg", url[0]);
        // objectFile maps the access URL to the stored file. A null result would mean nothing was
        // written for that key.
        File stored = CosXmlService.objectFile(url[0]);
        assertNotNull(stored);
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
        // Reading through java.net.URL checks that the object is also served over the network, not
        // only present on disk.
        try (InputStream in = new URL(url[0]).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void missingSourceFileFailsTheUpload() {
        Context ctx = RuntimeEnvironment.getApplication();
        CosXmlService service = new CosXmlService(ctx, new CosXmlServiceConfig.Builder().setRegion("r").builder(), null);
        // The path names a file that was never created in the cache directory, so the upload has
        // no source and must report failure without a URL.
        upload(service, new File(ctx.getCacheDir(), "none.jpg").getPath());
        assertNull(url[0]);
        assertNotNull(failure[0]);
    }
}
