/*
 * Builds a rule condition triple bound to one fact. Its three conditions are deep-copied from a
 * template triple, and each condition whose right-hand name contains "?" gets a Variable in place
 * of that right-hand side. With a plain Fact, bind takes values from the fact. With a BoundFact,
 * variables start at a default and substitute copies in the fact's variable values. getBoundFact
 * and generateBoundFact turn the conditions back into a BoundFact that carries the variable names.
 */
package ezkb;

public class BoundRuleConditionTriple extends RuleConditionTriple {
	/**
	 * The fact the conditions are bound to; bind reads its components and getBoundFact wraps it.
	 */
	Fact f;

	public BoundRuleConditionTriple(RuleConditionTriple rct, Fact fact) {
		super(rct.groupNumber, rct.getLogicalOperator());

		// The deep copies keep bind's replacement of each right-hand side from altering the
		// template triple.
		this.setSubject((RuleCondition) UnoptimizedDeepCopy.copy(rct.lhs));
		this.setPredicate((RuleCondition) UnoptimizedDeepCopy.copy(rct.mhs));
		this.setObject((RuleCondition) UnoptimizedDeepCopy.copy(rct.rhs));
		this.f = fact;

		this.bind();
	}

	public BoundRuleConditionTriple(RuleConditionTriple rct, BoundFact bfact) {
		super(rct.groupNumber, rct.getLogicalOperator());

		this.setSubject((RuleCondition) UnoptimizedDeepCopy.copy(rct.lhs));
		this.setPredicate((RuleCondition) UnoptimizedDeepCopy.copy(rct.mhs));
		this.setObject((RuleCondition) UnoptimizedDeepCopy.copy(rct.rhs));
		this.f = bfact;

		// Variables are first created with the given default, and substitute then overwrites the
		// ones the bound fact also names.
		this.bind("");
		this.substitute(bfact); 
	}

	// sweeps through the elements of a bound fact and substitutes the
	// variables with their values
	public void substitute(BoundFact bf) {
		// Matching is positional: the fact's subject variable is compared only with the lhs
		// condition, its predicate variable with mhs and its object variable with rhs. The same
		// name in another position is not substituted.
		if (bf.subjectVar != null) {
			if (this.lhs.rhs instanceof Variable) {
				if (bf.subjectVar.varName.equals(((Variable) this.lhs.rhs)
						.getVariableName())) { 
					((Variable) this.lhs.rhs)
							.setValue(bf.subjectVar.getVariableValue());
				}
			}
		}

		if (bf.predicateVar != null) {
			if (this.mhs.rhs instanceof Variable) {
				if (bf.predicateVar.varName.equals(((Variable) this.mhs.rhs)
						.getVariableName())) {
					((Variable) this.mhs.rhs)
							.setValue(bf.predicateVar.getVariableValue());
				}
			}
		}

		if (bf.objectVar != null) {
			if (this.rhs.rhs instanceof Variable) {
				if (bf.objectVar.varName.equals(((Variable) this.rhs.rhs)
						.getVariableName())) {
					((Variable) this.rhs.rhs)
							.setValue(bf.objectVar.getVariableValue());
				}
			}
		}
	}

