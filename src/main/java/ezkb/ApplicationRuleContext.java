package ezkb;

import java.security.Key;

import javax.mail.Session;

/**
 * Holds a Rule subclass for internal application support of rules.
 */
public class ApplicationRuleContext extends RuleContext
{
    /**
     * This frame is the owner of alert dialogs.
     */
    KbFrame application;
    
	 // Internal support for mailer
	String sLastDirectory = null;
	String sEmailAddress = null;
	String sSmtpHost = null;
	String sSmtpPort = null;
	String sEmailUser = null;
	String sEmailUserPassword = null;
	/**
	 * Alert emails are built on this session.
	 */
	Session mailSession = null;
	Key encryptionKey = null;
	
	// Home Location for loading files
	String sHomeLocation = null;
}
