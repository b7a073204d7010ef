/*
 * Holds a subject-predicate-object fact with up to three variables, one per slot, named after
 * components that contain "?". map joins this fact, used as a template, against a list of bound
 * facts. It gathers the values each slot's variable matches, then builds one new fact for every
 * distinct combination of those values. fill copies values from another bound fact into this
 * fact's still-empty variables by variable name, and hasEmptyVariables reports whether any remain
 * unbound. getFact drops the variables and returns a plain Fact.
 */
package ezkb;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BoundFact extends Fact {
	/**
	 * Each is null when its slot holds a constant; countVariables, getVariables and the branches
	 * of map rely on that.
	 */
	Variable subjectVar, predicateVar, objectVar;

	/**
	 * Copies every field of the given fact, including its resourceID, and creates no variables;
	 * the component objects are shared by reference, not copied.
	 */
	public BoundFact(Fact f) {
		this.reference = f.reference;
		this.name = f.name;
		this.creationDate = f.creationDate;
		this.resourceID = f.resourceID;
		this.subject = f.subject;
		this.predicate = f.predicate;
		this.object = f.object;
		this.type = f.type;
		this.resourceRef = f.resourceRef;
	} // Fact constructor

	public BoundFact(Fact f, boolean newID) {
		this.reference = f.reference;
		this.name = f.name;
		this.creationDate = f.creationDate;
		// With newID true the resourceID is not copied and keeps whatever value this object
		// received on construction, so results of map do not inherit the template's ID.
		if (newID == false) {
			this.resourceID = f.resourceID;
		}
		this.subject = f.subject;
		this.predicate = f.predicate;
		this.object = f.object;
		this.type = f.type;
		this.resourceRef = f.resourceRef;
	} // Fact constructor

	public BoundFact(Fact f, boolean newID, boolean varsInFact) {
		this(f, newID);

		// A slot becomes a variable only if its name contains "?": a subject named "?x" gets
		// subjectVar "?x", while a predicate "likes" stays constant. All three components of f
		// must be non-null here.
		if (varsInFact == true) {
			if (f.subject.name.contains("?")) {
				this.setSubjectVar(f.subject.name);
			}

			if (f.predicate.name.contains("?")) {
				this.setPredicateVar(f.predicate.name);
			}

			if (f.object.name.contains("?")) {
				this.setObjectVar(f.object.name);
			}
		}
	} // Fact constructor

	public void setSubjectVar(String variableName) {
		Variable v = new Variable(variableName, this.subject,
				FactObject.ValueType.STRING, RuleCondition.LhsType.SUBJECT);
		this.subjectVar = v;
	}

	public void setPredicateVar(String variableName) {
		Variable v = new Variable(variableName, this.predicate,
				FactObject.ValueType.STRING, RuleCondition.LhsType.PREDICATE);
		this.predicateVar = v;
	}

	/**
	 * Unlike the subject and predicate setters, which always type their variables as STRING, the
	 * object variable takes the value type of the current object.
	 */
	public void setObjectVar(String variableName) {
		Variable v = new Variable(variableName, this.object, this.object.type,
				RuleCondition.LhsType.OBJECT);
		this.objectVar = v;
	}

	/**
	 * Returns a new BoundFact for each distinct combination of values matched to this fact's
	 * variables across facts. The result is empty when this fact has no variables or when any of
	 * its variable slots found no match. Its order follows Hashtable enumeration and so is
	 * unspecified.
	 */
	public ArrayList<BoundFact> map(ArrayList<BoundFact> facts, KnowledgeBase kb) {
		ArrayList<BoundFact> results = new ArrayList<BoundFact>();

		Hashtable<String, Variable> subjectHash = new Hashtable<String, Variable>();
		Hashtable<String, Variable> predicateHash = new Hashtable<String, Variable>();
		Hashtable<String, Variable> objectHash = new Hashtable<String, Variable>();
		// Keyed by the joined value names, so a combination reached twice keeps only the last fact
		// built for it.
		Hashtable<String, BoundFact> uniqueCombinationHash = new Hashtable<String, BoundFact>();

		// Chooses between crossing two or three variables and the single-variable branch further
		// down.
		int numVars = this.countVariables();

		for (int i = 0; i < facts.size(); i++) {
			BoundFact bf = facts.get(i);

			ArrayList<Variable> vars = bf.getVariables();

			// Matches are keyed by name, so several facts yielding the same value leave one entry.
			// The returned variable is relabelled with this slot as its container type before
			// being stored, and that label is later used to build the result.
			if (subjectVar != null) {
				Variable match = subjectVar.match(vars);
				if (match != null) {
					match.containerType = RuleCondition.LhsType.SUBJECT;
					subjectHash.put(match.name, match);
				}
			}

			if (predicateVar != null) {
				Variable match = predicateVar.match(vars);
				if (match != null) {
					match.containerType = RuleCondition.LhsType.PREDICATE;
					predicateHash.put(match.name, match);
				}
			}

			if (objectVar != null) {
				Variable match = objectVar.match(vars);
				if (match != null) {
					match.containerType = RuleCondition.LhsType.OBJECT;
					objectHash.put(match.name, match);
				}
			}
		}

		// Example: subject values {a, b}, predicate {p} and object {x, y} give four facts keyed
		// a-p-x, a-p-y, b-p-x and b-p-y.
		if (numVars > 1) {
			if (subjectVar != null) {
				Enumeration<Variable> subjects = subjectHash.elements();

				while (subjects.hasMoreElements()) {
					Variable currentSubject = subjects.nextElement();

					if (predicateVar != null) {
						Enumeration<Variable> predicates = predicateHash
								.elements();
						while (predicates.hasMoreElements()) {
							Variable currentPredicate = predicates
									.nextElement();

							if (objectVar != null) {
								Enumeration<Variable> objects = objectHash
										.elements();
								while (objects.hasMoreElements()) {
									Variable currentObject = objects
											.nextElement();
									String uniqueCombination = currentSubject.name
											+ "-"
											+ currentPredicate.name
											+ "-"
											+ currentObject.name;

									// Only the object value needs kb to be resolved into a
									// component; subject and predicate come straight from their
									// variables.
									BoundFact newBoundFact = new BoundFact(
											this, true);
									newBoundFact.type = this.type;
									newBoundFact.subjectVar = currentSubject;
									newBoundFact.subject = currentSubject
											.getSubject();
									newBoundFact.predicateVar = currentPredicate;
									newBoundFact.predicate = currentPredicate
											.getPredicate();
									newBoundFact.objectVar = currentObject;
									newBoundFact.object = currentObject
											.getObject(kb);

									uniqueCombinationHash.put(
											uniqueCombination, newBoundFact);
								}
							} else {
								// Two variables with a constant object: the key is only
								// subject-predicate, e.g. a-p.
								String uniqueCombination = currentSubject.name
										+ "-" + currentPredicate.name;

								BoundFact newBoundFact = new BoundFact(this,
										true);
								newBoundFact.type = this.type;
								newBoundFact.subjectVar = currentSubject;
								newBoundFact.subject = currentSubject
										.getSubject();
								newBoundFact.predicateVar = currentPredicate;
								newBoundFact.predicate = currentPredicate
										.getPredicate();
								newBoundFact.objectVar = null;

								// The first fact built reuses this fact's constant object, and
								// later ones get a new FactObject made from it, so at most one
								// result shares that component with this fact.
								if (uniqueCombinationHash.isEmpty()) {
									newBoundFact.object = this.object;
								} else {
									newBoundFact.object = new FactObject(
											this.object);
								}

								uniqueCombinationHash.put(uniqueCombination,
										newBoundFact);
							}
						}
					} else if (objectVar == null) {
						return null;
					} else {
						Enumeration<Variable> objects = objectHash.elements();
						while (objects.hasMoreElements()) {
							Variable currentObject = objects.nextElement();
							String uniqueCombination = currentSubject.name
									+ "-" + currentObject.name;

							BoundFact newBoundFact = new BoundFact(this, true);
							newBoundFact.type = this.type;
							newBoundFact.subjectVar = currentSubject;
							newBoundFact.subject = currentSubject.getSubject();
							newBoundFact.predicateVar = null;

							if (uniqueCombinationHash.isEmpty()) {
								newBoundFact.predicate = this.predicate;
							} else {
								newBoundFact.predicate = new Predicate(
										this.predicate);
							}

							newBoundFact.objectVar = currentObject;
							newBoundFact.object = currentObject.getObject(kb);

							uniqueCombinationHash.put(uniqueCombination,
									newBoundFact);
						}
					}
				}
			} else if (predicateVar == null) {
				return null;
			} else {
				// The subject is constant in this branch, so only predicate and object values are
				// crossed.
				Enumeration<Variable> predicates = predicateHash.elements();
				while (predicates.hasMoreElements()) {
					Variable currentPredicate = predicates.nextElement();

					if (objectVar == null) {
						return null;
					} else {
						Enumeration<Variable> objects = objectHash.elements();
						while (objects.hasMoreElements()) {
							Variable currentObject = objects.nextElement();
							String uniqueCombination = currentPredicate.name
									+ "-" + currentObject.name;

							BoundFact newBoundFact = new BoundFact(this, true);
							newBoundFact.type = this.type;
							newBoundFact.subjectVar = null;

							if (uniqueCombinationHash.isEmpty()) {
								newBoundFact.subject = this.subject;
							} else {
								newBoundFact.subject = new Subject(
										this.subject);
							}

							newBoundFact.predicateVar = currentPredicate;
							newBoundFact.predicate = currentPredicate
									.getPredicate();
							newBoundFact.objectVar = currentObject;
							newBoundFact.object = currentObject
									.getObject(kb); 

							uniqueCombinationHash.put(uniqueCombination,
									newBoundFact);
						}
					}
				}
			}
		} else {
			// With one variable only its slot varies, and both constant slots follow the same
			// reuse-then-copy rule. With zero variables no branch runs and the result is empty.
			if (subjectVar != null) {
				Enumeration<Variable> subjects = subjectHash.elements();
				while (subjects.hasMoreElements()) {
					Variable currentSubject = subjects.nextElement();
					String uniqueCombination = currentSubject.name;

					BoundFact newBoundFact = new BoundFact(this, true);
					newBoundFact.type = this.type;
					newBoundFact.subjectVar = currentSubject;
					newBoundFact.subject = currentSubject.getSubject();
					newBoundFact.predicateVar = null;

					if (uniqueCombinationHash.isEmpty()) {
						newBoundFact.predicate = this.predicate;
					} else {
						newBoundFact.predicate = new Predicate(
								this.predicate);
					}

					newBoundFact.objectVar = null;

					if (uniqueCombinationHash.isEmpty()) {
						newBoundFact.object = this.object;
					} else {
						newBoundFact.object = new FactObject(
								this.object);
					}

					uniqueCombinationHash.put(uniqueCombination, newBoundFact);
				}
			} else if (predicateVar != null) {
				Enumeration<Variable> predicates = predicateHash.elements();
				while (predicates.hasMoreElements()) {
					Variable currentPredicate = predicates.nextElement();
					String uniqueCombination = currentPredicate.name;

					BoundFact newBoundFact = new BoundFact(this, true);
					newBoundFact.type = this.type;
					newBoundFact.subjectVar = null;

					if (uniqueCombinationHash.isEmpty()) {
						newBoundFact.subject = this.subject;
					} else {
						newBoundFact.subject = new Subject(
								this.subject);
					}

					newBoundFact.predicateVar = currentPredicate;
					newBoundFact.predicate = currentPredicate.getPredicate();
					newBoundFact.objectVar = null;

					if (uniqueCombinationHash.isEmpty()) {
						newBoundFact.object = this.object;
					} else {
						newBoundFact.object = new FactObject(
								this.object);
					}

					uniqueCombinationHash.put(uniqueCombination, newBoundFact);
				}
			} else if (objectVar != null) {
				Enumeration<Variable> objects = objectHash.elements();
				while (objects.hasMoreElements()) {
					Variable currentObject = objects.nextElement();
					String uniqueCombination = currentObject.name;

					BoundFact newBoundFact = new BoundFact(this, true);
					newBoundFact.type = this.type;
					newBoundFact.subjectVar = null;

					if (uniqueCombinationHash.isEmpty()) {
						newBoundFact.subject = this.subject;
					} else {
						newBoundFact.subject = new Subject(
								this.subject);
					}

					newBoundFact.predicateVar = null;

					if (uniqueCombinationHash.isEmpty()) {
						newBoundFact.predicate = this.predicate;
					} else {
						newBoundFact.predicate = new Predicate(
								this.predicate);
					}

					newBoundFact.objectVar = currentObject;
					newBoundFact.object = currentObject.getObject(kb);

					uniqueCombinationHash.put(uniqueCombination, newBoundFact);
				}
			}
		} // End of 'if numVars > 1 else'

		// Only the table's values are returned; the combination keys are discarded.
		Enumeration<BoundFact> uniques = uniqueCombinationHash.elements();

		while (uniques.hasMoreElements()) {
			BoundFact bf = uniques.nextElement();
			results.add(bf);
		}

		return results;
	}

	/**
	 * Returns zero to three variables in subject, predicate, object order; map passes this list to
	 * Variable.match for each candidate fact.
	 */
	public ArrayList<Variable> getVariables() {
		ArrayList<Variable> results = new ArrayList<Variable>();

		if (subjectVar != null) {
			results.add(subjectVar);
		}

		if (predicateVar != null) {
			results.add(predicateVar);
		}

		if (objectVar != null) {
			results.add(objectVar);
		}

		return results;
	}

	/**
	 * Compares v's varName with each slot variable and returns the matching slot variable's name,
	 * or null if none matches. If several slots share the name, the later check wins, so object
	 * overrides predicate, which overrides subject.
	 */
	public String getMatchingVariableValue(Variable v) {
		String result = null;

		if (subjectVar != null) {
			if (v.varName.equals(subjectVar.varName)) {
				result = subjectVar.name;
			}
		}

		if (predicateVar != null) {
			if (v.varName.equals(predicateVar.varName)) {
				result = predicateVar.name;
			}
		}

		if (objectVar != null) {
			if (v.varName.equals(objectVar.varName)) {
				result = objectVar.name;
			}
		}

		return result;
	}

	public int countVariables() {
		int numVars = 0;

		if (this.subjectVar != null) {
			numVars += 1;
		}

		if (this.predicateVar != null) {
			numVars += 1;
		}

		if (this.objectVar != null) {
			numVars += 1;
		}

		return numVars;
	}

	/**
	 * For each slot whose variable is still empty, looks in every slot of bf for a variable with
	 * the same name. It copies that slot's component name into both the variable and this fact's
	 * component: an empty subject ?x is filled from bf whose object is ?x named "item1". When
	 * several of bf's slots match, the later check wins. Variables that are already filled are
	 * left unchanged. Returns true if at least one value was copied.
	 */
	public boolean fill(BoundFact bf) {
		boolean filled = false;

		if (subjectVar != null) {
			if (subjectVar.isEmpty()) {
				String varName1 = subjectVar.getVariableName();

				if (bf.subjectVar != null) {
					if (varName1.equals(bf.subjectVar.getVariableName())) {
						subjectVar.setValue(bf.subject.name);
						// The name is changed on the component object itself, so anything else
						// holding the same Subject sees it too.
						this.subject.name = bf.subject.name;
						filled = true;
					}
				}

				if (bf.predicateVar != null) {
					if (varName1.equals(bf.predicateVar.getVariableName())) {
						subjectVar.setValue(bf.predicate.name);
						this.subject.name = bf.predicate.name;
						filled = true;
					}
				}

				if (bf.objectVar != null) {
					if (varName1.equals(bf.objectVar.getVariableName())) {
						subjectVar.setValue(bf.object.name);
						this.subject.name = bf.object.name;
						filled = true;
					}
				}
			}
		}

		if (predicateVar != null) {
			if (predicateVar.isEmpty()) {
				String varName2 = predicateVar.getVariableName();

				if (bf.subjectVar != null) {
					if (varName2.equals(bf.subjectVar.getVariableName())) {
						predicateVar.setValue(bf.subject.name);
						this.predicate.name = bf.subject.name;
						filled = true;
					}
				}

				if (bf.predicateVar != null) {
					if (varName2.equals(bf.predicateVar.getVariableName())) {
						predicateVar.setValue(bf.predicate.name);
						this.predicate.name = bf.predicate.name;
						filled = true;
					}
				}

				if (bf.objectVar != null) {
					if (varName2.equals(bf.objectVar.getVariableName())) {
						predicateVar.setValue(bf.object.name);
						this.predicate.name = bf.object.name;
						filled = true;
					}
				}
			}
		}

		if (objectVar != null) {
			if (objectVar.isEmpty()) {
				String varName3 = objectVar.getVariableName();

				if (bf.subjectVar != null) {
					if (varName3.equals(bf.subjectVar.getVariableName())) {
						objectVar.setValue(bf.subject.name);
						this.object.name = bf.subject.name;
						filled = true;
					}
				}

				if (bf.predicateVar != null) {
					if (varName3.equals(bf.predicateVar.getVariableName())) {
						objectVar.setValue(bf.predicate.name);
						this.object.name = bf.predicate.name;
						filled = true;
					}
				}

				if (bf.objectVar != null) {
					if (varName3.equals(bf.objectVar.getVariableName())) {
						objectVar.setValue(bf.object.name);
						this.object.name = bf.object.name;
						filled = true;
					}
				}
			}
		}

		return filled;
	}

	/**
	 * True while at least one present variable is still empty; slots without a variable never
	 * count.
	 */
	public boolean hasEmptyVariables() {
		if ((this.subjectVar != null && this.subjectVar.isEmpty() == true)
				|| (this.predicateVar != null && this.predicateVar.isEmpty() == true)
				|| (this.objectVar != null && this.objectVar.isEmpty() == true)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a plain Fact from the type and current components, leaving the variable bindings
	 * behind.
	 */
	public Fact getFact() {
		return new Fact(this.type, this.subject, this.predicate, this.object);
	}

} // Class BoundFact
