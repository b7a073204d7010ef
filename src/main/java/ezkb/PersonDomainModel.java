/*
 * Extends DomainModel with a list of people, which the constructor creates empty so that it is
 * never null after construction.
 */
package ezkb;

import java.util.ArrayList;

public class PersonDomainModel extends DomainModel {

    //**********************************************************************
    // Domain Model - Properties
    //**********************************************************************

    ArrayList<Person> people;

    public PersonDomainModel() {
	people = new ArrayList<Person>();
    }
}
