/*
 * Stand-in for the native library MaFpsMake2DCodeAIJni (can't be had here; the real one sends the
 * template to the FPS server itself): writes the Base64 2D code of the template it gets to the file
 * strDataFname and returns 0; 90001 for bad parameters, 10018 when the file can't be written.
 */
#include "fpscode.h"

JNIEXPORT jint JNICALL Java_com_talsara_fps_MaFpsMake2DCodeAIJni_iGen2DCodeAIJni(JNIEnv *env, jobject self,
        jstring serverAddr, jstring rowConfig, jint cells, jint rows, jstring euKr, jstring euAl, jstring asia,
        jstring ass, jbyteArray createdData, jstring dataFname, jstring fileName)
{
    char *code;
    jbyte *b;
    int rc;
    if (cells <= 0 || rows <= 0 || createdData == NULL) return 90001;
    b = (*env)->GetByteArrayElements(env, createdData, NULL);
    code = fps_code_base64(cells, rows, (unsigned char *) b, (*env)->GetArrayLength(env, createdData));
    (*env)->ReleaseByteArrayElements(env, createdData, b, JNI_ABORT);
    rc = code && fps_write_file(env, dataFname, code) == 0 ? 0 : 10018;
    free(code);
    return rc;
}
