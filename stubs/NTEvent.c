/*
 * Stand-in for the Windows NTEvent library that SDANTEvent loads. This machine
 * has no Windows event log: writeLog("<log>") writes NT<log>.html in the
 * working folder, a plain page that names the log and holds no events.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_ti_eps_sda_diagnostic_SDANTEvent_writeLog(JNIEnv *env, jobject obj, jstring log)
{
	const char *name = (*env)->GetStringUTFChars(env, log, NULL);
	char file[256];
	snprintf(file, sizeof file, "NT%s.html", name);
	FILE *out = fopen(file, "w");
	if (out != NULL)
	{
		fprintf(out, "<html><head><title>%s events</title></head><body><h1>%s events</h1>"
				"<p>No events: this machine has no Windows event log.</p></body></html>\n", name, name);
		fclose(out);
	}
	(*env)->ReleaseStringUTFChars(env, log, name);
}
