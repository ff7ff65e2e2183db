// Stand-in for Firebase JobDispatcher's Constraint (com.firebase.jobdispatcher): what a job needs
// before it runs.
package com.firebase.jobdispatcher;

public final class Constraint {
  public static final int ON_ANY_NETWORK = 2;
}
