/*
 * DomainModel subclass adding nothing beyond a no-argument constructor.
 */
package ezkb;

public class HealthDomainModel extends DomainModel {

  public HealthDomainModel() {}
}
