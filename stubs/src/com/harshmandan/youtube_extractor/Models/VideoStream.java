// Stand-in for the YouTube stream extractor (com.harshmandan.youtube_extractor): one stream of a
// video, read by Gson from the stand-in server's {"qualityLabel": "360p", "url": "http://..."}.
package com.harshmandan.youtube_extractor.Models;

public class VideoStream {
    private String qualityLabel;
    private String url;

    public String getQualityLabel() {
        return qualityLabel;
    }

    public String getUrl() {
        return url;
    }
}
