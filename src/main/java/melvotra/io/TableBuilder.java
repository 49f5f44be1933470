package melvotra.io;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import melvotra.util.Predicates;

/**
 * A row based table builder.
 */
public class TableBuilder {	
	public List<List<String>> d_data;
	private Predicate<String> d_leftAlign;
	
	public TableBuilder() {
		reset();
		d_leftAlign = Predicates.alwaysFalse();
	}
	
	/**
	 * @param leftAlign if null then all strings are right aligned
	 */
	public void setLeftAlignRule(Predicate<String> leftAlign) {
		d_leftAlign = leftAlign;
	}
	
	/**
	 * resets the builder
	 */
	public void reset() {
		d_data = new ArrayList<>();
		nextRow();
	}
	
	/**
	 * Ends the current row and starts a new one
	 */
	public void nextRow() {
		d_data.add(new ArrayList<String>());
	}
	
	/**
	 * Get the completed table but reset the contents of the builder
	 */
	public String flush() {
		String output = getTable();
		reset();
		return output;
	}
	
	public void addRow(String... strs) {
		for (String str : strs) {
			add(str);
		}
		nextRow();
	}
	
	public void add(String str) {
		d_data.get(d_data.size()-1).add(str);
	}
	
	public String getTable() {
		List<Integer> maxColWidths = new ArrayList<>();
		for (List<String> row : d_data) {
			for (int i = 0; i < row.size(); i++) {
				if (maxColWidths.size() <= i) {
					maxColWidths.add(0);
					assert maxColWidths.size() > i;
				}
				
				String sval = row.get(i);
				int wid = String.valueOf(sval).length();
				maxColWidths.set(i, Math.max(maxColWidths.get(i), wid));				
			}
		}
		
		//if last row is empty skip it
		int nrows = d_data.size();
		if (d_data.get(d_data.size()-1).isEmpty()) {
			nrows = d_data.size()-1;
		}
		String[] rows = new String[nrows];
		for (int ir = 0; ir < rows.length; ir++) {
			List<String> row = d_data.get(ir);
			String[] cells = new String[row.size()];
			for (int i = 0; i < row.size(); i++) {				
				int colWid = Math.max(1, maxColWidths.get(i)); // a format width must be positive
				
				if (d_leftAlign != null && d_leftAlign.test(row.get(i))) {//left aligned
					cells[i] = String.format("%-"+colWid+"s", row.get(i));
				}else{//right aligned
					cells[i] = String.format("%"+colWid+"s", row.get(i));
				}
			}
			rows[ir] = String.join(" ", cells);
		}
		return String.join(System.lineSeparator(), rows);
	}
}
