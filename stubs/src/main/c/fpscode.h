/*
 * Stand-in part shared by the three native FPS stand-ins (the vendor's native libraries can't be had
 * here): the 2D code of stubs.fps.FpsServer.makeCode, Base64-encoded, and file helpers.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The code of data: symbols of rows x cells cells, rows packed high bit first, holding the bits of
   the data's 4-byte big-endian length and of the data. Returns malloc'd NUL-ended Base64, or NULL. */
static inline char *fps_code_base64(int cells, int rows, const unsigned char *data, long len)
{
    static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    long slen = len + 4, per = (long) cells * rows, bits = slen * 8, i;
    long row_bytes = (cells + 7) / 8, symbols = (bits + per - 1) / per, clen = symbols * rows * row_bytes;
    unsigned char *stream = malloc(slen), *code = calloc(clen + 2, 1);
    char *out = malloc((clen + 2) / 3 * 4 + 1), *o = out;
    if (!stream || !code || !out) { free(stream); free(code); free(out); return NULL; }
    stream[0] = (unsigned char) (len >> 24); stream[1] = (unsigned char) (len >> 16);
    stream[2] = (unsigned char) (len >> 8);  stream[3] = (unsigned char) len;
    memcpy(stream + 4, data, len);
    for (i = 0; i < bits; i++) {
        long cell, row, col;
        if (!(stream[i >> 3] & (0x80 >> (i & 7)))) continue;
        cell = i % per; row = i / per * rows + cell / cells; col = cell % cells;
        code[row * row_bytes + col / 8] |= 0x80 >> (col % 8);
    }
    for (i = 0; i < clen; i += 3) {
        unsigned v = code[i] << 16 | code[i + 1] << 8 | code[i + 2];
        *o++ = b64[v >> 18 & 63]; *o++ = b64[v >> 12 & 63];
        *o++ = i + 1 < clen ? b64[v >> 6 & 63] : '=';
        *o++ = i + 2 < clen ? b64[v & 63] : '=';
    }
    *o = 0;
    free(stream); free(code);
    return out;
}

/* Writes text to the file named by jpath; 0 when written. */
static inline int fps_write_file(JNIEnv *env, jstring jpath, const char *text)
{
    const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    FILE *f = path ? fopen(path, "wb") : NULL;
    int ok = f && fputs(text, f) >= 0;
    if (f && fclose(f) != 0) ok = 0;
    if (path) (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? 0 : -1;
}
