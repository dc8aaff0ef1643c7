/*
 * Builds download URLs for a course item from its stored fields. normalizeUrl turns a raw or
 * relative address into an absolute one on the media host and appends the sid. Six getters each
 * read one field and fall back to another. buildMediaUrl picks one getter from the URL-check
 * preference, the media type and the item's finished flag, then adds a random query value so each
 * request URL differs.
 */
package com.obdera.classroom.cwarepackage.download;

import com.obdera.classroom.cwarepackage.CwareInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Random;

/**
 * 类描述：组建下载需要的媒体URL
 */
public class DownloadUrls {

    public static String normalizeUrl(String videoUrl, String sid) {
        if (videoUrl.startsWith("http")) {
            if (videoUrl.startsWith("http://v")) {
                videoUrl = videoUrl.replaceFirst("http://v.media.example:8080",
                        "http://res.media.example");
            }
        } else if (videoUrl.startsWith("rtsp://real")) {
            videoUrl = videoUrl.replaceFirst("rtsp://real", "http://res");
        } else if (videoUrl.startsWith("/")) {

            videoUrl = "http://res.media.example" + videoUrl;
        } else {
            videoUrl = "http://res.media.example/" + videoUrl;
        }
        // sid is joined with & when a query already exists and with ? otherwise, and is skipped
        // when empty; e.g. "/a?x=1" gives host/a?x=1&sid=7.
        if (StringUtil.isNotEmpty(sid)) {
            if (videoUrl.contains("?")) {
                videoUrl = videoUrl + "&sid=" + sid;
            } else {
                videoUrl = videoUrl + "?sid=" + sid;
            }
        }
        return videoUrl;

    }

    // 1提取详情中的主地址
    protected static String getPrimaryUrl(CwareInfo cwareInfo, String sid) {
        String videoUrl = "";
        String teacher = cwareInfo.getTeacher();
        if (StringUtil.isEmpty(teacher)) {
            videoUrl = cwareInfo.getLocalPath();
            if (StringUtil.isNotEmpty(videoUrl)) {
                videoUrl = normalizeUrl(videoUrl, sid);
            }
        } else {
            // A non-empty teacher field is used as-is with ?sid= appended, without normalizing.
            videoUrl = teacher + "?sid=" + sid;
        }
        return videoUrl;
    }

    // 2提取次地址
    protected static String getSecondaryUrl(CwareInfo cwareInfo, String sid) {
        String videoUrl = "";
        videoUrl = cwareInfo.getLocalPath();
        // 如果是相对地址，则组建成绝对地址
        if (StringUtil.isNotEmpty(videoUrl)) {
            videoUrl = normalizeUrl(videoUrl, sid);
        } else {
            videoUrl = "";
        }
        return videoUrl;
    }

    protected static String getAltPrimaryUrl(CwareInfo cwareInfo, String sid) {
        String videoUrl = "";
        // 3提取备用主地址
        videoUrl = cwareInfo.getVideoUrl();
        if (StringUtil.isEmpty(videoUrl)) {
            videoUrl = cwareInfo.getCwareId();
            if (StringUtil.isNotEmpty(videoUrl)) {
                videoUrl = normalizeUrl(videoUrl, sid);
            }
        } else {
            // A non-empty video URL is used as-is with ?sid= appended; only the cwareId fallback
            // is normalized.
            videoUrl = videoUrl + "?sid=" + sid;
        }
        return videoUrl;
    }

    protected static String getAltSecondaryUrl(CwareInfo cwareInfo, String sid) {
        String videoUrl = "";
        // 4次地址
        videoUrl = cwareInfo.getCwareId();
        if (StringUtil.isNotEmpty(videoUrl)) {
            videoUrl = normalizeUrl(videoUrl, sid);
        }
        return videoUrl;
    }

