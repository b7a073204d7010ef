package ezkb;

import javax.swing.JList;
import javax.swing.SwingUtilities;

public class ClearListSelectionInBackground extends Thread {

	JList list;

	ClearListSelectionInBackground(JList list) {
		this.list = list;
	}

	@Override
	public void run() {
		// Waits 100 ms first; an interrupt only cuts the wait short.
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		// The list is changed on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				list.clearSelection();
			}
		});
	}
}
