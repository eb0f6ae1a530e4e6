/*
 * Copies a three-page PDF into the app's files directory and opens ActivityPdfReader on its file
 * URI, passed as an extra, expecting it to start at page 1. Jumping to page 3 must store 3 through
 * AppHelper, keyed by the URI string itself. A second reader built from the same intent must then
 * open at page 3.
 */
package com.renvotra.boboiboy.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.joanzapata.pdfview.PDFView;
import com.renvotra.boboiboy.AppApiAwait;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF reader opens a downloaded file at its first page and reopens it at the page last shown. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderPageTest {

    @Test
    public void reopensAtTheRememberedPage() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue.pdf");
        // Files.copy without a replace option throws if issue.pdf already exists, so the test
        // relies on a fresh files directory for each test.
        Files.copy(Paths.get("stubs/stubs/appapi/media/placeholder.pdf"), pdf.toPath());
        String uri = pdf.toURI().toString();
        Intent intent = new Intent().putExtra(AppSettings.EXTRA_PDF_FILE_URI, uri);

        ActivityPdfReader reader = Robolectric.buildActivity(ActivityPdfReader.class, intent).setup().get();
        PDFView view = reader.findViewById(R.id.pdfview);
        assertEquals(3, view.getPageCount());
        // Page numbers count from 1 here: a fresh open shows page 1 of 3.
        assertEquals(1, view.getCurrentPage());

        view.jumpTo(3);
        // The page is saved after the jump rather than during it, so the test waits for the stored
        // value before reopening.
        AppApiAwait.until(() -> Integer.valueOf(3).equals(new AppHelper().loadObject(reader, uri, false)));

        ActivityPdfReader again = Robolectric.buildActivity(ActivityPdfReader.class, intent).setup().get();
        assertEquals(3, ((PDFView) again.findViewById(R.id.pdfview)).getCurrentPage());
    }
}
