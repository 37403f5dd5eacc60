/*
 * Drives the persist SDK singleton end to end, with every listener callback appended to one shared
 * list. An upload made before init fails at once, and init is then reported through its own
 * listener. A file upload, a string upload to PersistContent.OSS_SERVER and a download each report
 * 50%, 100% and a success carrying a cloud path. Run.until turns the main looper until the list
 * reaches each expected size, so every step waits for the one before it.
 */
package com.calrorex.example;

import com.velrerix.cruzr.cruzrcloud.FileParams;
import com.velrerix.cruzr.persistmanager.IPersistInitListener;
import com.velrerix.cruzr.persistmanager.ITransportListener;
import com.velrerix.cruzr.persistmanager.PersistContent;
import com.velrerix.cruzr.persistmanager.PersistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The persist SDK against the cloud app's stand-in, bound over AIDL.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistTest {

    @Test
    public void aFileAndAStringAreUploadedAndTheFileDownloadedWithProgress() throws Exception {
        ExampleHost.boot();
        final List<String> heard = new ArrayList<>();
        ITransportListener listener = new ITransportListener() {
            @Override
            public void onProgress(FileParams fileParam) {
                heard.add(fileParam.getProgress() + "%");
            }

            @Override
            public void success(FileParams fileParam) {
                heard.add("success " + fileParam.getUrl());
            }

            @Override
            public void fail(FileParams fileParam) {
                heard.add("fail " + fileParam.getErrorInfo());
            }
        };
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File report = new File(dir, "report.txt");
        // The upload reads this file from the app's files dir, and the download at the end must
        // bring back the same bytes.
        Files.write(report.toPath(), "report".getBytes(StandardCharsets.UTF_8));

        PersistManager persist = PersistManager.getInstance();
        // Called before init: it fails with "persist is not init!", which is why the list already
        // holds two entries once init is heard.
        persist.uploadFile(report.getPath(), listener);
        persist.init(RuntimeEnvironment.getApplication(), new IPersistInitListener() {
            @Override
            public void initOver() {
                heard.add("init");
            }
        });
        // Sizes grow as 2 after the failure and init, then by 3 per transfer (50%, 100%, success),
        // giving 5, 8 and 11.
        Run.until(heard, 2);

        persist.uploadFile(report.getPath(), listener);
        Run.until(heard, 5);
        persist.uploadString2SpecialServer("notes", PersistContent.OSS_SERVER, listener);
        Run.until(heard, 8);
        File copy = new File(dir, "copy.txt");
        // Downloads by the same cloud path that the first upload's success reported.
        persist.downloadFile("cloud_qiniu/1/report.txt", copy.getPath(), listener);
        Run.until(heard, 11);
        assertEquals("[fail persist is not init!, init, 50%, 100%, success cloud_qiniu/1/report.txt,"
                + " 50%, 100%, success cloud_oss/2/string, 50%, 100%, success "
                + "cloud_qiniu/1/report.txt]", heard.toString());
        // The download writes to the given local path, and its content must equal the text
        // uploaded.
        assertEquals("report", new String(Files.readAllBytes(copy.toPath()),
                StandardCharsets.UTF_8));
    }

}
