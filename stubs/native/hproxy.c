/*
 * Stand-in for libhproxy, the native video library that com.obdera.encode.Encode loads: the local
 * HTTP proxy that decrypts lecture video while it plays, and the encryption of video files for
 * this device. Its encryption is the vendor's and is not here, so no file is ever encrypted:
 * the proxy calls start it and report it running, isEncode answers 0 (not encrypted) and the
 * file calls keep the file (or copy it, where the second argument is another file's path) and
 * answer 0, or -1 when the file is missing or cannot be copied.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static volatile int running = 0;

static int exists(const char *path)
{
    struct stat st;
    return path != NULL && stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

static int copy_file(const char *from, const char *to)
{
    char buf[65536];
    size_t n;
    int rc = 0;
    FILE *in = fopen(from, "rb");
    FILE *out;
    if (in == NULL)
        return -1;
    out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            rc = -1;
            break;
        }
    }
    if (ferror(in))
        rc = -1;
    fclose(in);
    if (fclose(out) != 0)
        rc = -1;
    return rc;
}

/* Keeps source as it is; where dest names another file (an absolute path), copies it there. */
static jint keep_or_copy(JNIEnv *env, jstring source, jstring dest)
{
    const char *src;
    const char *dst = NULL;
    jint rc;
    if (source == NULL)
        return -1;
    src = (*env)->GetStringUTFChars(env, source, NULL);
    if (src == NULL)
        return -1;
    if (dest != NULL)
        dst = (*env)->GetStringUTFChars(env, dest, NULL);
    if (!exists(src))
        rc = -1;
    else if (dst != NULL && dst[0] == '/' && strcmp(src, dst) != 0)
        rc = copy_file(src, dst);
    else
        rc = 0;
    if (dst != NULL)
        (*env)->ReleaseStringUTFChars(env, dest, dst);
    (*env)->ReleaseStringUTFChars(env, source, src);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_startHProxyOnLine(JNIEnv *env, jclass cls, jstring address)
{
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_startHProxyOnLocal(JNIEnv *env, jclass cls, jstring address)
{
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_stopHProxy(JNIEnv *env, jclass cls)
{
    running = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_isRun(JNIEnv *env, jclass cls)
{
    return running;
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_isEncode(JNIEnv *env, jclass cls, jstring path)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_reEncodefile4self(JNIEnv *env, jclass cls, jstring path,
                                                                      jstring videoId)
{
    return keep_or_copy(env, path, NULL);
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_Encodefile4self(JNIEnv *env, jclass cls, jstring source,
                                                                    jstring dest)
{
    return keep_or_copy(env, source, dest);
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_Decodefile(JNIEnv *env, jclass cls, jstring source,
                                                               jstring dest)
{
    return keep_or_copy(env, source, dest);
}

JNIEXPORT jint JNICALL Java_com_obdera_encode_Encode_reEncodefile4zip(JNIEnv *env, jclass cls, jstring path,
                                                                     jstring keyPath, jstring videoId,
                                                                     jstring videoXml)
{
    return keep_or_copy(env, path, NULL);
}
