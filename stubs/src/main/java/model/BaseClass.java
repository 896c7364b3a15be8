/* Stand-in for the system model's BaseClass (not the real library): common base of the
   entities a SystemInstance holds. */
package model;

public class BaseClass {
}
