/*
 * Builds the text of an SVG path element: a stroke-width attribute and path data made of a move to
 * the start node followed by the buffer, which starts with the relative curve command.
 */
package unnamed;

public class PathBuilder {
	public final Integer strokeWidth;
	public final PathNode startNode;
	public PathNode currentNode;
	public final StringBuilder pathBuffer;
	public static final Character CMD_MOVE = 'M';
	public static final Character CMD_CURVE = 'c';

	public PathBuilder(PathNode from, Integer strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.startNode = from;
		currentNode = startNode;
		pathBuffer = new StringBuilder();
		pathBuffer.append(CMD_CURVE);
	}

	@Override
	public String toString() {
		// For stroke width 2, this yields <path stroke-width="2" d="M, then the start node's
		// string form and the buffer, then "/>.
		return UiUtils.concatTwo("<path ","stroke-width=\"")
			.append(strokeWidth).append("\" ")
			.append("d=\"")
			.append(CMD_MOVE)
			.append(startNode).append(pathBuffer).append("\"/>")
			.toString();
	}
}
