package eltabex.domain;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.LineSeg;

/**
 * A drawing grid of the model: lines at given X coordinates and at given Y coordinates, in a horizontal plane.
 * Points are snapped to the crossings of its lines, and its cells are picked.
 */
public class Grid {
	private double[] d_xLines;
	private double[] d_yLines;

	/**
	 * @param xLines, yLines the coordinates of the lines, ascending
	 */
	public Grid(double[] xLines, double[] yLines) {
		d_xLines = xLines;
		d_yLines = yLines;
	}

	public double[] getXLines() {
		return d_xLines;
	}

	public double[] getYLines() {
		return d_yLines;
	}

	/** @return the lines of the grid at the given elevation, each across the whole grid */
	public List<LineSeg> getLines(double z) {
		List<LineSeg> lines = new ArrayList<>();
		if(d_xLines.length == 0 || d_yLines.length == 0) {
			return lines;
		}
		double xmin = d_xLines[0], xmax = d_xLines[d_xLines.length - 1];
		double ymin = d_yLines[0], ymax = d_yLines[d_yLines.length - 1];
		for(double x : d_xLines) {
			lines.add(new LineSeg(new Point3d(x, ymin, z), new Point3d(x, ymax, z)));
		}
		for(double y : d_yLines) {
			lines.add(new LineSeg(new Point3d(xmin, y, z), new Point3d(xmax, y, z)));
		}
		return lines;
	}

	/** Sets the lines; the model's grid manager does it and tells of the change */
	void setLines(double[] xLines, double[] yLines) {
		d_xLines = xLines;
		d_yLines = yLines;
	}
}
