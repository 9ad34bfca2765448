/*
 * Stand-in for the native library libvideokit: implements Videokit.run(String[]) by running
 * Debian's ffmpeg (the first element, "ffmpeg", is looked up on PATH) with the given argv,
 * stdin from /dev/null, and returns true when it exits with code 0.
 * ffmpeg's console output goes to the file named by VIDEOKIT_LOG, else to /dev/null.
 * Each ffmpeg gets VIDEOKIT_THREAD=<id of the calling Java thread> in its environment, so that the phone
 * stand-in (stubs/phone, AppProcesses) ends the runs of a killed app process, whose ffmpeg on a phone runs inside it.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jboolean JNICALL Java_com_dorsalia_ffmpeg_Videokit_run(JNIEnv *env, jobject self, jobjectArray command) {
    jsize count = (*env)->GetArrayLength(env, command);
    char **argv = calloc(count + 1, sizeof(char *));
    for (jsize i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        const char *text = item == NULL ? "" : (*env)->GetStringUTFChars(env, item, NULL);
        argv[i] = strdup(text);
        if (item != NULL) {
            (*env)->ReleaseStringUTFChars(env, item, text);
            (*env)->DeleteLocalRef(env, item);
        }
    }
    jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
            (*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
    jlong id = (*env)->CallLongMethod(env, thread, (*env)->GetMethodID(env, threadClass, "getId", "()J"));
    size_t vars = 0;
    while (environ[vars] != NULL) {
        vars++;
    }
    char **envp = calloc(vars + 2, sizeof(char *));
    memcpy(envp, environ, vars * sizeof(char *));
    char tag[48];
    snprintf(tag, sizeof tag, "VIDEOKIT_THREAD=%lld", (long long) id);
    envp[vars] = tag;
    const char *log = getenv("VIDEOKIT_LOG");
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, log != NULL ? log : "/dev/null", O_WRONLY | O_CREAT | O_APPEND, 0644);
    posix_spawn_file_actions_adddup2(&actions, 1, 2);
    pid_t pid;
    int status = -1;
    int started = posix_spawnp(&pid, argv[0], &actions, NULL, argv, envp) == 0;
    if (started) {
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
        }
    }
    posix_spawn_file_actions_destroy(&actions);
    for (jsize i = 0; i < count; i++) {
        free(argv[i]);
    }
    free(argv);
    free(envp);
    return started && WIFEXITED(status) && WEXITSTATUS(status) == 0 ? JNI_TRUE : JNI_FALSE;
}
