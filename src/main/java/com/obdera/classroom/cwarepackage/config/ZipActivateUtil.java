/*
 * Activates a courseware zip package. It picks the config whose id matches the requested
 * courseware, unzips the package into a per-video directory, and writes decrypted or re-encrypted
 * copies of the timepoint and paper files. It then fetches a server key and uses it to re-encrypt
 * the video under the caller's key. activateZipPackage drives installCware, which calls unzip
 * (guarded by resolveEntry), moveImgDir, decryptVideo and deleteUnusedFiles in that order, each
 * step reading files the previous one left on disk. The result is an integer code: 1 on success, 0
 * when no config matches, and 8 or 11 to 15 for specific failures. checkZipAvailable separately
 * reports whether the import directory holds any .zip file.
 */
package com.obdera.classroom.cwarepackage.config;

import android.content.Context;
import android.os.Environment;

import com.obdera.classroom.ClassroomStrings;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.paper.PaperUtil;
import com.obdera.encode.Encode;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.crypto.DesUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StreamUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 压缩包激活工具类
 * 
 */
public class ZipActivateUtil {
    /**
     * Key used to DES-decrypt paper.xml from the unpacked package in installCware.
     */
    private static final String PAPER_ENCRYPT_KEY = "PLACEHOLDER_DES_KEY";

    /**
     * 将指定的zip文件激活
     * 
     * @param uZipFilePath
     *            zip文件的路径
     * @return 返回激活结果
     */
    public static int activateZipPackage(Context context, String uZipFilePath, String cwareId, String key) {
        // Stays 0 when the config list is empty or no config has the requested id, so the caller
        // gets 0 rather than a numbered failure code.
        int resultCode = 0;

        if (StringUtil.isEmpty(uZipFilePath)) {
            LogUtil.error("ZipActivateUtil", "压缩包路径为空!");
            return 15;
        }

        // 获取该压缩包下的config文件
        List<CwareConfig> configs = ConfigParser.parseConfigs(uZipFilePath);
        // 若为null,停止解压激活

        if (configs == null) {
            // 8 means ConfigParser could not produce a config list from the package.
            return 8;
        }

        // 获取Config的数量
        int num = configs.size();
        if (num > 0) {
            LogUtil.info("ZipActivateUtil", "Config数量为" + num);
            CwareConfig config = findConfig(configs, cwareId);
            LogUtil.info("ZipActivateUtil", "config为" + config);
            if (config != null) {
                // Two path levels are stripped. For "/sd/import/pkg/a.zip", tempPath is
                // "/sd/import/pkg" and uPath is "/sd/import", so courseware is installed beside
                // the folder holding the zip.
                String tempPath = uZipFilePath.substring(0, uZipFilePath.lastIndexOf("/"));
                String uPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
                resultCode = installCware(context, config, uPath, uZipFilePath, key);
            }
        }
        LogUtil.info("ZipActivateUtil", "解压课件包的结果为" + resultCode + "——Config数量为" + num);
        return resultCode;
    }

