/*
 * Holds a person's uniqueness, expertise, importance and experience measures as package-visible
 * fields, with no behaviour of its own.
 */
package ezkb;

public class Person {

    //**********************************************************************
    // Person - Properties
    //**********************************************************************

    // Uniqueness, Expertise, Importance, Experience
    PersonUniquenessMeasure uniqueness;
    PersonExpertiseMeasure expertise;
    PersonImportanceMeasure importance;
    PersonExperienceMeasure experience;

    public Person() {
    }
}