	/**
	 * A condition's lhs type, not its position, picks the fact component, so an mhs condition
	 * typed SUBJECT takes the fact's subject. Only OBJECT conditions take the object's value type;
	 * the others use STRING. An unrecognised type leaves the value null.
	 */
	public void bind() {
		if (this.lhs.rhs.name.contains("?")) {
			this.lhs.hasVariable = true;
			FactObject.ValueType dataType = FactObject.ValueType.STRING;
			String fVal = null;

			if (this.lhs.lhs == RuleCondition.LhsType.SUBJECT) {
				fVal = f.subject.name;
			} else if (this.lhs.lhs == RuleCondition.LhsType.PREDICATE) {
				fVal = f.predicate.name;
			} else if (this.lhs.lhs == RuleCondition.LhsType.OBJECT) {
				fVal = f.object.name;
				dataType = f.object.type;
			}

			Variable v = new Variable(this.lhs.rhs.name, fVal,
					dataType, this.lhs.lhs); 
			this.lhs.rhs = v;
		}

		if (this.mhs.rhs.name.contains("?")) {
			this.mhs.hasVariable = true;
			FactObject.ValueType dataType = FactObject.ValueType.STRING;
			String fVal = null;

			if (this.mhs.lhs == RuleCondition.LhsType.SUBJECT) {
				fVal = f.subject.name;
			} else if (this.mhs.lhs == RuleCondition.LhsType.PREDICATE) {
				fVal = f.predicate.name;
			} else if (this.mhs.lhs == RuleCondition.LhsType.OBJECT) {
				fVal = f.object.name;
				dataType = f.object.type;
			}

			Variable v = new Variable(this.mhs.rhs.name, fVal,
					dataType, this.mhs.lhs); 
			this.mhs.rhs = v;
		}

		if (this.rhs.rhs.name.contains("?")) {
			this.rhs.hasVariable = true;
			FactObject.ValueType dataType = FactObject.ValueType.STRING;
			String fVal = null;

			if (this.rhs.lhs == RuleCondition.LhsType.SUBJECT) {
				fVal = f.subject.name;
			} else if (this.rhs.lhs == RuleCondition.LhsType.PREDICATE) {
				fVal = f.predicate.name;
			} else if (this.rhs.lhs == RuleCondition.LhsType.OBJECT) {
				fVal = f.object.name;
				dataType = f.object.type;
			}

			Variable v = new Variable(this.rhs.rhs.name, fVal,
					dataType, this.rhs.lhs);
			this.rhs.rhs = v;
		}
	}

	/**
	 * Works like bind but gives each new variable defaultValue instead of a fact value; f is still
	 * read for the object's value type.
	 */
	public void bind(String defaultValue) {
		if (this.lhs.rhs.name.contains("?")) {
			this.lhs.hasVariable = true;
			FactObject.ValueType dataType = FactObject.ValueType.STRING;
			String fVal = defaultValue;

			if (this.lhs.lhs == RuleCondition.LhsType.OBJECT) {
				dataType = f.object.type;
			}

			Variable v = new Variable(this.lhs.rhs.name, fVal,
					dataType, this.lhs.lhs); 
			this.lhs.rhs = v;
		}

		if (this.mhs.rhs.name.contains("?")) {
			this.mhs.hasVariable = true;
			FactObject.ValueType dataType = FactObject.ValueType.STRING;
			String fVal = defaultValue;

			if (this.mhs.lhs == RuleCondition.LhsType.OBJECT) {
				dataType = f.object.type;
			}

			Variable v = new Variable(this.mhs.rhs.name, fVal,
					dataType, this.mhs.lhs);
			this.mhs.rhs = v;
		}

		if (this.rhs.rhs.name.contains("?")) {
			this.rhs.hasVariable = true;
			FactObject.ValueType dataType = FactObject.ValueType.STRING;
			String fVal = defaultValue;

			if (this.rhs.lhs == RuleCondition.LhsType.OBJECT) {
				dataType = f.object.type;
			}

			Variable v = new Variable(this.rhs.rhs.name, fVal,
					dataType, this.rhs.lhs);
			this.rhs.rhs = v;
		}
	}

	/**
	 * Maps condition positions to fact slots: lhs to subject, mhs to predicate and rhs to object,
	 * each named after the condition's variable.
	 */
	public BoundFact getBoundFact() {
		BoundFact bfct = new BoundFact(f);

		if (this.lhs.hasVariable) {
			bfct.setSubjectVar(((Variable) this.lhs.rhs)
					.getVariableName());
		}

		if (this.mhs.hasVariable) {
			bfct.setPredicateVar(((Variable) this.mhs.rhs)
					.getVariableName());
		}

		if (this.rhs.hasVariable) {
			bfct.setObjectVar(((Variable) this.rhs.rhs).getVariableName());
		}

		return bfct;
	}

	/**
	 * Works like getBoundFact but wraps the given fact instead of the stored one; the parameter
	 * shadows the field.
	 */
	public BoundFact generateBoundFact(Fact f) {
		BoundFact bfct = new BoundFact(f);

		if (this.lhs.hasVariable) {
			bfct.setSubjectVar(((Variable) this.lhs.rhs)
					.getVariableName());
		}

		if (this.mhs.hasVariable) {
			bfct.setPredicateVar(((Variable) this.mhs.rhs)
					.getVariableName());
		}

		if (this.rhs.hasVariable) {
			bfct.setObjectVar(((Variable) this.rhs.rhs).getVariableName());
		}

		return bfct;
	}

} // End of BoundRuleConditionTriple
