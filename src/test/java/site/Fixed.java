package site;

import javax.servlet.http.HttpServletRequest;

import org.bribetec.face.IFixedPosition;

/** shows the mobile copy of a page when asked */
public class Fixed implements IFixedPosition {

	public String getFile(HttpServletRequest request) {
		// null means there is no fixed file and the page is served as usual.
		if (request.getParameter("mobile") == null)
			return null;
		return request.getServletContext().getRealPath("/mobile" + request.getServletPath());
	}
}
