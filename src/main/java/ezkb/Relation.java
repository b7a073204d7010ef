/*
 * Extends a predicate with source and target endpoints, an inherited flag and the fact the
 * relation belongs to.
 */
package ezkb;

public class Relation extends Predicate {

    Resource sourceEndPoint;
    Resource targetEndPoint;
    Fact f; 
    
    boolean inherited;

    public void setInherited(boolean b) {
	inherited = b;
    }

    public boolean isInherited() {
	return inherited;
    }
    
    public Relation(Predicate p) {
	super(p);
	// super(p) copied p's parent into this reference, so the fact link is set only when that
	// parent is a Fact.
	Resource r = p.getParent();

	if(r instanceof Fact) {
	    f = (Fact) r;
	}
    }	

    public Relation(String s, Fact f) {
	super(s);
	parent = f;
	this.f = f;
    }

    public void setSourceEndPoint(Resource src) {
	sourceEndPoint = src;
    }

    public void setTargetEndPoint(Resource tgt) {
	targetEndPoint = tgt;
    }

    public Resource getSourceEndPoint() {
	return sourceEndPoint;
    }

    public Resource getTargetEndPoint() {
	return targetEndPoint;
    }
}
