package site;

import org.bribetec.face.IBeansConfig;

/** a bean for every page */
public class Beans implements IBeansConfig {

	/**
	 * The file name is ignored, so every page gets the same global bean, and Counter.next runs on
	 * each one.
	 */
	public String getBeans(String file) {
		return "<bean name=\"global\" type=\"site.Counter\" method=\"next\"/>";
	}
}
