package action.test;

import org.bribetec.face.IAccessLimit;

/**
 * Test action implementing IAccessLimit with accessLimit() returning false and failure() giving
 * "/login.html"; hello() returns "secret".
 */
public class SecretAction implements IAccessLimit {

	public boolean accessLimit() {
		return false;
	}

	public String failure() {
		return "/login.html";
	}

	public String hello() {
		return "secret";
	}
}
