// Stand-in for the YouTube stream extractor (com.harshmandan.youtube_extractor): the answer to
// YoutubeExtractor.Extract, delivered on the main thread.
package com.harshmandan.youtube_extractor.Interfaces;

import com.harshmandan.youtube_extractor.Models.VideoStream;

import java.util.List;

public interface YoutubeExtractorCallback {
    void onSuccess(List<VideoStream> videoStreams);

    void onError(String error);
}
