/*
 * Opens a PDF named by the URI string in the EXTRA_PDF_FILE_URI extra and reopens it at the last
 * page viewed. onCreate first reads the page saved under that same URI string. It then turns the
 * URI into a File, through the media store's DATA column for content URIs and directly for others,
 * and hands the file and page to PDFView. The page-change listener writes every new page back
 * under the same key, so the next open starts there.
 */
package com.renvotra.boboiboy.activities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.ToolbarActivity;

import java.io.File;
import java.net.URI;

/**
 * Shows a PDF document and remembers the last page read.
 */
public class ActivityPdfReader extends ToolbarActivity {

    /**
     * Bound in onCreate before fromFile builds and loads the document into it.
     */
    PDFView pdfView;
    /**
     * Stays null when a content URI's query gives no cursor or no row, and is then passed to
     * fromFile as null.
     */
    private File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);

        // Page 1 is used when nothing has been saved yet for this URI; a stored value is cast
        // straight to int, so only Integers may be saved under this key.
        int savedPage=1;
        Object cached=new AppHelper().loadObject(getBaseContext(), getIntent().getStringExtra(AppSettings.EXTRA_PDF_FILE_URI), false);
        if (cached!=null){
            savedPage=(int)cached;
        }
        pdfView = (PDFView) findViewById(R.id.pdfview);
        pdfFile=null;
        String fileUri=getIntent().getStringExtra(AppSettings.EXTRA_PDF_FILE_URI);
        // Content URIs carry no path, so the DATA column of the first row is asked for the file's
        // filesystem path instead.
        if (fileUri.startsWith("content://")){
            ContentResolver cr = getContentResolver();
            String[] projection = { MediaStore.MediaColumns.DATA };
            Cursor cur = cr.query( Uri.parse(fileUri), projection, null, null, null );
            if (null != cur) {
                if (cur.moveToFirst()) {
                    String path = cur.getString(0);
                    pdfFile = new File(path);
                    if (!pdfFile.exists()) {

                    }
                }
                // The cursor is closed whether or not a row was found.
                cur.close();
            }
        }
        else{
            // Any other string is read as a file URI; File(URI) throws IllegalArgumentException
            // for schemes other than file, and this line is outside the try block.
            pdfFile = new File( URI.create(fileUri) );
        }

        try {
            // Any exception from building or loading the view, including a missing or null file,
            // is printed and onCreate returns normally.
            pdfView.fromFile( pdfFile )
                    .defaultPage( savedPage )
                    .showMinimap(true)
                    .enableSwipe(true)
                    .onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        }
                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int pageNumber) {

                        }
                    })
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int pageNumber, int pageCount) {
                            // Remember the current page for the next time this file is opened
                            new AppHelper().saveObject(getBaseContext(), getIntent().getStringExtra(AppSettings.EXTRA_PDF_FILE_URI), pageNumber, false, true, false);
                        }
                    })
                    .load();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
