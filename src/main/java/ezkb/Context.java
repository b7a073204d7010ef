/*
 * Serializable holder pairing a knowledge base with an arbitrary hook object, each set and read
 * through its own accessor.
 */
package ezkb;

import java.io.Serializable;

public class Context implements Serializable {
	KnowledgeBase kb;
	Object hook;
	
	public Context() {
	}
	
	public KnowledgeBase getKb() {
		return kb;
	}
	
	public void setKb(KnowledgeBase kb) {
		this.kb = kb;
	}
	
	public Object getHook() {
		return hook;
	}
	
	public void setHook(Object hook) {
		this.hook = hook;
	}
}
