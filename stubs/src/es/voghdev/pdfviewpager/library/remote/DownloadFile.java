// Stand-in for PdfViewPager's DownloadFile (es.voghdev.pdfviewpager.library.remote): the app only
// declares fields of these types; nothing implements them.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    void download(String url, String destinationPath);

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
