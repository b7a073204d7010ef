package ezkb;

import javax.swing.JList;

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

		list.clearSelection();
	}
}
