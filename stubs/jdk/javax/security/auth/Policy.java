// Stand-in for javax.security.auth.Policy, removed from the JDK after Java 10 and still called
// by HscProviderUtils.checkPermission. Compiled on its own and patched into java.base with
// --patch-module. The permissions of a subject are those java.security.Policy grants to a
// protection domain carrying the subject's principals, so principal grants in the policy file
// decide.
package javax.security.auth;

import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Principal;
import java.security.ProtectionDomain;

public abstract class Policy
{
	private static final Policy SUBJECT_POLICY = new Policy()
	{
		public PermissionCollection getPermissions(Subject subject, CodeSource cs)
		{
			Principal[] principals = subject == null ? new Principal[0] : subject.getPrincipals().toArray(new Principal[0]);
			return java.security.Policy.getPolicy().getPermissions(new ProtectionDomain(cs, null, null, principals));
		}
	};

	public static Policy getPolicy()
	{
		return SUBJECT_POLICY;
	}

	public abstract PermissionCollection getPermissions(Subject subject, CodeSource cs);
}
