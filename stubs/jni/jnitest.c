/*
 * Stand-in for the app's native library libjnitest (missing): the server address of each request
 * type that com.alriza.jni.QdGongjiaoJni.getTypesString is asked for (the type comes in its last
 * argument, see LoadJni.LoadTypeJni), pointing at the stand-in server. Callers append their own
 * parameters. Built for this machine by pom.xml (gcc, the JDK's JNI headers) into target/jni.
 */
#include <jni.h>
#include <string.h>

static const char *address(const char *type) {
    if (strcmp(type, "2") == 0) return "http://api.transit.example/api_bus_5.php?a=graph";  /* a stop's buses (graphic mode) */
    if (strcmp(type, "1") == 0) return "http://bus.citynews.example/api/chat.php?a=post&Com_text=";  /* post to the chat wall */
    if (strcmp(type, "5") == 0) return "http://bus.citynews.example/api/chat.php?a=list&Com_minid="; /* chat messages after an id */
    if (strcmp(type, "6") == 0) return "http://bus.citynews.example/feedback.php";                    /* feedback */
    if (strcmp(type, "7") == 0) return "http://transit.citynews.example/api/news.php?a=list";          /* bus news list */
    if (strcmp(type, "9") == 0) return "http://transit.example/update/list.php?time=";      /* route data updates since a time */
    return "";
}

JNIEXPORT jstring JNICALL Java_com_alriza_jni_QdGongjiaoJni_getTypesString(JNIEnv *env, jobject self,
        jstring param1, jstring param2, jstring param3, jstring type) {
    const char *code = (*env)->GetStringUTFChars(env, type, NULL);
    jstring url = (*env)->NewStringUTF(env, address(code));
    (*env)->ReleaseStringUTFChars(env, type, code);
    return url;
}
