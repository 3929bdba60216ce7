/*
 * A JAAS login module that checks a user name and password through native code and adds the user's
 * roles to the Subject as HscPrincipal objects. The required order is initialize, then login, then
 * commit or abort, and later logout. login authenticates and sets loginOK. commit asks native code
 * for a colon-separated role list and adds one principal per role. abort and logout use the
 * loginOK and commitOK flags and the stored role list to decide what to undo.
 */
package com.ibm.hsc.security;

import com.ibm.hsc.cim.provider.rs6k.HscProviderUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.snia.wbemcfg.GlobalConfig;

public class HscLoginModule implements LoginModule
{
    /**
     * The Subject given to initialize. commit adds principals to it and logout removes them.
     */
    private Subject hscSubject;
    private String username;
    private CallbackHandler cbHandler;
    /**
     * Colon-separated role names set by commit. removePrincipals reads it, so it must stay set
     * until the principals are removed.
     */
    private String roleList = null;
    private boolean loginOK = false;
    private boolean commitOK = false;
    /**
     * Module id passed to GlobalConfig.traceLevel. Trace lines print only at level 3 or higher.
     */
    final private int HLModuleId = 11;

    public HscLoginModule() {
        // Loads the native library behind authenticate and getPrincipals. If it cannot be loaded,
        // construction fails before those methods are ever used.
        System.loadLibrary("hsclogin"); 
    }
    public void initialize(Subject subject, CallbackHandler callbackhandler,
        Map map, Map map1) {
        hscSubject = subject;
        cbHandler = callbackhandler;
        if (GlobalConfig.traceLevel(HLModuleId) >= 3)
        {
            System.out.println("\n (1) - HscLoginModule initialize() -\n   SUBJECT=" + subject + "\n");
        }
        // Sets a static flag, so access control stays on for the whole JVM once any instance is
        // initialized.
        HscProviderUtils.HSC_ACCESS_CONTROL = true;
    }

    public boolean login()
        throws LoginException
    {
        if (GlobalConfig.traceLevel(HLModuleId) >= 3)
        {
            System.out.println("\n (2) - HscLoginModule login() -\n");
        }
        // login needs the handler stored by initialize.
        if (cbHandler == null) {
            throw new LoginException("Error: Null CallbackHandler!");
        }
        Callback callbacks[] = new Callback[2];
        callbacks[0] = new NameCallback("login: ");
        callbacks[1] = new PasswordCallback("password: ", false);
        char passwordCopy[];
        try {
            cbHandler.handle(callbacks);
            username = ((NameCallback)callbacks[0]).getName();
            char password[] = ((PasswordCallback)callbacks[1]).getPassword();
            // A null password becomes an empty array, so the copy and the String built from it
            // still work.
            if (password == null) {
                password = new char[0];
            }
            // The copy is taken before clearPassword, which clears the callback's own array.
            passwordCopy = new char[password.length];
            System.arraycopy(password, 0, passwordCopy, 0, password.length);
            ((PasswordCallback)callbacks[1]).clearPassword();
        }
        catch(IOException ioexception) {
            throw new LoginException(ioexception.toString());
        } 
        catch(UnsupportedCallbackException unsupportedcallbackexception) {
            // The message names the callback that the handler could not serve.
            throw new LoginException("Error: " + unsupportedcallbackexception.getCallback().toString());
        }
        if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
            System.out.println("HscLogin: Authenticating user " + username);
        }
        // The native result 0 means success. Any other value is a failure and throws
        // FailedLoginException with loginOK left false.
        int result = authenticate(username, new String(passwordCopy));
        if (result == 0) {
            if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
                System.out.println("HscLogin: Authentication succeeded\n");
            }
            loginOK = true;
            return true;
        }
        else {
            if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
                System.out.println("HscLogin: Authentication failed");
            }
            loginOK = false;
            String s = "User (" + username + ") Authentication failed!";
            throw new FailedLoginException(s);
        }
    }

    public boolean commit()
        throws LoginException
    {
        if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
            System.out.println("\n (3) - HscLoginModule commit() -\n");
        }
        // Returns false without touching the Subject when login did not succeed.
        if (loginOK == false) {
            return false;
        }
        // Example: a role list of "admin:operator" gives two principals, admin and operator.
        roleList = getPrincipals(username);
        addPrincipals();
        if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
            System.out.println("HscCommit: Committed login for user " +username);
        }
        commitOK = true;
        return true;
    }

    public boolean abort()
        throws LoginException
    {
        // After a failed login there is nothing to undo, so abort returns false.
        if (loginOK == false) {
            if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
                System.out.println("HscAbort: Aborted login after authentication failure.");
            }
            return false;
        }
        // Login succeeded but commit did not, so no principals were added and only the state is
        // reset. Otherwise logout removes the principals that commit added.
        if (loginOK == true && commitOK == false) {
            if (GlobalConfig.traceLevel(HLModuleId) >= 3) {
                System.out.println("HscAbort: Aborted login for user " + username);
            }
            loginOK = false;
            username = null;
            roleList = null;
        }
        else {
            logout();
        }
        return true;
    }

    public boolean logout()
        throws LoginException
    {
        // Principals are removed before roleList is cleared, because removePrincipals needs
        // roleList.
        removePrincipals();
        loginOK = false;
        commitOK = false;
        username = null;
        roleList = null;
        return true;
    }

    private int addPrincipals() {
        int i = 0;
        if (roleList == null) {
            return i;
        }
        // Splits on ':' and adds one HscPrincipal per token. The contains check relies on
        // HscPrincipal equality to skip roles already present. The returned count includes skipped
        // roles.
        StringTokenizer stringtokenizer = new StringTokenizer(roleList, ":");
        i = stringtokenizer.countTokens();
        Set set = hscSubject.getPrincipals();
        for(int j = 0; j < i; j++) {
            String s = new String(stringtokenizer.nextToken());
            HscPrincipal hscprincipal = new HscPrincipal(s);
            if (!set.contains(hscprincipal)) {
                set.add(hscprincipal);
            }
        }
        return i;
    }

    private int removePrincipals() {
        int i = 0;
        if (roleList == null) {
            return i;
        }
        StringTokenizer stringtokenizer = new StringTokenizer(roleList, ":");
        i = stringtokenizer.countTokens();
        Set set = hscSubject.getPrincipals();
        for(int j = 0; j < i; j++) {
            HscPrincipal hscprincipal = new HscPrincipal(stringtokenizer.nextToken());
            // Removal relies on a newly built principal being equal to the one that was added.
            set.remove(hscprincipal);
        }
        return i;
    }

    /**
     * Native check of the name and password. Its result is tested against 0 in login.
     */
    private native int authenticate(String s, String s1);

    private native String getPrincipals(String s);
}
