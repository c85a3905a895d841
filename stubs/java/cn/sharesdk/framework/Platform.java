// Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform): only its name, which is
// what the app reads in its share callbacks.
package cn.sharesdk.framework;

public class Platform {
	/** The action code passed to the callbacks for a share. */
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
