package ralleren.ncs.models;

/**
 * A named line. Lines and their sessions share one index, so each line is its own session.
 */
public class Line extends Session {

	private String lineName;

	public Line(String lineName) {
		this.lineName = lineName;
	}

	public String getLineName() {
		return lineName;
	}
}
