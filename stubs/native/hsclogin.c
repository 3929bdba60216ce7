/*
 * Stand-in for libhsclogin, the native library HscLoginModule loads (the console's own user
 * check). authenticate(user, password) gives 0 when a line of the users file reads
 * user:password[:role...], else 1; getPrincipals(user) gives that line's roles joined with ':'
 * (null for an unknown user). The users file is the one the environment variable HSC_USERS_FILE
 * names, else /opt/hsc/data/HscUsers, which the start script writes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Copies what follows "user:" on the user's line into rest; 1 when the user has a line. */
static int find_user(const char *user, char *rest, size_t size)
{
	const char *path = getenv("HSC_USERS_FILE");
	FILE *f = fopen(path != NULL ? path : "/opt/hsc/data/HscUsers", "r");
	char line[1024];
	size_t n = strlen(user);
	int found = 0;

	if (f == NULL)
		return 0;
	while (!found && fgets(line, sizeof line, f) != NULL)
	{
		line[strcspn(line, "\r\n")] = '\0';
		if (strncmp(line, user, n) == 0 && line[n] == ':')
		{
			snprintf(rest, size, "%s", line + n + 1);
			found = 1;
		}
	}
	fclose(f);
	return found;
}

JNIEXPORT jint JNICALL Java_com_ibm_hsc_security_HscLoginModule_authenticate(JNIEnv *env, jobject self,
	jstring juser, jstring jpassword)
{
	char rest[1024];
	const char *user, *password;
	int result = 1;

	if (juser == NULL || jpassword == NULL)
		return 1;
	user = (*env)->GetStringUTFChars(env, juser, NULL);
	password = (*env)->GetStringUTFChars(env, jpassword, NULL);
	if (find_user(user, rest, sizeof rest))
	{
		size_t n = strcspn(rest, ":");
		if (strlen(password) == n && strncmp(rest, password, n) == 0)
			result = 0;
	}
	(*env)->ReleaseStringUTFChars(env, juser, user);
	(*env)->ReleaseStringUTFChars(env, jpassword, password);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_ibm_hsc_security_HscLoginModule_getPrincipals(JNIEnv *env, jobject self,
	jstring juser)
{
	char rest[1024];
	const char *user;
	jstring roles = NULL;

	if (juser == NULL)
		return NULL;
	user = (*env)->GetStringUTFChars(env, juser, NULL);
	if (find_user(user, rest, sizeof rest))
	{
		char *colon = strchr(rest, ':');
		roles = (*env)->NewStringUTF(env, colon != NULL ? colon + 1 : "");
	}
	(*env)->ReleaseStringUTFChars(env, juser, user);
	return roles;
}
