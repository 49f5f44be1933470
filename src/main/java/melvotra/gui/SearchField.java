package melvotra.gui;

import java.awt.GridBagConstraints;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melvotra.Intl;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;
import melvotra.util.Predicates;
import melvotra.util.theUtil;

/**
 * Panel with a filter text field and a Clear link. Observers receive FILTER_CHANGED on every edit,
 * on Enter and on Clear.
 */
public class SearchField<T> extends guiPanel implements IObservable {
	private static final long serialVersionUID = 1L;

	/**
	 * Marker passed to observers. It carries no data, so compare it by identity.
	 */
	public static final Object FILTER_CHANGED = new Object();

	private final Supplier<Stream<? extends T>> d_getItems;
	private final Function<T, String> d_getName;

	private final guiPlaceholderTextField d_filter;
	private final HTMLBtn d_resetLink;
	private final ObservableProxy d_observers;
	
	public SearchField(Supplier<Stream<? extends T>> getItems, Function<T, String> getName) {
		d_getItems = getItems;
		d_getName = getName;

		// Initialize components
		d_filter = new guiPlaceholderTextField(Intl.intl("Search..."));
		d_filter.setToolTipText("<html>" + Intl.intl("Enter a search term to filter the rows in the list. Wildcards are accepted.<br>*"
				+ " matches any number of characters.<br>?"
				+ " matches a single character.<br>Surround in quotes to match exactly (e.g. \"Door01\")"));
		d_observers = new ObservableProxy(this);
		
		d_filter.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				// Each insert or removal re-evaluates the link and notifies, so observers see
				// every keystroke.
				update(true);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update(true);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		d_resetLink = new HTMLBtn(Intl.intl("Clear"));
		d_resetLink.addActionListener(evt -> {
			clear();
			// Clearing non-empty text already notifies through removeUpdate, so observers can
			// receive FILTER_CHANGED twice here.
			d_observers.modified(FILTER_CHANGED);
		});
		
		// Notify observers when enter is pressed in the filter field
		d_filter.addActionListener(evt -> d_observers.modified(FILTER_CHANGED));
		
		// Build the layout
		GridBagHelper gbf = new GridBagHelper(this);
		gbf.addRow(d_filter, 1, GridBagConstraints.BOTH, d_resetLink);

		// Init UI state
		update(false);
	}

	private void update(boolean notifyObservers) {
		// Recalculate visibility of reset link
		Predicate<T> filter = getFilter();
		// The link shows only when a filter is active and matches at least one item. This runs the
		// predicate over every supplied item on each edit.
		if(!Predicates.alwaysTrue(filter)) {
			long n = d_getItems.get().filter(filter).count();
			d_resetLink.setVisible(n > 0);
		}
		else {
			d_resetLink.setVisible(false);
		}
		if(notifyObservers) {
			d_observers.modified(FILTER_CHANGED);
		}
	}
	
	/** @return A predicate that applies the current filter. Always check {@link Predicates#alwaysTrue(Predicate)}
	 * because the same predicate object is always returned if there is no filter */
	public Predicate<T> getFilter() {
		// Check the name field first
		String nameFilter = d_filter.getText();
		if(!nameFilter.isEmpty()) {
			// If the name filter starts and ends with '"', then treat it as literal match string
			if(nameFilter.length() >= 3 && nameFilter.startsWith("\"") && nameFilter.endsWith("\"")) {
				String matchName = nameFilter.substring(1, nameFilter.length() - 1);
				return obj -> d_getName.apply(obj).equals(matchName);
			}
			else {
				// Wildcard match on name
				// Add * prefix and/or postfix to match text if necessary
				if(!nameFilter.startsWith("*")) {
					// Wraps the text so it matches anywhere in the name, e.g. door and door* both
					// become *door*.
					nameFilter = "*"+nameFilter;
				}
				if(!nameFilter.endsWith("*")) {
					nameFilter = nameFilter+"*";
				}
				String pattern = nameFilter;
				return obj -> {
					String name = d_getName.apply(obj);
					return theUtil.wildcardMatch(name, pattern, true);
				};
			}
		}
		// Callers detect "no filter" by passing this shared predicate to Predicates.alwaysTrue.
		return Predicates.alwaysTrue();
	}

	/**
	 * Only empty text counts. A single space still filters, as "* *".
	 */
	public boolean isEmpty() {
		return d_filter.getText().isEmpty();
	}

	public void clear() {
		d_filter.setText("");
	}

	public String getPlaceholder() {
		return d_filter.getPlaceholder();
	}
	
	public void setPlaceholder(String placeholder) {
		d_filter.setPlaceholder(placeholder);
	}
	
	public void addObserver(IObserver observer, boolean weakRef) {
		d_observers.addObserver(observer, weakRef);
	}

	public void deleteObserver(IObserver observer) {
		d_observers.deleteObserver(observer);
	}

}
