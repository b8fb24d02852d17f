/*
 * Stand-in for the native library MaFpsMake2DCodeJni (can't be had here): returns the return code
 * "0000" and the Base64 2D code of the data, or "9001" for bad parameters.
 */
#include "fpscode.h"

JNIEXPORT jbyteArray JNICALL Java_com_talsara_fps_MaFpsMake2DCodeJni_iGen2DCodeJniByte(JNIEnv *env, jobject self,
        jstring config, jint cells, jint rows, jbyteArray data, jint length, jstring euKr, jstring euAl,
        jstring asia, jstring companyKr, jstring companyEn, jint compress, jstring hash, jstring sign)
{
    char *text = NULL, *code = NULL;
    jbyteArray ret;
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    if (cells > 0 && rows > 0 && length > 0 && length <= n) {
        jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
        code = fps_code_base64(cells, rows, (unsigned char *) b, length);
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    }
    text = malloc((code ? strlen(code) : 0) + 5);
    strcpy(text, code ? "0000" : "9001");
    if (code) strcat(text, code);
    ret = (*env)->NewByteArray(env, (jsize) strlen(text));
    (*env)->SetByteArrayRegion(env, ret, 0, (jsize) strlen(text), (jbyte *) text);
    free(code); free(text);
    return ret;
}
