// Stand-in for ShareSDK's Email platform (cn.sharesdk.system.email.Email): only its NAME, which the app passes to
// OnekeyShare.setPlatform.
package cn.sharesdk.system.email;

public class Email {
	public static final String NAME = "Email";
}
