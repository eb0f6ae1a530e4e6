// Stand-in for android-pdfview's load listener: told the page count once the document is loaded.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
