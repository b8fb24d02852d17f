/*
 * Stand-in for the native library MaFpsMake2DCodeRdJni (can't be had here): reads the data file
 * isInData and writes its Base64 2D code to isOutData; returns 0, 90001 for bad parameters, 10019
 * when the data file can't be read, 10018 when the code file can't be written.
 */
#include "fpscode.h"

JNIEXPORT jint JNICALL Java_com_talsara_EPageSafer_MaFpsMake2DCodeRDJni_iGen2DCodeRDJni(JNIEnv *env, jobject self,
        jint cells, jstring type, jint rows, jint eccLevel, jstring inData, jstring modClass, jstring modVersion,
        jstring outData)
{
    const char *path;
    unsigned char *data = NULL;
    long len = -1;
    char *code;
    FILE *f;
    int rc;
    if (cells <= 0 || rows <= 0 || inData == NULL) return 90001;
    path = (*env)->GetStringUTFChars(env, inData, NULL);
    f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, inData, path);
    if (f && fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
            && (data = malloc(len)) != NULL && fread(data, 1, len, f) != (size_t) len) len = -1;
    if (f) fclose(f);
    if (len <= 0 || data == NULL) { free(data); return 10019; }
    code = fps_code_base64(cells, rows, data, len);
    rc = code && fps_write_file(env, outData, code) == 0 ? 0 : 10018;
    free(data); free(code);
    return rc;
}
