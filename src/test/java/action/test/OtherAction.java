/*
 * Plain test action whose hello() returns the fixed text "other".
 */
package action.test;

public class OtherAction {

	public String hello() {
		return "other";
	}
}