    /**
     * 安装课件
     * 
     * @param uPath
     *            课件存放路径
     * @param uZipFilePath
     *            压缩包路径
     */
    public static int installCware(Context context, CwareConfig config, String uPath, String uZipFilePath, String key) {
        // The zip unpacks into cwareIdDir, named from the video id, and the package content sits
        // in its cwid subfolder (iwareIdDir). Later steps read from iwareIdDir and write their
        // results up into cwareIdDir.
        String cwareIdDir = uPath + File.separator + StringUtil.toDirName(config.getVideoId());
        String iwareIdDir = cwareIdDir + File.separator + config.getCwid();

        // unzip creates entry folders with mkdir, which makes no missing parents, so the base
        // directory must exist before the first entry is written.
        FileUtil.createDir(cwareIdDir);

        // 压缩，解密，保存key临时文件
        try {
            unzip(cwareIdDir, uZipFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("ZipActivateUtil", "解压异常——路径cwIdDir：" + iwareIdDir + ",zip路径：" + uZipFilePath + e.toString());
            // 11 covers any unzip failure, including an entry that resolves outside cwareIdDir.
            return 11;
        }

        // 移动img文件夹中文件
        moveImgDir(cwareIdDir, config.getCwid());
        // timepoint.xml is DES-decrypted and stored as plaintext in cwareIdDir using the platform
        // default charset; any read or decrypt error returns 13.
        try {
            // 修改时间点和试卷，并写入文件
            String content = DesUtil.decrypt(
                    StreamUtil.readString(new FileInputStream(new File(iwareIdDir, "timepoint.xml"))), "PLACEHOLDER_DES_KEY");
            FileOutputStream foTimepoint = new FileOutputStream(cwareIdDir + File.separator + "timepoint.xml");
            foTimepoint.write(content.getBytes());
            foTimepoint.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("ZipActivateUtil", "加解密时间点异常——路径cwIdDir：" + iwareIdDir + ",zip路径：" + uZipFilePath + e.toString());
            return 13;
        }
        try {
            // paper.xml is DES-decrypted, its resource references are rewritten against cwareIdDir
            // by PaperUtil, and the result is AES-encrypted with the caller's key. The stored
            // paper therefore stays encrypted, unlike timepoint.xml. Any failure returns 14.
            String contents = AesUtil.encrypt(key, PaperUtil.rewritePaperResources(
                    DesUtil.decrypt(StreamUtil.readString(new FileInputStream(new File(iwareIdDir, "paper.xml"))), PAPER_ENCRYPT_KEY), cwareIdDir));
            FileOutputStream foPaper = new FileOutputStream(cwareIdDir + File.separator + "paper.xml");
            foPaper.write(contents.getBytes());
            foPaper.close();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("ZipActivateUtil", "加解密讲义异常——路径cwIdDir：" + iwareIdDir + ",zip路径：" + uZipFilePath + e.toString());
            return 14;
        }

        // 获取key值，并解密再加密视频文件
        if (decryptVideo(context, config.getCwid(), cwareIdDir, key)) {
            // The caller's key is stored only after the video re-encryption succeeds, under
            // courseId joined with the directory-name form of cwareId.
            CwareStore.getInstance().saveKey(config.getCourseId() + StringUtil.toDirName(config.getCwareId()), key);
            deleteUnusedFiles(uZipFilePath, cwareIdDir);
            return 1;
        } else {
            LogUtil.error("ZipActivateUtil", "加解密音视频异常——路径cwIdDir：" + iwareIdDir + ",zip路径：" + uZipFilePath);
            // 12 covers every decryptVideo failure: an empty id or directory, a network or JSON
            // error, a response code other than 1, an empty server key, or a failed re-encryption.
            return 12;
        }
    }

    // 删除压缩包，隐藏的加密key文件，版本xml文件，外层目录
    private static void deleteUnusedFiles(String uZipFilePath, String cwareIdDir) {
        // Reached only on success. Failed activations return earlier, so the zip stays in place in
        // those cases.
        FileUtil.delete(uZipFilePath);
        FileUtil.delete(cwareIdDir + File.separator + "videofile.key");
        FileUtil.delete(cwareIdDir + File.separator + "version.xml");
        File dir = new File(cwareIdDir);
        // Removes every subdirectory except img, including the cwid folder whose outputs were
        // already written into cwareIdDir. What remains are the top-level files and img.
        for (File file : dir.listFiles()) {
            if (file.isDirectory() && !file.getName().equals("img")) {
                FileUtil.delete(file.getAbsolutePath());
            }
        }
    }

    /**
     * 将zip文件解压到指定文件夹
     * 
     * @param path
     *            指定的文件夹
     * @param zipFile
     *            zip文件路径
     * @throws IOException
     */
    public static void unzip(String path, String zipFile) throws IOException, FileNotFoundException {
        ZipEntry entry = null;
        String entryName = null;
        String fName = null;
        FileOutputStream os = null;

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        while ((entry = zis.getNextEntry()) != null) {
            entryName = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end with "/". One trailing character is cut, so "cw1/img/"
                // resolves as "cw1/img".
                fName = entryName.substring(0, entryName.length() - 1);
                // mkdir creates one level only, so the entry's parent must already exist, either
                // from an earlier directory entry or as the base directory.
                File folder = resolveEntry(path, fName);
                folder.mkdir();
            } else {

                // resolveEntry throws IOException for a name such as "../x" that canonicalises
                // outside path, which aborts the unzip.
                File file = resolveEntry(path, entryName);
                // The parent folder must already exist here, because createNewFile does not create
                // parents.
                file.createNewFile();
                os = new FileOutputStream(file);

                int k = 0;
                byte[] buffer = new byte[1024];
                // zis.read returns -1 at the end of the current entry, not the whole archive, so
                // each file gets exactly its own bytes, copied in 1024-byte chunks.
                while ((k = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, k);
                    os.flush();
                }
                os.close();
            }
        }
        zis.close();
    }

