// Stand-in for PdfViewPager's DownloadFile (es.voghdev.pdfviewpager.library.remote): the app only
// declares fields of these types; nothing implements them.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
    }
}
