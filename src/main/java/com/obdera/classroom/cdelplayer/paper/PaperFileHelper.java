/*
 * Writes the two files a test paper keeps in a local directory: paper.xml from a paper URL and
 * chapter id, and timepoint.xml from a list of time nodes, which TimePointManager.loadFromLocal
 * later reads by that same name. Each method writes only when its file is absent, so an existing
 * file is never overwritten, and any exception is printed and swallowed.
 */
package com.obdera.classroom.cdelplayer.paper;

import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.util.List;

/** 测试卷文件相关帮助类 */
public class PaperFileHelper {
    /**
     * 新增paper.xml
     */
    public static void createPaperXml(String paperUrl, String absoluteDir,
                                      String chapterId) {
        try {
            // When either value is empty nothing is created, not even an empty file.
            if (StringUtil.isNotEmpty(paperUrl)
                    && StringUtil.isNotEmpty(chapterId)) {
                String path = absoluteDir + File.separator + "paper.xml";
                File file = new File(path);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileUtil.writePaperFile(path, paperUrl, chapterId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增timepoint.xml
     */
    public static void saveTimePoints(List<PaperTimeNode> timePoints,
                                      String absoluteDir) {
        try {
            FileUtil.createDirs(absoluteDir);
            String timePath = absoluteDir + File.separator + "timepoint.xml";
            File timeFile = new File(timePath);
            if (!timeFile.exists() && timePoints != null) {
                PaperXmlHelper.saveTimeList(timePoints, timeFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