    /**
     * 获取压缩包条目在指定文件夹下对应的文件，条目不在该文件夹内时抛出异常
     */
    private static File resolveEntry(String path, String name) throws IOException {
        // Canonical paths resolve ".", ".." and symbolic links, so the check compares real
        // locations. For path "/sd/c" and name "../x", the target is "/sd/x", so the method
        // throws.
        String basePath = new File(path).getCanonicalPath();
        File target = new File(path + File.separator + name);
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops "/sd/c2/x" from passing as inside "/sd/c" on a plain prefix
        // match, and the equality test still accepts an entry naming the base itself.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return target;
    }

    /**
     * 移动img目录
     * 
     * @param fPath
     *            压缩包所在目录
     */
    private static void moveImgDir(String fPath, String cwId) {
        // Copies rather than moves: files in cwId/img are copied into fPath/img, and the originals
        // go later when deleteUnusedFiles removes the cwId folder. Errors are only logged, so
        // installation continues after a failed copy.
        FileOutputStream os = null;
        try {
            String imgPath = fPath;

            File file = new File(fPath + File.separator + cwId);
            File[] subFile = file.listFiles();

            int iFileLength = subFile.length;
            for (int iFileIndex = 0; iFileIndex < iFileLength; iFileIndex++) {
                if (!subFile[iFileIndex].isDirectory()) {
                    continue;
                }

                // Only a child folder named exactly "img" is handled. imgPath grows from fPath to
                // fPath/img here, once.
                if (subFile[iFileIndex].getName().equals("img")) {
                    // 创建新文件夹
                    imgPath += File.separator + subFile[iFileIndex].getName();
                    File newFolder = new File(imgPath);
                    newFolder.mkdir();

                    // 移动img目录中的图片
                    File img = null;
                    FileInputStream is = null;

                    for (File imgFile : subFile[iFileIndex].listFiles()) {
                        // Each image is recreated under the same name in the new folder, and any
                        // existing file of that name is overwritten.
                        img = new File(imgPath + File.separator + imgFile.getName());
                        img.createNewFile();
                        os = new FileOutputStream(img);
                        is = new FileInputStream(imgFile);

                        int k = 0;
                        byte[] buffer = new byte[1024];
                        while ((k = is.read(buffer)) != -1) {
                            os.write(buffer, 0, k);
                            os.flush();
                        }
                        os.close();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("ZipActivateUtil", "移动img文件夹异常" + e.toString());
            e.printStackTrace();
        } finally {
            // Closes the output stream that is left open when an exception interrupts a copy.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查找id对应的config包
     */
    private static CwareConfig findConfig(List<CwareConfig> configs, String id) {

        if (configs != null) {
            int num = configs.size();
            // Both ids are trimmed, so " 123 " matches "123". The first match in list order wins,
            // and an empty or null id returns null.
            if (StringUtil.isNotEmpty(id) && StringUtil.isNotEmpty(id)) {
                for (int i = 0; i < num; i++) {
                    CwareConfig config = configs.get(i);
                    if (id.trim().equals(config.getCwid().trim())) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取key值，并解密再加密视频文件
     * 
     * @param cwId
     *            课件编号
     * @param videoDir
     *            课件包所在文件夹
     */
    private static boolean decryptVideo(Context context, String cwId, String videoDir, String key) {
        if (!StringUtil.isEmpty(cwId) && !StringUtil.isEmpty(videoDir)) {

            boolean isDecrypted = false;
            // 组织请求参数
            Properties props = ConfigManager.getInstance().getProperties();
            String url = props.getProperty("courseapi");
            String time = DateUtil.formatDateTime(new Date());
            String version = DeviceInfo.getVersionName(context);
            // pkey is the MD5 of cwId, the platform value "1", the app version, the timestamp, the
            // user id and a configured property, joined in that order. The same time, version and
            // platform values are also sent as plain parameters.
            String pkey = Md5Util.md5(cwId + "1" + version + time + UserPrefs.getInstance().getUserId() + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
            Map<String, String> params = new HashMap<String, String>();
            params.put("time", time);
            params.put("cwID", cwId);
            params.put("pkey", pkey);
            params.put("ltime", UserPrefs.getInstance().getLoginTime());
            params.put("version", version);
            params.put("platformSource", "1");
            Random random = new Random();
            // A fresh random long is added on every call.
            params.put("random", String.valueOf(random.nextLong()));
            String urlPath = url + ConfigManager.getInstance().getProperties().getProperty("GET_KEY_URL");
            String finalUrlPath = StringUtil.buildUrl(urlPath, params);
            LogUtil.info("ZipActivateUtil", "获取加密key的url=" + finalUrlPath);
            // 请求，获取key
            String cwareKey = null;
            try {
                URL decryptUrl = new URL(finalUrlPath);
                HttpURLConnection conn = (HttpURLConnection) decryptUrl.openConnection();
                // 增加头
                conn.addRequestProperty("authorization", DeviceInfo.getAuthorization());
                // Both connect and read time out after 10 seconds; a timeout is an exception, so
                // it ends in the catch and returns false.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream is = conn.getInputStream();
                if (is == null) {
                    LogUtil.error("ZipActivateUtil", "is为空");
                    return false;
                }

                String result = StreamUtil.readString(is);
                is.close();
                JSONObject json = new JSONObject(result);
                // optInt yields 0 for a missing "code", so that counts as failure. optString
                // yields "" for a missing cwareKey, which the isNotEmpty check below rejects.
                if (!(json.optInt("code") == 1)) {
                    LogUtil.error("ZipActivateUtil", "code不为1");
                    return false;
                }
                cwareKey = json.optString("cwareKey");
            } catch (Exception e) {
                LogUtil.error("ZipActivateUtil", "获取解密key失败" + e.toString());
                e.printStackTrace();
                return false;
            }

            // 解密视频
            if (StringUtil.isNotEmpty(cwareKey)) {
                LogUtil.info("ZipActivateUtil", "cwId=" + cwId);
                // The flag selects the video format. The new format re-encodes videofile.mp4 with
                // its key file through Encode, where 0 means success. The old format re-encrypts
                // videofile.dat through AesUtil. Both convert from the server's cwareKey to the
                // caller's key.
                if (DownloadConfig.isDownloadIsNew()) {
                    isDecrypted = Encode.reEncodefile4zip(videoDir + "/videofile.mp4", videoDir + "/videofile.key", cwareKey, key) == 0;
                } else {
                    File vkf = new File(videoDir + "/videofile.key");
                    File vdf = new File(videoDir + "/videofile.dat");
                    isDecrypted = AesUtil.reencryptFile(vkf, vdf, cwareKey, key);
                }
            } else {
                isDecrypted = false;
                LogUtil.error("ZipActivateUtil", "key为空");
            }
            return isDecrypted;

        } else {
            LogUtil.error("ZipActivateUtil", "cwId或videoDir为空:cwId=" + cwId + "videoDir=" + videoDir);
            return false;
        }
    }

    /**
     * 检查是否有课件包
     * @return
     *
     */
    public static boolean checkZipAvailable(Context context, Boolean ifShowToast) {
        // Checks run in order: network, then SD card, then import path. The SD card message is
        // shown whether or not ifShowToast is set.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (ifShowToast) {
                ToastUtil.showToast(context, ClassroomStrings.StringIds.no_internet);
            }
        } else if (!FileSpaceUtil.isSdCardAvailable()) {
            ToastUtil.showLongToast(context, ClassroomStrings.StringIds.global_please_insert_sdcard);
        } else {
            String zipPath = ConfigManager.getInstance().getProperties().getProperty("zippath");
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            // The import path is derived by CwareStore from the external storage root joined with
            // the configured zippath.
            String uPath = CwareStore.getImportPath(sdcardPath + File.separator + zipPath);

            if (!StringUtil.isNotEmpty(uPath)) {
                if (ifShowToast) {
                    ToastUtil.showToast(context, uPath + "导入路径错误");
                }
                LogUtil.info("ZipActivateUtil", "导入路径为空");
            } else {
                File dir = new File(uPath);
                if (dir.exists()) {
                    // Counts only direct children matching the .zip filter. One is enough to
                    // return true; every other branch falls through to false.
                    File[] fileArr = dir.listFiles(FileUtil.extensionFilter(".zip"));
                    int length = fileArr.length;
                    if (length > 0) {
                        return true;
                    } else {
                        if (ifShowToast) {
                            ToastUtil.showToast(context, uPath + "下没有课件包");
                        }
                    }

                } else {
                    if (ifShowToast) {
                        ToastUtil.showToast(context, uPath + "导入路径不存在");
                    }
                }

            }
        }
        return false;
    }
}
