/* Stand-in for the game's native library: it logs each call that reaches the game under the tag Game. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, jstring sku, jstring price, int a, int b) {
    char line[512];
    const char *s = sku ? (*env)->GetStringUTFChars(env, sku, NULL) : "";
    const char *p = price ? (*env)->GetStringUTFChars(env, price, NULL) : "";
    snprintf(line, sizeof line, format, s, p, a, b);
    if (sku) (*env)->ReleaseStringUTFChars(env, sku, s);
    if (price) (*env)->ReleaseStringUTFChars(env, price, p);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_welnozo_framework_AppServices_androidBillingNotifySKUDetails(JNIEnv *env, jclass c, jstring sku, jstring price) {
    say(env, "sku %s %s", sku, price, 0, 0);
}

JNIEXPORT void JNICALL Java_com_welnozo_framework_AppServices_androidBillingNotifyPurchase(JNIEnv *env, jclass c, jstring sku, jint purchased, jint reserved) {
    say(env, "purchase %s%s %d %d", sku, NULL, purchased, reserved);
}

JNIEXPORT void JNICALL Java_com_welnozo_framework_AppServices_androidBillingNotifyRestore(JNIEnv *env, jclass c) {
    say(env, "restore", NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL Java_com_welnozo_framework_AppServices_willShowInterstitial(JNIEnv *env, jclass c) {
    say(env, "willShowInterstitial", NULL, NULL, 0, 0);
}

JNIEXPORT void JNICALL Java_com_welnozo_framework_UnityAdsWrapper_nativeWatchCompleted(JNIEnv *env, jclass c) {
    say(env, "watchCompleted", NULL, NULL, 0, 0);
}