    protected static String getFallbackUrl(CwareInfo cwareInfo, String sid) {
        String videoUrl = "";
        // 5 预留地址
        videoUrl = cwareInfo.getCwareType();

        // Chain: cwareType as-is, else normalized videoId, else the getAltPrimaryUrl chain.
        if (StringUtil.isEmpty(videoUrl)) {
            videoUrl = cwareInfo.getVideoId();
            if (StringUtil.isNotEmpty(videoUrl)) {
                videoUrl = normalizeUrl(videoUrl, sid);
            } else {
                videoUrl = getAltPrimaryUrl(cwareInfo, sid);
            }
        } else {
            videoUrl = videoUrl + "?sid=" + sid;
        }
        return videoUrl;
    }

    protected static String getFallbackSecondaryUrl(CwareInfo cwareInfo,
                                                    String sid) {
        String videoUrl = "";
        // 6 预留地址
        videoUrl = cwareInfo.getVideoId();

        if (StringUtil.isNotEmpty(videoUrl)) {
            videoUrl = normalizeUrl(videoUrl, sid);
        } else {
            // Without a videoId, this falls back to the normalized cwareId.
            videoUrl = getAltSecondaryUrl(cwareInfo, sid);
        }
        return videoUrl;
    }

    /**
     * 根据主次地址配置，以及媒体类型，生成媒体文件URL
     */
    public static String buildMediaUrl(CwareInfo cwareInfo, int meidaType,
                                       String sid) {
        String videoUrl = "";
        // With the preference on, type 1 reads the local path, and type 0 reads videoId then
        // cwareId when finished, or only cwareId otherwise. Any other media type leaves the URL
        // empty.
        if (DownloadConfig.isDownloadUrlCheck()) {
            if (meidaType == 1) {
                videoUrl = getSecondaryUrl(cwareInfo, sid);
            } else if (meidaType == 0) {
                if (cwareInfo.isFinished()) {
                    videoUrl = getFallbackSecondaryUrl(cwareInfo, sid);
                } else {
                    videoUrl = getAltSecondaryUrl(cwareInfo, sid);
                }
            }
        } else {
            // Primary set: type 1 prefers teacher over local path; type 0 uses getFallbackUrl when
            // finished and getAltPrimaryUrl otherwise.
            if (meidaType == 1) {
                videoUrl = getPrimaryUrl(cwareInfo, sid);
            } else if (meidaType == 0) {
                if (cwareInfo.isFinished()) {
                    videoUrl = getFallbackUrl(cwareInfo, sid);
                } else {
                    videoUrl = getAltPrimaryUrl(cwareInfo, sid);
                }
            }
        }
        // An empty result returns "" with no random parameter. Otherwise a random long is appended
        // with & or ?, e.g. x?sid=7 becomes x?sid=7&random=N.
        if (StringUtil.isEmpty(videoUrl)) {
            return "";
        } else if (videoUrl.contains("?")) {
            videoUrl = videoUrl + "&random="
                    + String.valueOf(new Random().nextLong());
        } else {
            videoUrl = videoUrl + "?random="
                    + String.valueOf(new Random().nextLong());
        }

        return videoUrl;
    }

    /**
     * 根据媒体类型，使用次地址生成媒体文件URL
     */
    public static String buildMediaUrlSimple(CwareInfo cwareInfo, int meidaType,
                                             String sid) {
        // Same choice as the secondary branch of buildMediaUrl, but the URL-check preference is
        // ignored.
        String videoUrl = "";
        if (meidaType == 1) {
            videoUrl = getSecondaryUrl(cwareInfo, sid);
        } else if (meidaType == 0) {
            if (cwareInfo.isFinished()) {
                videoUrl = getFallbackSecondaryUrl(cwareInfo, sid);
            } else {
                videoUrl = getAltSecondaryUrl(cwareInfo, sid);
            }
        }
        if (StringUtil.isEmpty(videoUrl)) {
            return "";
        } else if (videoUrl.contains("?")) {
            videoUrl = videoUrl + "&random="
                    + String.valueOf(new Random().nextLong());
        } else {
            videoUrl = videoUrl + "?random="
                    + String.valueOf(new Random().nextLong());
        }

        return videoUrl;
    }
}
