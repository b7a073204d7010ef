/*
 * Keeps a named, ordered list of code strings beside a table mapping each code to its Fact. The
 * list gives positional access and the table gives lookup by code. The list is created on the
 * first add, so each reader checks it for null.
 */
package ezkb;

import java.util.ArrayList;
import java.util.Hashtable;

public class CodeList extends Resource {
	ArrayList<String> codes;
	Fact codeListFact; // optional
	Hashtable<String, Fact> codeMap = new Hashtable<String, Fact>();

	public CodeList(String sCodeListName, Fact codeListFact) {
		super(sCodeListName);
		this.codeListFact = codeListFact;
	}

	public void addCode(String sCode, Fact f) {
		if (sCode != null && f != null) {
			if (codes == null) {
				codes = new ArrayList<String>();
			}

			// A repeated code is added to the list again, but it replaces the earlier Fact in the
			// table.
			codeMap.put(sCode, f);
			codes.add(sCode);
		}
	}

	public String getCode(int idx) {
		String sCode = null;
		if (codes != null) {
			if (idx >= 0 && idx < codes.size()) {
				sCode = codes.get(idx);
			}
		}

		return sCode;
	}

	public boolean hasCode(String sCode) {
		boolean exists = false;

		if (codes != null) {
			for (int i = 0; i < codes.size(); i++) {
				String sCurrentCode = codes.get(i);

				if (sCurrentCode.equals(sCode)) {
					exists = true;
					break;
				}
			}
		}

		return exists;
	}

	public int getCodesCount() {
		int iCodeCount = 0;

		if (codes != null) {
			iCodeCount = codes.size();
		}

		return iCodeCount;
	}

	public Fact getMappedFact(String code) {
		return codeMap.get(code);
	}

	public void removeCode(String sCode) {
		if (codes != null) {
			// Removes only the first list entry for the code but the whole table entry.
			codes.remove(sCode);
			codeMap.remove(sCode);
		}
	}
}
